/*
 * Posts an opportunity id, under the key xwopporid, to the same business contract-ids endpoint
 * that BusinessContractidsEntity uses, and returns the raw reply, or null if the request threw.
 * ResponseParams describes an array of contracts with id and name. Nothing is parsed or stored by
 * request.
 */
package net.quarora.crm.data.entity.biztask;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractidsEntity extends ResponseEntity {
	public ResponseParams response_params;
	public String request(final String opporid){		
		String url = CrmAppContext.Api.API_BizTask_BusinessContractids;
		String args = createArgs(opporid);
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
	private String createArgs(String xwopporid){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwopporid", xwopporid);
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
