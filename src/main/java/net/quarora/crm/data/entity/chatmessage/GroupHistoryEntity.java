package net.quarora.crm.data.entity.chatmessage;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches up to 50 group messages around xwmessageid and stores them locally.
 */
public class GroupHistoryEntity extends ResponseEntity
{
	ChatMessageDALEx[] response_params;
	
	private String createArgs(final String xwmessageid, final String groupid)
	{
		JSONObject jb = new JSONObject();
		try {
			// Page size is fixed at 50 per call.
			jb.put("count", 50);
			jb.put("groupid", groupid);
			jb.put("xwmessageid", xwmessageid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	public String request(final String xwmessageid, final String groupid)
	{
		final String url = CrmAppContext.Api.API_ChatHistoryList;
		final String args = createArgs(xwmessageid, groupid);
		try {
			final String lastAccount = CrmAppContext.getInstance().getLastAccount();
			final String lastSessionid = CrmAppContext.getInstance().getLastSession();
			final String responseText = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				final GroupHistoryEntity responseObj = new Gson().fromJson(responseText, GroupHistoryEntity.class);
				// response_params is saved without a null check; a success reply with no array
				// reaches save with null.
				if (responseObj.error_code == null || responseObj.error_code.equals("")) {
					//将数据库本地化，以便于阅读
					ChatMessageDALEx.get().save(responseObj.response_params);
					
					// Clearing the unread mark runs on its own thread so this call returns without
					// waiting; its result is ignored.
					new Thread(new Runnable() {
						@Override
						public void run() {
							new RemoveUnreadMarkEntity().request(groupid, "", xwmessageid, 1);
						}
					}).start();
					
					return "200";
				}
				return responseObj.error_msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
