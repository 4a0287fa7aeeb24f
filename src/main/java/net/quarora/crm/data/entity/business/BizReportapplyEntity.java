/*
 * Starts a report application workflow for a business. request serializes the workflow parameters,
 * posts them to the report-apply API and parses the reply with Gson. On a successful result it
 * marks the local business as being in the reporting state. The raw reply string is returned in
 * every case, so callers must parse it again to learn the outcome.
 */
package net.quarora.crm.data.entity.business;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizReportapplyEntity extends ResponseEntity {
	/**
	 * Holds the parsed result flag, message and case id; null when the reply has no such object.
	 */
	public ResponseParams response_params;
	public class ResponseParams {
		public boolean result;
		public String message;
		public String caseid;
	}

	/**
	 * 发起报备申请
	 */
	public String request(WorkflowRequestParams params) {
		// Returns the raw reply, or null if the session is not a UUID. A null reply makes Gson
		// return null, and the field access then throws into the catch, so null comes back with no
		// local change.
		String apiurl = CrmAppContext.Api.API_Business_Reportapply;
		String response = null;
		String account = CrmAppContext.getInstance().getLastAccount();
		String sessionId = CrmAppContext.getInstance().getLastSession();

		try {
			String args = createArgs(params);
			response = HttpUtil.interactPostWithServer(apiurl, args,
					UUID.fromString(sessionId), account, "");

			BizReportapplyEntity entity = new Gson().fromJson(response, BizReportapplyEntity.class);

			/**
			 * 判断是否请求成功,并修改机会为报备申请中状态
			 */
			if (TextUtils.isEmpty(entity.error_code)
					&& entity.response_params != null && entity.response_params.result) {
				// bizid1 is used as the business id; a business not stored locally is skipped, and
				// the reply is still returned.
				BusinessDALEx bizDALEx = BusinessDALEx.get().queryById(params.bizid1);
				if (bizDALEx != null) {
					bizDALEx.setXwopporreportstatus(BusinessDALEx.ReportStatus.Reporting
							.key);
					bizDALEx.save(bizDALEx);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Copies each workflow field into the body under its own name; under org.json a null field is
	 * left out rather than sent as null.
	 */
	public String createArgs(WorkflowRequestParams params) {
		JSONObject jb = new JSONObject();

		try {
			jb.put("usernumber", params.usernumber);
			jb.put("enterprise", params.enterprise);
			jb.put("systemcode", params.systemcode);
			jb.put("flowid", params.flowid);
			jb.put("flowname", params.flowname);
			jb.put("flowuserid", params.flowuserid);
			jb.put("flowusername", params.flowusername);
			jb.put("bizid1", params.bizid1);
			jb.put("bizid2", params.bizid2);

			jb.put("appid", params.appid);
			jb.put("handeruserid", params.handeruserid);
			jb.put("handerusername", params.handerusername);
			jb.put("appdata", params.appdata);
			jb.put("remark", params.remark);
			jb.put("stepname", params.stepname);
			jb.put("caseid", params.caseid);

			/**
			 * copyuser 为 int 数组，未设置时传空数组
			 */
			JSONArray array = new JSONArray();
			if (params.copyuser != null) {
				for (int copyuser : params.copyuser) {
					array.put(copyuser);
				}
			}
			jb.put("copyuser", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jb.toString();
	}
}
