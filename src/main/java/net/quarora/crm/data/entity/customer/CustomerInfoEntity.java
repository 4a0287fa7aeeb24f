/*
 * Fetches customers by id from the server and refreshes their local records, passing this object
 * to handleResponse as the listener. For each returned customer, onSuccess propagates a name
 * change to business records, saves the customer, and saves its expanded field values when they
 * are present.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.CustExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity.OnResponseListener;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class CustomerInfoEntity extends ResponseEntity implements OnResponseListener{

	public CustomerDALEx[] response_params;
	
	public String request (String xwcustids){
		
		String url = CrmAppContext.Api.API_Customer_Info;
		String args = createArgs(xwcustids);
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
	
	
	/**
	 * The id string is sent exactly as given, with no splitting or joining.
	 */
	private String createArgs(String xwcustids) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustids", xwcustids);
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
		// The entity argument is cast to this class, so it must be a CustomerInfoEntity carrying
		// the parsed response_params.
		CustomerInfoEntity response = (CustomerInfoEntity)entity;
		for(CustomerDALEx customer : response.response_params){
			// The cached copy is read before saving, because the old name is needed for the
			// comparison.
			CustomerDALEx dbCache = CustomerDALEx.get().queryById(customer.getXwcustid());
			// Business records are renamed only when the customer is already cached and its name
			// has changed. A customer seen for the first time skips this step.
			if(dbCache != null &&!customer.getXwcustname().equals(dbCache.getXwcustname())){
				//商机
				BusinessDALEx.get().updateCustomerName(customer.getXwcustid(),customer.getXwcustname());
			}
			CustomerDALEx.get().save(customer);
			// Expanded field values are stored under the customer id, and only when the reply
			// includes them.
			if(customer.getExpandfields() != null)
				CustExfieldValueDALEx.get().save(customer.getXwcustid(), customer.getExpandfields());
		}
		
	}


	@Override
	public void onError(String errorCode, String errorMsg) {
		
		
	}
	
}
