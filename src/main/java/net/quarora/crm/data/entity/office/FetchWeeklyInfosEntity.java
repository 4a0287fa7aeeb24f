/*
 * Requests full details for a list of weekly report ids and returns the server's raw reply without
 * parsing it. createArgs copies each id, in list order, into a JSON array under weeklyids, so an
 * empty list sends an empty array. The response_params list is not filled by request. A session
 * string that is not a UUID, or any failure during the post, yields null.
 */
package net.quarora.crm.data.entity.office;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchWeeklyInfosEntity extends ResponseEntity {

	public List<WeeklyDALEx> response_params;

	public String request(List<String> weeklyidsArray) {
		String result = null;
		String url = CrmAppContext.Api.API_Office_FetchWeeklyInfos;
		String args = createArgs(weeklyidsArray);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String createArgs(List<String> weeklyidsArray) {
		JSONObject jb = new JSONObject();
		try {
			JSONArray weeklyids = new JSONArray();
			// weeklyidsArray must not be null, because the loop would throw outside both the
			// JSONException catch and request's try block.
			for(String id : weeklyidsArray) {
				weeklyids.put(id);
			}
			jb.put("weeklyids", weeklyids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
