package net.quarora.crm.data.entity.message;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveGroupHistoryEntity extends ResponseEntity{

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
				LeaveGroupHistoryEntity entity = gson.fromJson(jsonResult, LeaveGroupHistoryEntity.class);
				if (entity.error_code != null && !entity.error_code.equals("")) {
					return entity.error_msg;
				} else {
					for (MessageDALEx params : entity.response_params) {
						MessageDALEx.get().save(params);
						ChatGroupDALEx group = ChatGroupDALEx.get().queryById(params.getXwgroupid());
						if (null != group) {
							params.saveGroupUnread(params);
							RecentlyMessageDALEx.get().save(params);
						}else {
							BusinessDALEx queryById = BusinessDALEx.get().queryById(params.getXwgroupid());
							if (queryById != null) {
								params.saveBusinessUnread(params );
							}
						}
					}
				}
				new Thread(new Runnable() {
					public void run() {
						new RemoveUnreadMarkEntity().request(groupid, "", xwmessageid, 1);
					}
				}).start();
				return "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
