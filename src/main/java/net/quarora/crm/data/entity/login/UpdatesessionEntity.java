/*
 * Refreshes the session with a POST and compares the server clock with the device clock. It
 * returns "200" only when value is exactly "True" and the clocks differ by at most ten minutes.
 * Otherwise it returns a clock-skew message, the value itself when it is not "True", the server's
 * error_msg, or null for an empty reply or any exception.
 */
package net.quarora.crm.data.entity.login;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class UpdatesessionEntity {
	public String request() {
		String url = CrmAppContext.Api.API_Updatesession;
		String args = "";

		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			String json = HttpUtil.interactPostWithServer(url, args,UUID.fromString(lastSessionid),lastAccount,"");
			if (json == null || json.equals("")) {
				return null;
			}

			Gson gson = new Gson();

			UpdateSessionResponse responseObj = gson.fromJson(json, UpdateSessionResponse.class);
			if (responseObj.error_code == null || responseObj.error_code.equals("")) {
				// A missing response_params or value throws NullPointerException, which is caught
				// below, so null is returned.
				if (responseObj.response_params.value.equals("True")) {
					// servertime is read as epoch milliseconds. A non-numeric value throws
					// NumberFormatException, which also leads to null.
					long serviceTime = Long.valueOf(responseObj.response_params.servertime);
					long now = System.currentTimeMillis();
					//十分钟
					if ((Math.abs(now - serviceTime)) > 10 * 60 * 1000) {
						return "手机本地时间偏差过大，为了正常使用系统，请调整手机时间。";
					}
					return "200";
				}
				return responseObj.response_params.value;
			} else {
				return responseObj.error_msg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This holds the shape Gson fills from the reply: error fields from ResponseEntity plus a
	 * response_params object with value and servertime.
	 */
	class UpdateSessionResponse extends ResponseEntity {
		Result response_params;

		class Result {
			String value;
			String servertime;
		}
	}
}
