/*
 * Submits a user's choice on an existing workflow case and returns the server's raw reply. request
 * builds the body with createArgs and posts it with the last account and session; createArgs adds
 * the user number, enterprise number and a fixed system code from the app context alongside the
 * case fields passed in. message, result, stepname and response_params are not set here.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowCommitEntity extends ResponseEntity {
	public WorkflowCommitEntity response_params;
	public String message;
	public boolean result;
	public String stepname;

	public OnResponseListener response = null;

	public String request(String caseid, String flowname, String flowid,
			String choice, int itemid, String bizid1, String submitdate,
			String remark, String handeruserid, String handerusername,
			String stepname,String appid,int[] copyuser) {
		String url = CrmAppContext.Api.API_Workflow_CommitCase;
		String json = null;
		// Read outside the try, so an exception from the context propagates to the caller instead
		// of producing null.
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {

			String args = createArgs(caseid, flowname, flowid, choice, itemid,
					bizid1, submitdate, remark, handeruserid, handerusername,
					stepname,appid,copyuser);

			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	public String createArgs(String caseid, String flowname, String flowid,
			String choice, int itemid, String bizid1, String submitdate,
			String remark, String handeruserid, String handerusername,
			String stepname,String appid,int[] copyusers) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("usernumber", CrmAppContext.getInstance().getLastAccount());
			jb.put("enterprise", CrmAppContext.getInstance()
					.getEnterpriseNumber());
			// The same fixed system code is sent by the my-affair and pre-commit requests.
			jb.put("systemcode", "SYS00011");
			jb.put("appid", appid);
			jb.put("flowid", flowid);
			jb.put("caseid", caseid);
			jb.put("flowname", flowname);
			jb.put("remark", remark);
			jb.put("choice", choice);
			// itemid is an int, so it goes into the body as a JSON number, not a string.
			jb.put("itemid", itemid);
			jb.put("bizid1", bizid1);
			// The body key is spelled submitdata, unlike the parameter; renaming it changes what
			// the server receives.
			jb.put("submitdata", submitdate);
			jb.put("handeruserid", handeruserid);
			jb.put("handerusername", handerusername);
			jb.put("stepname", stepname);
			// A null copyusers leaves the copyuser key out entirely, whereas WorkflowAddEntity
			// needs a non-null array; an empty array here sends [].
			if(copyusers!=null)
			{
			JSONArray array = new JSONArray();
			for (int user : copyusers) {
				array.put(user);
			}
			jb.put("copyuser", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
