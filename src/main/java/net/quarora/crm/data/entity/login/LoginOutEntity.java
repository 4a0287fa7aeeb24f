/*
 * Logs out by POSTing a session id and device id, passing the stored last account and session to
 * HttpUtil. It returns "200" when the parsed reply has an empty or null error_code, the server's
 * error_msg otherwise, and null for an empty reply or any exception.
 */
package net.quarora.crm.data.entity.login;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOutEntity extends ResponseEntity {
	
	// 登出
	public String request(String sessionid, String deviceid) {

		String url = CrmAppContext.Api.API_LoginOut;
		// The sessionid argument goes into the body, while the session given to HttpUtil always
		// comes from CrmAppContext, so the two can differ.
		String args = createArgs(sessionid, deviceid);

		try {
			String lastAccount=CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			String json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			if (json == null || json.equals("")) {
				return null;
			}

			Gson gson = new Gson();
			LoginOutEntity responseObj = gson.fromJson(json,
					LoginOutEntity.class);
			if (responseObj.error_code == null
					|| responseObj.error_code.equals("")) {
				return "200";
			} else {
				// 登出失败
				return responseObj.error_msg;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public String createArgs(String sessionid, String deviceid) {

		JSONObject jb = new JSONObject();
		try {
			jb.put("sessionid", sessionid);
			jb.put("deviceid", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The body has the shape {"sessionid":...,"deviceid":...}.
		return jb.toString();
	}
}
