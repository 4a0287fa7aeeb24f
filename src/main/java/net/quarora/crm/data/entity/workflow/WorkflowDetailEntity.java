/*
 * Loads one workflow case by case id and business id and returns the raw reply. It is the one
 * entity in this set whose request also notifies a listener: if setOnResponseListener was called
 * beforehand, the reply and that listener are handed to the inherited handleResponse before
 * request returns. message, result and data are not set in this class.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowDetailEntity extends ResponseEntity {
	public WorkflowDetailEntity response_params;
	public String message;
	public boolean result;
	public WorkflowDetailData data;

	private OnResponseListener response = null;

	public String request(String caseid, String bizid1) {
		String url = CrmAppContext.Api.API_Workflow_CaseDetail;
		String json = null;
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {

			String args = createArgs(caseid, bizid1);

			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");

			// With no listener nothing is dispatched and the caller works from the returned JSON;
			// if handleResponse throws, the exception is caught below and the reply already stored
			// in json is still returned.
			if (response != null) {
				handleResponse(json, response);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	public String createArgs(String caseid, String bizid1) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("caseid", caseid);
			jb.put("bizid1", bizid1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	public OnResponseListener getOnResponseListener() {
		return response;
	}

	/**
	 * Overrides the base setter so the listener lands in this class's private field, which is the
	 * one request reads.
	 */
	@Override
	public void setOnResponseListener(OnResponseListener response) {
		this.response = response;
	}
}
