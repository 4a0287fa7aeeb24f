/*
 * Reports a status change for a list of message ids to the server, then mirrors it in the local
 * receive table. The type is sent to the server and also chooses which local update the anonymous
 * listener given to handleResponse runs. The parameters are final so that listener can read them.
 */
package net.quarora.crm.data.entity.tipmessage;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageReceiveDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessageStatusEntity extends ResponseEntity {

	/**
	 * If the post throws, null is returned; if handleResponse throws, the raw reply is returned.
	 */
	public String request(final int type, final List<String> recordids) {
		String response = null;
		String url = CrmAppContext.Api.API_TisMessage_UpdateStatus;
		String args = createArgs(type, recordids);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			response = handleResponse(response, new OnResponseListener() {

				@Override
				public void onTimeout() { }

				@Override
				public void onSuccess(String response, ResponseEntity response2) {
					// type 0 updates the receive status, any other type the read status
					if (type == 0) {
						MessageReceiveDALEx.get().updateReceiveStatus(recordids);
					} else {
						MessageReceiveDALEx.get().updateReadStatus(recordids);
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

	private String createArgs(int type, List<String> recordids) {
		JSONObject jb = new JSONObject();
		try {
			// Example: ids [a, b] with type 1 give recordids "a,b" and type 1, plus this device's
			// id.
			jb.put("recordids", TextUtils.join(",", recordids));
			jb.put("type", type);
			jb.put("deviceid", CommonUtil.getDeviceUUID(CrmAppContext.getContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
