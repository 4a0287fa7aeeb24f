/*
 * Searches customers by name on the server and returns the raw reply text without parsing or
 * caching it. The nested SearchResponse matches the reply's shape, with matched ids and customer
 * records under response_params. The result is null if the post throws.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSearchOnlineEntity extends ResponseEntity{

	public SearchResponse response_params;
	public class SearchResponse{
		public String[] custids;
		public CustomerDALEx[] detail;
	}
	
	
	public String request (String xwcustname){
		
		String url = CrmAppContext.Api.API_Customer_SearchCustByName;
		String args = createArgs(xwcustname);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	/**
	 * The name is sent exactly as given. org.json drops the key when the name is null, so the body
	 * becomes "{}".
	 */
	private String createArgs(String xwcustname) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustname", xwcustname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jb.toString();
	}

}
