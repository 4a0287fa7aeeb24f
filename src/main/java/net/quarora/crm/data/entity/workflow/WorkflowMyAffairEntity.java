/*
 * Lists the current user's workflow cases page by page, filtered by finish state, type, flow,
 * keyword and time ranges, and returns the raw reply. createArgs adds the user number, enterprise
 * number and the fixed system code from the app context; request posts that with the last account
 * and session. The class also implements OnResponseListener with empty callbacks, so an instance
 * can serve as a listener that ignores every notification.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowMyAffairData;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowMyAffairEntity extends ResponseEntity implements

ResponseEntity.OnResponseListener {
	public WorkflowMyAffairEntity response_params;
	public String message;
	public boolean result;
	public WorkflowMyAffairData data;

	public OnResponseListener response = null;

	public String request(int finishstate, int type, String flowid,
			String keyword, String begintime, String endtime, int pageindex,
			int pagesize, String sorttype, String createtime,
			String handletime) {
		String url = CrmAppContext.Api.API_Workflow_MyAffair;
		String json = null;
		// These reads come before the try, so an exception from the context goes to the caller
		// rather than giving null.
		String lastAccount = CrmAppContext.getInstance().getLastAccount();
		String lastSessionid = CrmAppContext.getInstance().getLastSession();
		try {

			String args = createArgs(finishstate, type, flowid, keyword,
					begintime, endtime, pageindex, pagesize, sorttype,
					createtime, handletime);

			json = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;

	}

	public String createArgs(int finishstate, int type, String flowid,
			String keyword, String begintime, String endtime, int pageindex,
			int pagesize, String sorttype, String createtime, String handletime) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("usernumber", CrmAppContext.getInstance().getLastAccount());
			jb.put("enterprise", CrmAppContext.getInstance()
					.getEnterpriseNumber());
			jb.put("systemcode", "SYS00011");
			jb.put("finishstate", finishstate);
			jb.put("type", type);
			// JSONObject.put drops a key whose value is null, so a filter left null, such as
			// keyword or a time, is absent from the body rather than sent as null.
			jb.put("keyword", keyword);
			jb.put("begintime", begintime);
			jb.put("endtime", endtime);
			jb.put("pageindex", pageindex);
			jb.put("pagesize", pagesize);
			jb.put("sorttype", sorttype);
			jb.put("createtime", createtime);
			jb.put("handletime", handletime);
			jb.put("flowid", flowid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	/**
	 * Empty: success replies delivered to this listener are discarded, as are timeouts and errors
	 * below.
	 */
	@Override
	public void onSuccess(String response, ResponseEntity entity) {
	}

	@Override
	public void onTimeout() {
	}

	@Override
	public void onError(String errorCode, String errorMsg) {
	}
}
