/*
 * Cordova plugin that shows or hides a progress indicator by dispatching to one of two actions
 * named in a static table. Dispatch runs on whichever thread Cordova calls execute on. On success
 * it returns true; on any exception it prints the trace and returns the base execute result.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.progressview.HiddenProgressViewAction;
import net.quarora.crm.cordova.action.progressview.ShowProgressViewAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ProgressViewService extends CordovaPlugin {
	
	/**
	 * Only these two names are handled; any other name makes the lookup return null.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 显示HUD
		actions.put("showProgressView",new ShowProgressViewAction());
		// 隐藏HUD
		actions.put("hiddenProgressView", new HiddenProgressViewAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			IPluginAction pluginAction = actions.get(action);
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
			// Returned only after exec completes without throwing.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base CordovaPlugin returns false by default, so Cordova reports the action as
		// invalid.
		return super.execute(action, args, callbackContext);
	}
}
