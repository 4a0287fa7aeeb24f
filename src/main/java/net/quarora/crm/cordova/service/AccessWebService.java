/*
 * Cordova plugin that forwards four server-side requests to action objects looked up by action
 * name. Each call is a single static map lookup, followed by exec with the arguments, callback,
 * host interface and this plugin. Any exception is printed, and its text is returned through the
 * callback's error.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.accesswebservice.CommitCaseAction;
import net.quarora.crm.cordova.action.accesswebservice.PreAddCaseAction;
import net.quarora.crm.cordova.action.accesswebservice.PreCommitCaseAction;
import net.quarora.crm.cordova.action.accesswebservice.SubmitDataAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AccessWebService extends CordovaPlugin {
	
	/**
	 * Static table built once at class load and shared by all instances; a new entry here makes
	 * that action name dispatchable from JavaScript.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 提交自定义单据数据
		actions.put("submitData", new SubmitDataAction());
		// 预新增商机
		actions.put("preAddCase", new PreAddCaseAction());
		// 新增商机
		actions.put("commitCase", new CommitCaseAction());
		// 预提交商机
		actions.put("preCommitCase", new PreCommitCaseAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			IPluginAction pluginAction = actions.get(action);
			// An unknown action throws here; the error is printed and sent back to the caller.
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
		} catch (Exception e) {
			e.printStackTrace();
			// Sends the exception's toString, so the JavaScript error callback receives the
			// exception class name and message.
			callbackContext.error(e.toString());
		}
		// Returns true on both paths; success or failure is signalled only through the callback.
		return true;
	}
}
