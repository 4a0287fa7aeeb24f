/*
 * Fetches full details for the given message record ids and saves each returned message into the
 * local message table through an anonymous listener passed to handleResponse. request returns what
 * handleResponse gives back, the raw reply if that call throws, or null if the post itself fails.
 */
package net.quarora.crm.data.entity.tipmessage;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailEntity extends ResponseEntity {

	public MessageDALEx[] response_params;

	public String request(String recordids) {
		String response = null;
		String url = CrmAppContext.Api.API_TisMessage_Detail;
		String args = createArgs(recordids);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			response = handleResponse(response, new OnResponseListener() {

				@Override
				public void onTimeout() { }

				@Override
				public void onSuccess(String response, ResponseEntity response2) {
					MessageDetailEntity entity = (MessageDetailEntity) response2;
					// Every returned message is saved with no status filter, unlike the
					// latest-message fetch, which skips status 1.
					for (MessageDALEx messageDALEx : entity.response_params) {
						MessageDALEx.get().save(messageDALEx);
					}
				}

				@Override
				public void onError(String xwstatus, String msg) { }
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String recordids) {
		JSONObject jb = new JSONObject();
		try {
			// The ids go to the server as the single string the caller passed, unchanged.
			jb.put("recordids", recordids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
