/*
 * Loads a single dynamic by id and caches it together with its applauds and comments, parsing the
 * reply itself instead of using handleResponse. request returns "200" on success and the server's
 * error_msg when error_code is set. A null or empty reply is returned unchanged, and null is
 * returned if anything throws.
 */
package net.quarora.crm.data.entity.customer;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDynamicInfoEntity extends ResponseEntity{

	/**
	 * Filled by Gson from the response_params array of the reply.
	 */
	CustomerDynamicDALEx[] response_params;
	
	public String request (String xwcustdynamicid){
		
		String url = CrmAppContext.Api.API_Customer_DymanicInfo;
		String args = createArgs(xwcustdynamicid);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
			if(json != null && !json.equals("")){
				CustomerDynamicInfoEntity response = new Gson().fromJson(json, CustomerDynamicInfoEntity.class);
				// A missing or empty error_code counts as success.
				if(response.error_code == null || response.error_code.equals("")){
					CustomerDynamicDALEx.get().save(response.response_params);
					for(CustomerDynamicDALEx dynamic : response.response_params){
						// Each dynamic's applauds are saved before its comments.
						ApplaudDALEx.get().save(dynamic.getSupports());
						// A dynamic without comments has a null comment array; its comments are skipped.
						if(dynamic.getCommentarray() != null){
							for(CommentDALEx comment : dynamic.getCommentarray()){
								// Both dynamic id fields of the comment are set, with the same
								// comment type 2 that the list fetch uses.
								comment.setCommenttype(2);
								comment.setXwdynamicid(dynamic.getXwcustdynamicid());
								comment.setXwcustdynamicid(dynamic.getXwcustdynamicid());
							}
							CommentDALEx.get().save(dynamic.getCommentarray());
						}
					}
					
					// The raw JSON is replaced by "200" so callers can test for success with a
					// plain string compare.
					json = "200";
				}else{
					json = response.error_msg;
				}
				
			}
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	private String createArgs(String xwcustdynamicid) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustdynamicid", xwcustdynamicid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jb.toString();
	}

}
