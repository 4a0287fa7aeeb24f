package net.quarora.crm.data.entity.chatmessage;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls messages left in a group while offline, stores them, and clears the server's unread mark.
 */
public class LeaveGroupHistoryEntity extends ResponseEntity
{
	ChatMessageDALEx[] response_params;
	
	private String createArgs(final String xwmessageid, final String groupid)
	{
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
	
	public String request(final String xwmessageid, final String groupid)
	{
		final String url = CrmAppContext.Api.API_ChatHistoryList;
		final String args = createArgs(xwmessageid, groupid);
		try {
			final String lastAccount = CrmAppContext.getInstance().getLastAccount();
			final String lastSessionid = CrmAppContext.getInstance().getLastSession();
			final String responseText = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				final LeaveGroupHistoryEntity response = new Gson().fromJson(responseText, LeaveGroupHistoryEntity.class);
				if (response.error_code == null || response.error_code.equals("")) {
					//将数据库本地化，以便于阅读
					ChatMessageDALEx.get().save(response.response_params);
					
					// Each message is passed to the recent-message store in turn, so the last one
					// in the array is saved last.
					for (ChatMessageDALEx message : response.response_params) {
						RecentlyMessageDALEx.get().save(message);
					}
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Type 1 with groupid as businessids marks a group conversation.
							new RemoveUnreadMarkEntity().request(groupid, "", xwmessageid, 1);
						}
					}).start();
					
					return "200";
				}
				return response.error_msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
