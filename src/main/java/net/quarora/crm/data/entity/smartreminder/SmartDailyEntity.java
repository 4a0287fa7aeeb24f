/*
 * Requests the daily smart-reminder summary for one date by posting the date as xwdate under the
 * last account and session. ResponseParams declares the summary field the reply is meant to fill,
 * but request returns the raw text unparsed.
 */
package net.quarora.crm.data.entity.smartreminder;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartDailyEntity extends ResponseEntity{
	
	public ResponseParams response_params;
	
	public class ResponseParams{
		public String summary;
	}

	/**
	 * Any exception, such as a session id that is not a UUID, is printed and makes the result
	 * null.
	 */
	public String request(String xwdate) {
		String response = null;
		String url = CrmAppContext.Api.API_Smartreminder_SmartDaily;
		String args = createArgs(xwdate);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String xwdate) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwdate", xwdate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
