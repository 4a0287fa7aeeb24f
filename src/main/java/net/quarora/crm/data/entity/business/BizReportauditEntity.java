/*
 * Submits a workflow audit decision for a business to the report-audit API and condenses the
 * Gson-parsed reply into a result string for the caller. On success it also calls the business
 * service's chance-info routine for the same business id before returning.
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

public class BizReportauditEntity extends ResponseEntity {

	public ResponseParams response_params;

	public class ResponseParams {
		public boolean result;
		public String message;
		public String caseid;
	}

	/**
	 * 提交审核状态
	 * @return 返回 200 为请求成功
	 */
	public String request(WorkflowCommitParams params) {
		// Other outcomes: the server message when result is false; the raw reply when error_code
		// is set or no response_params came back; null on an invalid session, or when a null reply
		// makes the parse result null and the field access throws.
		String apiurl = CrmAppContext.Api.API_Business_Reportaudit;
		String response = null;
		String account = CrmAppContext.getInstance().getLastAccount();
		String sessionId = CrmAppContext.getInstance().getLastSession();

		try {
			String args = createArgs(params);
			response = HttpUtil.interactPostWithServer(apiurl, args,
					UUID.fromString(sessionId), account, "");

			BizReportauditEntity entity = new Gson().fromJson(response,
					BizReportauditEntity.class);

			if (TextUtils.isEmpty(entity.error_code)
					&& entity.response_params != null) {
				if (entity.response_params.result) {
					// Runs before the success code is assigned, so if this call throws, the catch
					// leaves the raw reply as the return value.
					ServiceFactory.BusinessService.bizChanceInfo(params.bizid1);
					response = "200";
				} else {
					response = entity.response_params.message;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Keys mirror the parameter field names; null fields are left out of the body by org.json.
	 */
	public String createArgs(WorkflowCommitParams params) {
		JSONObject jb = new JSONObject();

		try {
			jb.put("usernumber", params.usernumber);
			jb.put("enterprise", params.enterprise);
			jb.put("systemcode", params.systemcode);
			jb.put("caseid", params.caseid);
			jb.put("appid", params.appid);
			jb.put("flowid", params.flowid);
			jb.put("flowname", params.flowname);
			jb.put("choice", params.choice);
			jb.put("remark", params.remark);
			jb.put("itemid", params.itemid);
			jb.put("handeruserid", params.handeruserid);
			jb.put("handerusername", params.handerusername);
			jb.put("stepname", params.stepname);
			jb.put("bizid1", params.bizid1);
			jb.put("submitdata", params.submitdata);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}

}
