/*
 * Sends a comma-joined list of customer ids to the server and returns the raw reply text without
 * parsing it. response_params and the response listener field are not touched by this code. The
 * result is null if the post throws.
 */
package net.quarora.crm.data.entity.customer;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.CanTransferCustParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class CustomerGetByIdsEntity extends ResponseEntity{

	public CanTransferCustParams response_params;
	
	public ResponseEntity.OnResponseListener response = null;
	
	
	
	public String request (List<String> custIds){
		
		String url = CrmAppContext.Api.API_Customer_GetCustByIds;
		String args = createArgs(custIds);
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
	 * The ids are joined into one string under xwcustid. For example, ["c1","c2"] gives
	 * {"xwcustid":"c1,c2"}, and an empty list gives an empty string.
	 */
	public String createArgs(List<String> custIds) {
		String[] ids = custIds.toArray(new String[0]);
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcustid", TextUtils.join(",", ids));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jb.toString();
	}
	
}
