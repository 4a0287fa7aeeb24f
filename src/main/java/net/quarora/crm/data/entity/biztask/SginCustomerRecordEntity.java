/*
 * Submits a signed contract for a customer to the server and, once the reply is handled as a
 * success, updates local records. request builds a body from the contract fields, its extra
 * fields, the given xwtypeid, a fixed content message, msg_key equal to the contract id and a
 * fixed msg_formattype. It then posts the body and passes the reply to handleSubmitResponse. The
 * listener's onSuccess stamps the linked opportunity's onlive time and saves the supplied customer
 * dynamic; the contract itself is not saved locally here.
 */
package net.quarora.crm.data.entity.biztask;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SginCustomerRecordEntity extends ResponseEntity {
	public String response_params;
	public String request(final ContractDALEx dalex, final CustomerDynamicDALEx dynamic, final String xwtypeid){		
		String url = CrmAppContext.Api.API_BizTask_SginRecord;
		// The same literal is sent as content on every call; it is not derived from the contract.
		String content = "此客户成功签约了，诚挚感谢大家的鼎力支持！";
		String args = createArgs(dalex, content, xwtypeid);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
	    	String sessionid = CrmAppContext.getInstance().getLastSession();
			// A missing or malformed session makes UUID.fromString throw; the catch then returns
			// null.
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			json = handleSubmitResponse(json, new OnResponseListener() {
				
				@Override
				public void onTimeout() {}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					// The opportunity is looked up by the contract's opportunity id; when no
					// cached opportunity matches, only the dynamic is saved.
					BusinessDALEx business = BusinessDALEx.get().queryById(dalex.getXwopporid());
					if(business != null){
						business.setXwonlive(CommonUtil.getTime());
						BusinessDALEx.get().save(business);
					}
					// Saved after the opportunity update and only from this callback, so onTimeout
					// and onError leave the dynamic unsaved.
					CustomerDynamicDALEx.get().save(dynamic);
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return json;
	}
	private String createArgs(ContractDALEx dalex, String content, String xwtypeid){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwtypeid", xwtypeid);
			jb.put("xwcontractid", dalex.getXwcontractid());
			jb.put("xwcontractname", dalex.getXwcontractname());
			jb.put("xwopporid", dalex.getXwopporid());
			jb.put("xwcustid", dalex.getXwcustid());
			jb.put("xwproductid", dalex.getXwproductid());
			jb.put("xwproductname", dalex.getXwproductname());
			jb.put("xwtotalmoney", dalex.getXwtotalmoney());
			jb.put("xwbegintime", dalex.getXwbegintime());
			jb.put("xwendtime", dalex.getXwendtime());
			jb.put("xwsignedtime", dalex.getXwsignedtime());
			jb.put("xwcontractcode", dalex.getXwcontractcode());
			jb.put("xwownsigner", dalex.getXwownsigner());
			jb.put("xwcustsigner", dalex.getXwcustsigner());
			jb.put("xwremark", dalex.getXwremark());
			
			JSONObject jbEx = new JSONObject();
			Map<String, String> expandfields = dalex.getExpandfields();
			// expandfields must be non-null: a NullPointerException here is outside the
			// JSONException catch and, since createArgs runs before request's try, reaches the
			// caller.
			for (Map.Entry<String, String> entry : expandfields.entrySet()) {
				jbEx.put(entry.getKey(), entry.getValue());
			}
			jb.put("expandfields", jbEx);
			
			// The contract id doubles as msg_key, so resubmitting the same contract reuses the
			// key.
			jb.put("msg_key", dalex.getXwcontractid());
			jb.put("content", content);
			jb.put("msg_formattype", 107);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
