/*
 * Asks the server for a page token with pagetype 0 and returns the raw reply. The reply does not
 * go through response handling here, so this code never fills response_params.
 */
package net.quarora.crm.data.entity.crmweb;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.GetTokenBean;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmTrafficGetTokenEntity extends ResponseEntity {

	public GetTokenBean response_params;

	public String request() {
		String url = CrmAppContext.Api.API_Referpage_GetToken;
		String args = createArgs();

		String json = null;
		try {
			String from = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs() {
		JSONObject jb = new JSONObject();
		try {
			// Pagetype 0 is the only difference from the training token request, which sends 1 to
			// the same endpoint.
			jb.put("pagetype", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
