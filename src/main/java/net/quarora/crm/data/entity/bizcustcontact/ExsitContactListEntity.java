/*
 * Fetches the contacts that already exist for a customer and opportunity pair and stores them
 * locally. request posts custid and opporid and parses the reply with Gson. On success it writes
 * the returned list both to the TempBCContactDALEx store and to the main contact store via
 * saveList, then returns "200". An error code makes it return the server's error message instead.
 */
package net.quarora.crm.data.entity.bizcustcontact;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.TempBCContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExsitContactListEntity extends ResponseEntity {
	public BizCustContactDALEx[] response_params;
	public String request(final String custid, final String opporid){		
		String url = CrmAppContext.Api.API_ExistContactlist;
		String args = createArgs(custid, opporid);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			
			// No cache writes happen for an empty or null reply; it is passed back as is.
			if(json == null || json.equals("")) return json;
			
			ExsitContactListEntity response = new Gson().fromJson(json, ExsitContactListEntity.class);
			if(response.error_code != null && !response.error_code.equals("")){
				json = response.error_msg;
			} else {
				// Unlike the customer list sync, nothing cached is deleted here; rows are only
				// written.
				TempBCContactDALEx.get().save(response.response_params);
				BizCustContactDALEx.get().saveList(response.response_params);
				json = "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Both ids go in as given; with org.json a null value makes put remove the key, so it is
	 * simply omitted.
	 */
	private String createArgs(String custid, String opporid){
		JSONObject jb = new JSONObject();
		try {
			jb.put("custid", custid);
			jb.put("opporid", opporid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
}
