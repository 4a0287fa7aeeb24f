/*
 * Refreshes the local contact cache for one customer from the server. request issues a GET whose
 * URL is the list endpoint with the customer id appended, and parses the reply with Gson into this
 * class. On an error code it returns the server's message; otherwise it syncs the cache and
 * returns "200".
 */
package net.quarora.crm.data.entity.bizcustcontact;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class CustContactListEntity extends ResponseEntity {
	public BizCustContactDALEx[] response_params;
	public String request(final String custid){		
		String url = CrmAppContext.Api.API_CustContactList + custid;
		String args = "";
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactGetWithServer(url, args, UUID.fromString(sessionid), account, "");
			
			// An empty or null reply is returned unchanged without touching the cache.
			if(json == null || json.equals("")) return json;
			
			CustContactListEntity response = new Gson().fromJson(json, CustContactListEntity.class);
			if(response.error_code != null && !response.error_code.equals("")){
				json = response.error_msg;
			} else {
				List<BizCustContactDALEx> dbCaches = BizCustContactDALEx.get().queryCustContact(custid, "");
				HashMap<String, BizCustContactDALEx> map = new HashMap<String, BizCustContactDALEx>();
				// The server's contacts are indexed by id; if an id repeats, the later entry wins.
				for(BizCustContactDALEx contact : response.response_params){
					map.put(contact.getXwcontactid(), contact);
				}
				// drop cached contacts the server no longer returns
				for(BizCustContactDALEx contact : dbCaches){
					// For example, with cache A, B, C and server B, C, D, only A is deleted here,
					// then B, C and D are saved below.
					if(map.get(contact.getXwcontactid()) == null) BizCustContactDALEx.get().deleteById(contact.getXwcontactid());
				}
				// Saving after the deletions writes every contact the server returned.
				BizCustContactDALEx.get().save(response.response_params);
				json = "200";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
