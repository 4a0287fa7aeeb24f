/*
 * Starts a new workflow case: createArgs assembles the case body and request posts it with the
 * last account and session, returning the raw reply. The starter's name is looked up in local
 * contacts by the last account, the copy-to users go in as a JSON array, and case and business ids
 * are generated where the code calls for them. The public fields response_params, message, caseid
 * and result are not set in this class; they hold data only when a caller maps the JSON onto it.
 */
package net.quarora.crm.data.entity.workflow;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowAddEntity extends ResponseEntity {
	public WorkflowAddEntity response_params;
	public String message;
	public String caseid;
	public boolean result;

	public OnResponseListener response = null;

	/**
	 * Returns the raw server JSON, or null on any exception.
	 */
	public String request(String flowid, String appdata, String bid1,
			String bid2, String handeruserid, String handerusername,
			int[] copyuser, String remark,String stepname,String appid) {
		String url = CrmAppContext.Api.API_Workflow_AddCase;
		String json = null;
		// These reads sit outside the try, so an exception from the context reaches the caller
		// instead of turning into a null result.
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {

			String args = createArgs(flowid, appdata, bid1, bid2, handeruserid,
					handerusername, copyuser, remark, stepname,appid);

			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public String createArgs(String flowid, String appdata, String bizid1,
			String bizid2, String handeruserid, String handerusername,
			int[] copyuser, String remark,String stepname,String appid) {
		JSONArray array = new JSONArray();
		// copyuser must be non-null: the enhanced for loop throws NullPointerException on null,
		// and since this runs outside the try it escapes createArgs, after which request catches
		// it and returns null. An empty array sends an empty JSON array.
		for (int user : copyuser) {
			array.put(user);
		}
		JSONObject jb = new JSONObject();
		try {
			// flowusername comes from the local contact record keyed by the last account, while
			// flowuserid carries that account itself.
			jb.put("flowusername", ContactDALEx.get()
					.queryByUsernumber(
							CrmAppContext.getInstance().getLastAccount())
					.getUsername());
			jb.put("flowuserid", CrmAppContext.getInstance().getLastAccount());
			jb.put("appid", appid);
			// caseid gets a fresh random UUID on every call, so retrying creates a
			// distinct case; an empty bizid1 gets one too.
			jb.put("caseid", UUID.randomUUID());
			jb.put("bizid1", TextUtils.isEmpty(bizid1) ? UUID.randomUUID() : bizid1);
			jb.put("bizid2", bizid2);
			jb.put("handeruserid", handeruserid);
			jb.put("handerusername", handerusername);
			jb.put("copyuser", array);
			jb.put("appdata", appdata);
			// A null flowid, appdata, remark or other string argument is dropped by
			// JSONObject.put, so that key is missing from the body rather than sent as null.
			jb.put("flowid", flowid);
			jb.put("remark", remark);
			jb.put("stepname", stepname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
