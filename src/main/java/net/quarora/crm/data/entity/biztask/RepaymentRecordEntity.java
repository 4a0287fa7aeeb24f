/*
 * Records a repayment on the server and, on success, stores it locally together with a dynamic
 * feed entry. request first asks the IDynamic for its params and puts their content into the body.
 * It then posts the repayment fields with msg_key set to the payment id and a fixed
 * msg_formattype. When the reply carries no error code it saves the repayment, stamps the linked
 * customer's and opportunity's onlive time, calls dynamic.save() and returns "200".
 */
package net.quarora.crm.data.entity.biztask;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.data.dalex.dynamic.DynamicRequestParams;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentRecordEntity extends ResponseEntity {
	public String response_params;
	public String request(final RepaymentDALEx dalex, final IDynamic dynamic){
		
		String url = CrmAppContext.Api.API_BizTask_RepaymentRecord;
		// createParams runs before the try, so an exception from it reaches the caller instead of
		// being caught.
		DynamicRequestParams dynamicParams = dynamic.createParams();
		String content = dynamicParams.content;
		
		String args = createArgs(dalex, content);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			
			// A null or empty reply is returned without any local writes.
			if(json == null || json.equals("")) return json;
			
			RepaymentRecordEntity response = new Gson().fromJson(json, RepaymentRecordEntity.class);
			if(response.error_code != null && !response.error_code.equals("")){
				json = response.error_msg;
			} else {
				RepaymentDALEx.get().save(dalex);
				// Each timestamp update is skipped when its id is null or empty, so a repayment
				// tied only to a customer touches only the customer.
				if(!TextUtils.isEmpty(dalex.getXwcustid()))
					CustomerDALEx.get().updateOnliveTime(dalex.getXwcustid(), CommonUtil.getTime());
				
				if(!TextUtils.isEmpty(dalex.getXwopporid()))
					BusinessDALEx.get().updateOnliveTime(dalex.getXwopporid(), CommonUtil.getTime());
				
				
				
				// The dynamic is persisted last, after the repayment and timestamps; if an earlier
				// step throws, it is not saved.
				dynamic.save();
				json = "200";
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	private String createArgs(RepaymentDALEx dalex, String content){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwpaymentid", dalex.getXwpaymentid());
			jb.put("xwopporid", dalex.getXwopporid());
			jb.put("xwcustid", dalex.getXwcustid());
			jb.put("xwopporname", dalex.getXwopporname());
			jb.put("xwcontractid", dalex.getXwcontractid());
			jb.put("xwmoney", dalex.getXwmoney());
			jb.put("xwpayname", dalex.getXwpayname());
			jb.put("xwpaytime", dalex.getXwpaytime());
			jb.put("xwremark", dalex.getXwremark());
			
			// The payment id doubles as msg_key, so resending the same repayment reuses the same
			// key.
			jb.put("msg_key", dalex.getXwpaymentid());
			jb.put("content", content);
			jb.put("msg_formattype", 108);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}	
}
