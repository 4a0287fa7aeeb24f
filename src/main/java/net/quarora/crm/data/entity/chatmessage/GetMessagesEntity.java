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
 * Gson fills response_params from the reply body; an absent field stays null.
 */
public class GetMessagesEntity extends ResponseEntity{
	ChatMessageDALEx[] response_params;
	

	public String createArgs(String msg_key, int chattype){
		JSONObject job = new JSONObject();
		try {
			job.put("msg_key",msg_key);
			job.put("chattype",chattype);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}
	
	/**
	 * Returns "200" on success, the server's error_msg on an error code, and null on an empty
	 * reply or any exception.
	 */
	public String request(String msg_key,String msg_code,int chattype) {

		String responseText = null;
		String url = CrmAppContext.Api.API_ChatGetMessages;
		String args = createArgs(msg_key,chattype);
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			responseText = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				Gson gson = new Gson();
				GetMessagesEntity response = gson.fromJson(responseText,
						GetMessagesEntity.class);
				// A null or empty error_code counts as success.
				if (response.error_code == null || response.error_code.equals("")) {
					// An absent message array is skipped rather than saved.
					if (response.response_params != null) {
						ChatMessageDALEx.get().save(response.response_params);
					}
					return "200";
				} else {
					return response.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
