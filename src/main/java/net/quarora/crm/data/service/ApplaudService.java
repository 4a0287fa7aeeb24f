package net.quarora.crm.data.service;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

/**
 * 点赞和取消点赞：the like (kept locally before the request) is posted with all its fields.
 * Each answers "200" on success, the server's error_msg on an error, and null when the server
 * does not answer.
 */
public class ApplaudService {

	public String applaud(ApplaudDALEx dalex) {
		return post(CrmAppContext.Api.API_Applaud, dalex);
	}

	public String cancleApplaud(ApplaudDALEx dalex) {
		return post(CrmAppContext.Api.API_CancleApplaud, dalex);
	}

	private String post(String url, ApplaudDALEx dalex) {
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			// A missing or malformed session throws here; json then stays null and is handled as
			// no answer.
			json = HttpUtil.interactPostWithServer(url, dalex.getJsonAnnotationFieldValue().toString(),
					UUID.fromString(session), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after a failure too, so no answer and a server reply both go through the same
		// handling.
		return new ApplaudResponse().handleResponse(json, null);
	}

	static class ApplaudResponse extends ResponseEntity {
	}
}
