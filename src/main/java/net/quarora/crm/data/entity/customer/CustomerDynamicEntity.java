/*
 * Fetches a customer's dynamics from the server and replaces the locally cached comments and
 * applauds for each one. request stores the customer id and posts it with sendtime, passing this
 * object to handleResponse as the listener. onSuccess re-parses the JSON with Gson, rewrites each
 * dynamic's child records, then saves all the dynamics in one call.
 */
package net.quarora.crm.data.entity.customer;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity.OnResponseListener;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class CustomerDynamicEntity extends ResponseEntity implements OnResponseListener{

	public CustomerDynamicDALEx[] response_params;
	/**
	 * Set by request before the post is sent.
	 */
	String custid;
	
	
	public String request (String custid , String sendtime){
		
		String url = CrmAppContext.Api.API_Customer_Dynamic;
		String args = createArgs(custid, sendtime);
		this.custid = custid;
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
			json = handleResponse(json, this);
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	private String createArgs(String custid , String sendtime) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("sendtime", sendtime);
			jb.put("custid", custid);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jb.toString();
	}


	@Override
	public void onTimeout() {
		
		
	}


	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		// A fresh Gson parse gives an instance whose response_params holds the dynamics from the
		// server.
		CustomerDynamicEntity response = new Gson().fromJson(json, CustomerDynamicEntity.class);
		for(CustomerDynamicDALEx dalex : response.response_params){
			// Comments are cleared for every returned dynamic, so a dynamic that now comes back
			// without comments keeps none locally.
			CommentDALEx.get().clearByDynamicid(dalex.getXwcustdynamicid());
			if(dalex.getCommentarray() != null && dalex.getCommentarray().size() != 0){
				for(CommentDALEx comment : dalex.getCommentarray()){
					// Each comment is tagged with type 2 and its dynamic's id before the batch
					// save.
					comment.setCommenttype(2);
					comment.setXwdynamicid(dalex.getXwcustdynamicid());
				}
				CommentDALEx.get().save(dalex.getCommentarray());
			}
			
			// Applauds are cleared the same way, but new supports are saved only when xwsupportor
			// is non-null.
			ApplaudDALEx.get().clearApplaudByBusinessid(dalex.getXwcustdynamicid());
			ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
			if(dalex.getXwsupportor() != null){
				ApplaudDALEx.get().save(dalex.getSupports());
			}
			
			
			
		}
		// The dynamics themselves are saved after their comments and applauds.
		CustomerDynamicDALEx.get().save(response.response_params);
		
	}


	@Override
	public void onError(String errorCode, String errorMsg) {
		
		
	}
	
	
	
	
	

}
