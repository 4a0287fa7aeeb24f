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
 * Loads private history with one interlocutor and stores it locally.
 */
public class PrivateHistoryEntity extends ResponseEntity{

	ChatMessageDALEx[] response_params;
	
	public String createArgs(String xwmessageid, int interlocutor){
		JSONObject job = new JSONObject();
		try {
			job.put("interlocutor",interlocutor);
			job.put("xwmessageid",xwmessageid);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}
	
	public String request(final String xwmessageid,final String interlocutor) {

		final String url = CrmAppContext.Api.API_PrivacyMessage;
		// A non-numeric interlocutor throws before the try and is not caught here.
		String args = createArgs(xwmessageid,Integer.valueOf(interlocutor));
		try {
			final String lastAccount = CrmAppContext.getInstance().getLastAccount();
			final String lastSessionid = CrmAppContext.getInstance().getLastSession();
			String responseText = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				Gson gson = new Gson();
				PrivateHistoryEntity response = gson.fromJson(responseText,
						PrivateHistoryEntity.class);
				if (response.error_code == null
						|| response.error_code.equals("")) {
					for(ChatMessageDALEx dalex : response.response_params){
						dalex.setXwchateraccount(interlocutor);
					}
					ChatMessageDALEx.get().save(response.response_params);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Type 2 with interlocutor as recivers marks a private conversation,
							// as LeavePrivateHistoryEntity does.
							new RemoveUnreadMarkEntity().request("", interlocutor, xwmessageid, 2);
						}
					}).start();
					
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
