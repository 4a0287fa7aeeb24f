/*
 * Posts a search text to the shared-chance-by-name API and returns the raw reply, inheriting the
 * detail and opporids response shape from BizSearchEntity.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizGetShareChanceByNameEntity extends BizSearchEntity {

	/**
	 * Returns null when the stored session is null or not a valid UUID, or when the post throws.
	 */
	public String request(String search) {
		String apiurl = CrmAppContext.Api.API_Business_GetShareChanceByName;
		String args = createArgs(search);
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

	private String createArgs(String search) {
		JSONObject jb = new JSONObject();

		try {
			// Under org.json a null search removes the key, so the body becomes an empty object.
			jb.put("search", search);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}

}
