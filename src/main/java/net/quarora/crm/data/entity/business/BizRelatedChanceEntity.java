/*
 * Posts a customer id to the related-chance API and returns the unparsed reply; response_params
 * describes the array of businesses it is expected to hold.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizRelatedChanceEntity extends ResponseEntity {
	public BusinessDALEx[] response_params;

	public BizRelatedChanceEntity() {

	}

	/**
	 * Returns null when the last session is missing or not a UUID, or when the post throws.
	 */
	public String request(String xwcustid) {
		String apiurl = CrmAppContext.Api.API_Business_RelatedChance;
		String args = createArgs(xwcustid);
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

	private String createArgs(String xwcustid) {
		JSONObject jb = new JSONObject();

		try {
			// Only the customer id is sent; a null id leaves the body as an empty object.
			jb.put("xwcustid", xwcustid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}
}
