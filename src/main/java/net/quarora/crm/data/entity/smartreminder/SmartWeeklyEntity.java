/*
 * Requests the weekly smart-reminder content for one week id by posting it as xwweekdiviedid under
 * the last account and session, and returns the server's raw reply without parsing it.
 */
package net.quarora.crm.data.entity.smartreminder;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartWeeklyEntity extends ResponseEntity{
	
	public String response_params;

	/**
	 * Any exception, such as a session id that is not a UUID, is printed and makes the result
	 * null.
	 */
	public String request(String xwweekdiviedid) {
		String response = null;
		String url = CrmAppContext.Api.API_Smartreminder_SmartWeekly;
		String args = createArgs(xwweekdiviedid);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String xwweekdiviedid) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwweekdiviedid", xwweekdiviedid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
