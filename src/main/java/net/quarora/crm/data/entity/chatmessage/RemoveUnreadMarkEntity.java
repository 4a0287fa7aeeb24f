package net.quarora.crm.data.entity.chatmessage;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server which messages on this device have been read.
 */
public class RemoveUnreadMarkEntity extends ResponseEntity {

	public String request(String businessids, String recivers, String messageids, int type){
		
		final String url = CrmAppContext.Api.API_RemoveUnreadMark;
		String args = createArgs(businessids, recivers, messageids, type);
		
		try {
			final String lastAccount = CrmAppContext.getInstance().getLastAccount();
			final String lastSessionid = CrmAppContext.getInstance().getLastSession();
			String responseText = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			
			// The listener callbacks are empty; only the string from handleResponse reaches the
			// caller.
			String response = handleResponse(responseText, new OnResponseListener() {
				@Override
				public void onSuccess(String json, ResponseEntity responseEntity) {
				}
				@Override
				public void onTimeout() {
				}
				@Override
				public void onError(String errorCode, String errorMsg) {
				}
			});
			
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}

	public String createArgs(String businessids, String recivers, String messageids, int type) {
		JSONObject job = new JSONObject();
		try {
			// The device id scopes the read mark to this installation.
			job.put("deviceid", CommonUtil.getDeviceUUID(CrmAppContext.getContext()));
			job.put("businessids", businessids);
			job.put("recivers", recivers);
			job.put("messageids", messageids);
			job.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return job.toString();
	}
	
}
