/*
 * Requests full details for a list of daily report ids and returns the server's raw reply without
 * parsing it. createArgs copies each id, in list order, into a JSON array under dailyids, so an
 * empty list sends an empty array. The response_params list is not filled by request. A session
 * string that is not a UUID, or any failure during the post, yields null.
 */
package net.quarora.crm.data.entity.office;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDailyInfosEntity extends ResponseEntity {

	public List<DailyDALEx> response_params;

	public String request(List<String> dailyidsArray) {
		String result = null;
		String url = CrmAppContext.Api.API_Office_FetchDailyInfos;
		String args = createArgs(dailyidsArray);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String createArgs(List<String> dailyidsArray) {
		JSONObject jb = new JSONObject();
		try {
			JSONArray dailyids = new JSONArray();
			// dailyidsArray must not be null, because the loop would throw outside both the
			// JSONException catch and request's try block.
			for(String id : dailyidsArray) {
				dailyids.put(id);
			}
			jb.put("dailyids", dailyids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

}
