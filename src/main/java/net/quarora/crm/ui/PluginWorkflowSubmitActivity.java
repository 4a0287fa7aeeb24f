/*
 * Launches a workflow for the running plugin. onCreate reads the remark, behaviour, data, plugin
 * id and entity values from the intent. submitToService combines these with the inherited flow,
 * app, approver and copy-user fields, and with the version id of the running plugin from the
 * cordova cache. It then passes the built parameters to PluginService.launchwf and returns that
 * call's message.
 */
package net.quarora.crm.ui;

import android.os.Bundle;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.model.WorkflowPluginRequestParams;
import net.quarora.crm.data.service.PluginService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginWorkflowSubmitActivity extends WorkflowAddActivity {

	public static final String Tag_remark = "remark";
	public static final String Tag_pluginname = "pluginname";
	public static final String Tag_entityValue = "entityValue";
	public static final String Tag_pluginid = "pluginid";
	String remark;
	private String behavion;
	private String data;
	private String pluginid;
	private String entityValue;
	/**
	 * One instance per activity; every field in it is overwritten on each submit.
	 */
	WorkflowPluginRequestParams requestParams = new WorkflowPluginRequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remark = getIntent().getStringExtra(Tag_remark);
		behavion = getIntent().getStringExtra("behavion");
		data = getIntent().getStringExtra("data");
		pluginid = getIntent().getStringExtra(Tag_pluginid);
		entityValue = getIntent().getStringExtra(Tag_entityValue);
		getDefaultNavigation().setTitle(flowname);
	}

	@Override
	protected String submitToService() {
		String msg = "";
		PluginService service = new PluginService();
		try {
			requestParams.pluginId = pluginid;
			requestParams.pluginversionid = CrmObjectCache.getInstance().getCordovaCache().getRunningPlugin().getPluginversionid();
			requestParams.behavior = behavion;
			// data must be JSON object text and entityValue JSON array text. If either fails to
			// parse, the JSONException is printed and the empty message is returned without
			// calling the service.
			requestParams.data = new JSONObject(data);
			requestParams.flowid = flowid;
			requestParams.Appid = appid;
			requestParams.HanderUserId = approver.getUsernumber();
			requestParams.HanderUserName = approver.getUsername();
			requestParams.CopyUser = users;
			requestParams.Remark = remark;
			requestParams.entityValue = new JSONArray(entityValue);
			msg = service.launchwf(requestParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
	}
}
