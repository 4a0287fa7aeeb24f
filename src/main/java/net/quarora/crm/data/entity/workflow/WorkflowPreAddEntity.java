/*
 * Posts a flow id and app data, together with the signed-in user's account and contact name, to
 * the pre-add endpoint and returns the raw reply. request reads the last account and session
 * outside its try, builds the body through createArgs and posts it; response_params, a
 * WorkflowPreAddParams, is filled only when a caller maps the JSON onto this class.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowPreAddEntity extends ResponseEntity {
	public WorkflowPreAddParams response_params;
	
	public OnResponseListener response = null;

	public String request(String flowid, String appdata) {
		String url = CrmAppContext.Api.API_Workflow_PreAddCase;
		String json = null;
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {

			String args = createArgs(flowid, appdata);

			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	public String createArgs(String flowid, String appdata) {
		JSONObject jb = new JSONObject();
		try {
			// flowusername comes from the local contact matching the last account, the same lookup
			// WorkflowAddEntity makes, so both requests name the same starter.
			jb.put("flowusername",
					ContactDALEx
							.get()
							.queryByUsernumber(
									CrmAppContext.getInstance()
											.getLastAccount()).getUsername());
			jb.put("flowuserid", CrmAppContext.getInstance().getLastAccount());
			jb.put("appdata", appdata);
			jb.put("flowid", flowid);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
