/*
 * Posts a customer id, under the key xwcustid, to the customer contract-ids endpoint and returns
 * the raw reply text, or null if the request threw. ResponseParams describes an array of
 * contracts, each with an id and a name. request neither parses nor stores the reply.
 */
package net.quarora.crm.data.entity.biztask;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerContractidsEntity extends ResponseEntity {
	public ResponseParams response_params;
	public String request(final String xwcustid){		
		String url = CrmAppContext.Api.API_BizTask_CustomerContractids;
		String args = createArgs(xwcustid);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			// A session that is missing or not a UUID string makes UUID.fromString throw, and null
			// is returned.
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	private String createArgs(String xwcustid){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustid", xwcustid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
	/**
	 * This is the shape of response_params: xwcontract holds one entry per contract.
	 */
	public class ResponseParams{
		public Xwcontract[] xwcontract;
		public class Xwcontract {
			public String id;
			public String name;
		}
	}
}
