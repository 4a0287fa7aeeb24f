/*
 * Fetches one workflow's definition by flow id, caches it locally and returns a status string.
 * request posts the body from createArgs, parses the reply with Gson into this class, whose nested
 * ResponseParams carries message, result and a WorkflowItemDALEx. A true result saves that item
 * through WorkflowItemDALEx and returns "200"; a false one returns the server's message.
 */
package net.quarora.crm.data.entity.workflow;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowItemInfoEntity extends ResponseEntity {
	public ResponseParams response_params;

	public String request(String flowid) {
		String url = CrmAppContext.Api.API_Workflow_Flowdetail;
		String args = createArgs(flowid);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			// Gson returns null for a null reply, and a reply without response_params leaves that
			// field null; either way the next line throws, the exception is caught, and the raw
			// reply or null is returned instead of a status.
			WorkflowItemInfoEntity entity = new Gson().fromJson(json,
					WorkflowItemInfoEntity.class);
			if(entity.response_params.result){
				WorkflowItemInfoEntity.ResponseParams params = entity.response_params;
				WorkflowItemDALEx.get().save(params.data);
				json = "200";
			}else{
				json = entity.response_params.message;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}

	private String createArgs(String flowid) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("flowid", flowid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	public class ResponseParams {
		public String message;
		public boolean result;
		public WorkflowItemDALEx data;
	}
}
