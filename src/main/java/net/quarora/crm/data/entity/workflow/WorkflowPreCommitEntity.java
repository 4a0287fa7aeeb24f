/*
 * Posts a choice on an existing case to the pre-commit endpoint and returns the raw reply.
 * createArgs sends the ids WorkflowCommitEntity also sends, here read from the case info inside a
 * WorkflowDetailData rather than passed one by one, plus the user number, enterprise number and
 * fixed system code from the app context. response_params is filled only when a caller maps the
 * JSON onto this class.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowPreCommitEntity extends ResponseEntity {
	public WorkflowPreCommitParams response_params;
	
	public OnResponseListener response = null;

	public String request(WorkflowDetailData data, String choice,String submitdate) {
		String url = CrmAppContext.Api.API_Workflow_PreCommitCase;
		String json = null;
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {

			String args = createArgs(data, choice,submitdate);

			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * data and its case info must be non-null; a null throws NullPointerException, which this
	 * catch does not take since it is not a JSONException, so it escapes to request, which catches
	 * it and returns null.
	 */
	public String createArgs(WorkflowDetailData data, String choice,String submitdate) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("usernumber", CrmAppContext.getInstance().getLastAccount());
			jb.put("enterprise", CrmAppContext.getInstance()
					.getEnterpriseNumber());
			jb.put("systemcode", "SYS00011");
			jb.put("appid", data.getCaseInfo().appid);
			jb.put("flowid",data.getCaseInfo().flowid);
			jb.put("caseid", data.getCaseInfo().caseid);
			jb.put("choice", choice);
			jb.put("itemid", data.getCaseInfo().itemid);
			jb.put("bizid1", data.getCaseInfo().bizid1);
			// Spelled submitdata, matching the key in the commit request.
			jb.put("submitdata", submitdate);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
	
}
