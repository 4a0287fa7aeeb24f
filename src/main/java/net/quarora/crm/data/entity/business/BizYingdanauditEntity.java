/*
 * Sends a decision on a win approval and reduces the reply to a short status. request posts
 * createArgs output and parses the reply with Gson into this class. The raw JSON comes back when
 * error_code is set or response_params is missing. The result is "200" when result is true, after
 * both related records are refreshed through BusinessService. Otherwise it is the server's
 * message. Any exception, including a failed post, returns json as it stands, which is null if the
 * post never completed.
 */
package net.quarora.crm.data.entity.business;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowCommitParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizYingdanauditEntity extends ResponseEntity{
	public ResponseParams response_params;
	/**
	 * Filled by Gson from the reply's response_params object.
	 */
	public class ResponseParams{
		public boolean result;
		public String caseid;
		public String message;
	}
	public  String request(WorkflowCommitParams params) {
		String url = CrmAppContext.Api.API_Business_yingdanaudit;
		String json = null;
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {
			String args = createArgs(params);
			json = HttpUtil.interactPostWithServer(url, args, 
					UUID.fromString(lastSessionid), 
					lastAccount, "");
			// If the post returned null, Gson yields a null entity and the next line throws into
			// the catch, returning null.
			BizYingdanauditEntity entity = new Gson().fromJson(json, BizYingdanauditEntity.class);
			if(!TextUtils.isEmpty(entity.error_code)||entity.response_params == null)   
				return json;
			if(entity.response_params.result){
				// Both refreshes run before "200" is returned; if either throws, the catch returns
				// the raw json instead.
				ServiceFactory.BusinessService.bizActivityInfo(params.bizid1);
				ServiceFactory.BusinessService.bizChanceInfo(params.bizid2);
				return "200";
			} else {
				// May be null if the server sent result false without a message.
				return entity.response_params.message;
			}
		} catch (Exception e) {
			e.printStackTrace();
        }
		return json;
	}
	public String createArgs(WorkflowCommitParams params){
		JSONObject jb = new JSONObject();
		try {
			jb.put("caseid", params.caseid);
			jb.put("appid",params.appid);
			jb.put("flowid",params.flowid);
			jb.put("flowname",params.flowname);
			jb.put("choice", params.choice);
			jb.put("remark", params.remark);
			jb.put("itemid", params.itemid);
			jb.put("handeruserid", params.handeruserid);
			jb.put("handerusername", params.handerusername);
			jb.put("stepname", params.stepname);
			// Only bizid1 goes to the server; bizid2 is used just for the local refresh after
			// success.
			jb.put("bizid1", params.bizid1);
			jb.put("submitdata", params.submitdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
