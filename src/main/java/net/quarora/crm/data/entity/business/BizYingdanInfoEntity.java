/*
 * Fetches one win record by id: createArgs wraps the id as {"xwyingdanid": id}, and request posts
 * it with the current account and session, returning the reply or null if the post throws.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizYingdanInfoEntity extends ResponseEntity {
	public BusinessWinDALEx response_params;
	public  String request(String xwyingdanid) {
		String url = CrmAppContext.Api.API_Business_yingdanInfo;
		String json = null;
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		// The body is built outside the try, but createArgs handles its own JSONException.
		String args = createArgs(xwyingdanid);
		try {
			json = HttpUtil.interactPostWithServer(url, args, 
					UUID.fromString(lastSessionid), 
					lastAccount, "");
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return json;
	}
	public String createArgs(String xwyingdanid){
		JSONObject jb = new JSONObject();
		try {
			// org.json drops a key whose value is null, so a null id sends "{}".
			jb.put("xwyingdanid", xwyingdanid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
