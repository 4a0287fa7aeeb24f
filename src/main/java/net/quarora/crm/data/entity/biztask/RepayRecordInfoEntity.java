/*
 * Reloads one repayment record from the server into the local store. request posts the payment id,
 * parses the reply with Gson, and returns the server's error message when an error code is set.
 * Otherwise it saves the returned records, or deletes the local record when the list is empty, and
 * returns "200".
 */
package net.quarora.crm.data.entity.biztask;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayRecordInfoEntity extends ResponseEntity {
	public RepaymentDALEx[] response_params;
	public String request(final String xwpaymentid){
		
		String url = CrmAppContext.Api.API_BizTask_RepayRecordInfo;
		String args = createArgs(xwpaymentid);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			
			// An empty or null reply is returned as is and leaves the store untouched.
			if(json == null || json.equals("")) return json;
			
			RepayRecordInfoEntity response = new Gson().fromJson(json, RepayRecordInfoEntity.class);
			if(response.error_code != null && !response.error_code.equals("")){
				json = response.error_msg;
			} else {
				// For example, a reply with response_params [] is treated as removal, and the
				// local row for xwpaymentid is deleted; one or more entries are saved instead. A
				// missing response_params is null here and throws, leaving json as the raw reply.
				if(response.response_params.length != 0){
					RepaymentDALEx.get().save(response.response_params);
				}else{
					RepaymentDALEx.get().deleteById(xwpaymentid);
				}
				json = "200";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	private String createArgs(String xwpaymentid){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwpaymentid", xwpaymentid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
