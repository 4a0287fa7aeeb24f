/*
 * Sends a version check as a POST whose JSON body carries the user number, build number, version
 * number and client type. The stored last account and session are passed to HttpUtil. The reply
 * text is returned unparsed, and null is returned if the call throws, for example when the stored
 * session is not a valid UUID. Response mirrors the expected response_params.
 */
package net.quarora.crm.data.entity.login;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckversionEntity extends ResponseEntity {

	public class Response {
		public String updatesoftwareid;
		public String clienttypeno;
		public String clienttypename;
		public String versionno;
		public String versionname;
		public String buildno;
		public String versionstatus;
		public String lastupdatetime;
		public String updateurl;
		public String enforceupdate;

		public class Remark {
			public String tipmsg;
		}

		public Remark[] remark;

		/**
		 * Appends each tipmsg followed by a newline, so remarks "a" and "b" give "a\nb\n". A null
		 * remark array gives an empty string.
		 */
		public String getRemark() {
			StringBuilder sb = new StringBuilder();
			if (remark != null) {
				for (Remark rk : remark) {
					sb.append(rk.tipmsg + "\n");
				}
			}
			return sb.toString();
		}
	}

	public Response response_params;

	public String request(String usernumber, String buildno, String versionno,
			String clienttypeno) {
		String result = null;
		String url = CrmAppContext.Api.API_Checkversion;
		// The body is built outside the try because createArgs catches its own JSONException.
		String args = createArgs(usernumber, buildno, versionno, clienttypeno);
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private String createArgs(String usernumber, String buildno,
			String versionno, String clienttypeno) {
		// The body has the shape
		// {"updatesoftwareobj":{"usernumber":...,"buildno":...,"versionno":...,"clienttypeno":...}}.
		// If a put fails, whatever was added before the failure is still returned.
		JSONObject jb = new JSONObject();
		try {
			JSONObject updatesoftwareobj = new JSONObject();
			updatesoftwareobj.put("usernumber", usernumber);
			updatesoftwareobj.put("buildno", buildno);
			updatesoftwareobj.put("versionno", versionno);
			updatesoftwareobj.put("clienttypeno", clienttypeno);
			jb.put("updatesoftwareobj", updatesoftwareobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();

	}
}
