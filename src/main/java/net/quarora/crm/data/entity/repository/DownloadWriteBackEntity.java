/*
 * Sends document ids to the download write-back endpoint as a one-field JSON body, using the last
 * account and session from the app context, and returns the server's raw reply without parsing it.
 */
package net.quarora.crm.data.entity.repository;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class DownloadWriteBackEntity extends ResponseEntity{
	
	public String response_params;

	/**
	 * Returns null when the post throws, including when the stored session id is not a valid UUID
	 * string, because the exception is only printed.
	 */
	public String request(String documentids) {
		String response = null;
		String url = CrmAppContext.Api.API_Application_Downloadwriteback;
		String args = this.createArgs(documentids);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String documentids) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwdocumentids", documentids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
