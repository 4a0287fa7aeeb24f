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
 * Fetches group history like GroupHistoryEntity, but also updates the recent-message entry and
 * leaves the unread mark alone.
 */
public class IgnoreGroupHistoryEntity extends ResponseEntity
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
				final IgnoreGroupHistoryEntity responseObj = new Gson().fromJson(responseText, IgnoreGroupHistoryEntity.class);
				if (responseObj.error_code == null || responseObj.error_code.equals("")) {
					//将数据库本地化，以便于阅读
					ChatMessageDALEx.get().save(responseObj.response_params);
					//更新最近消息
					if(responseObj.response_params.length!=0){
						// Only the first element feeds the recent-message entry, so the server's
						// ordering decides which message shows.
						RecentlyMessageDALEx.get().save(responseObj.response_params[0]);
					}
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
