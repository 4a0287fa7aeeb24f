package net.quarora.crm.data.entity.message;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnoreGroupHistoryEntity extends ResponseEntity{
	
	MessageDALEx[] response_params;
	
	private String createArgs(final String xwmessageid, final String groupid) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("count", 50);
			jb.put("groupid", groupid);
			jb.put("xwmessageid", xwmessageid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	public String request(final String xwmessageid, final String groupid) {
		String url = CrmAppContext.Api.API_ChatHistoryList;
		String args = createArgs(xwmessageid, groupid);
		String lastOrganization = "";
		String jsonResult;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			jsonResult = HttpUtil.interactPostWithServer(url, args, UUID.fromString(session), account, lastOrganization);
			if (null != jsonResult && !jsonResult.equals("")) {
				Gson gson = new Gson();
				IgnoreGroupHistoryEntity entity = gson.fromJson(jsonResult, IgnoreGroupHistoryEntity.class);
				if (entity.error_code != null && !entity.error_code.equals("")) {
					return entity.error_msg;
				} else {
					MessageDALEx.get().save(entity.response_params);
					if (entity.response_params.length != 0) {
						RecentlyMessageDALEx.get().save(entity.response_params[0]);
					}
				}
				return "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
