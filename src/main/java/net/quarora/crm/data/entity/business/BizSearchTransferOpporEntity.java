/*
 * Posts an opportunity id and name to the transfer-opportunity search API and returns the raw
 * reply, with no parsing or local storage.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizSearchTransferOpporEntity extends ResponseEntity {
	
	/**
	 * Returns null when the last session cannot be parsed as a UUID or the post throws. Both
	 * values go into the body, but a null one is dropped by org.json.
	 */
	public String request(String xwopporid, String xwopporname) {
		String apiurl = CrmAppContext.Api.API_Business_SearchTransferOppor;
		String args = createArgs(xwopporid, xwopporname);
		String response = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionId = CrmAppContext.getInstance().getLastSession();

			response = HttpUtil.interactPostWithServer(apiurl, args,
					UUID.fromString(sessionId), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String xwopporid, String xwopporname) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwopporid", xwopporid);
			jb.put("xwopporname", xwopporname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
