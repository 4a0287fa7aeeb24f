/*
 * Turns the weekly reminder (function type 1) on or off on the server and, on success, records the
 * chosen status in the local function-set table. request stores the status in a field before
 * posting because onSuccess reads it from there, not from the reply. The constructor registers the
 * instance as its own listener, and request also passes it to handleResponse.
 */
package net.quarora.crm.data.entity.smartreminder;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchWeeklyEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{
	
	public String response_params;
	public int xwstatus;

	public String request(int xwstatus) {
		String response = null;
		String url = CrmAppContext.Api.API_Smartreminder_Switch;
		// This is set before the post so the requested status is in place when onSuccess runs.
		this.xwstatus = xwstatus;
		String args = createArgs(xwstatus);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
			// If handleResponse throws, the raw reply is returned; if the post throws, null is
			// returned.
			response = handleResponse(response,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Example: status 0 gives the body {"xwfunctiontype":1,"xwstatus":0}, though key order may
	 * vary.
	 */
	private String createArgs(int xwstatus) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwfunctiontype", 1);
			jb.put("xwstatus", xwstatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	public SwitchWeeklyEntity() {
		this.setOnResponseListener(this);
	}

	@Override
	public void onTimeout() {
		
	}

	@Override
	public void onSuccess(String response,ResponseEntity entity) {
		// function type 1 is the weekly reminder
		FunctionsetDALEx dalEx = FunctionsetDALEx.get().queryByType(1);
		// When there is no local row for type 1 yet, one is created so the status can still be
		// saved.
		if (dalEx == null) {
			dalEx = new FunctionsetDALEx();
			dalEx.setXwfunctiontype(1);
		}
		dalEx.setXwstatus(xwstatus);
		dalEx.save(dalEx);
	}

	@Override
	public void onError(String xwstatus,String msg) {
		
	}
}
