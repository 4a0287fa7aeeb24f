/*
 * Moves a set of customers to a new manager, first on the server and then in the local store.
 * createArgs builds comma-joined id, old-manager and message-key lists plus a change note. request
 * treats a non-empty response_params as a message to hand back to the caller. An empty
 * response_params means success, so request transfers the customers locally, clears their messages
 * and returns "200". When error_code is set, the raw JSON is returned, and null is returned if
 * anything throws.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.CanTransferCustDetail;
import net.quarora.crm.data.service.MessageService;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerTransferEntity extends ResponseEntity{

	public String response_params;
	
	
	//客户id集合,负责人名称集合，msg_key集合，msg_formattype
	
	public String request (List<CanTransferCustDetail> customers, ContactDALEx newManager){
		
		String url = CrmAppContext.Api.API_Customer_Transfer;
		String args = createArgs(customers,newManager);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount,"");
			if(json != null && !json.equals("")){
				// This first parse is only used to read error_code. The second parse below reads
				// response_params.
				ResponseEntity response = new Gson().fromJson(json, getClass());
				if(TextUtils.isEmpty(response.error_code)){
					CustomerTransferEntity entity = new Gson().fromJson(json, CustomerTransferEntity.class);
					// A non-empty response_params is returned as it is, and no local data is
					// changed.
					if(!TextUtils.isEmpty(entity.response_params)){
						json = entity.response_params;
					}else{
						// The ids are rebuilt from the same list, in the same order as they were
						// sent.
						List<String> custids = new ArrayList<String>();
						for(int i=0;i<customers.size();i++){
							custids.add(customers.get(i).getXwcustid());
						}
						CustomerDALEx.get().transferCustomers(custids, newManager.getUsernumber());
						//更新客户相关消息的已读状态并删除这些消息
						for(String custId : custids){
							List<String> messageIds = MessageDALEx.get().queryCustomerMessageIds(custId);
							MessageService.get().updateReadStatus(messageIds);
							MessageDALEx.get().deleteByCustomerMessages(messageIds, null);
						}
						json = "200";	
					}
				}					
			}
			
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	/**
	 * One random UUID is made per customer, so msg_keys lines up by index with custids and
	 * oldmanagername. For example, two customers whose principals are A and B give custids
	 * "c1,c2", oldmanagername "A,B" and two UUIDs in msg_keys.
	 */
	private String createArgs(List<CanTransferCustDetail> customers,ContactDALEx newManager) {
		List<String> custids = new ArrayList<String>();
		List<String> msg_keys = new ArrayList<String>();
		List<String> oldmanagername = new ArrayList<String>();
		
		for(int i=0;i<customers.size();i++){
			CanTransferCustDetail customer = customers.get(i);
			msg_keys.add(UUID.randomUUID().toString());
			custids.add(customer.getXwcustid());
			oldmanagername.add(customer.getXwprincipalname());
		}
			
		// The note lists every old principal name, joined by commas, followed by the new manager's
		// name.
		String content = String.format("客户负责人由 %s 变更为 %s ", TextUtils.join(",", oldmanagername),newManager.getUsername());
		JSONObject jb = new JSONObject();
		try {
			jb.put("custids", TextUtils.join(",", custids));
			jb.put("manager", newManager.getUsernumber());
			jb.put("managername", newManager.getUsername());
			jb.put("oldmanagername", TextUtils.join(",", oldmanagername));
			jb.put("msg_keys", TextUtils.join(",", msg_keys));
			jb.put("content", content);
			jb.put("msg_formattype", 802);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return jb.toString();
	}
}
