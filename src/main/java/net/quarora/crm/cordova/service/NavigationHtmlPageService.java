/*
 * Cordova plugin that routes page navigation calls to five action objects keyed by action name. It
 * follows a static lookup, then exec with the arguments, callback, host interface and this plugin,
 * and returns true on success. Any thrown exception, including the NullPointerException from an
 * unknown name, is printed. The call then passes to the base execute instead of being reported
 * through the callback.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.navigate.PopHtmlPageAction;
import net.quarora.crm.cordova.action.navigate.PushHtmlPageAction;
import net.quarora.crm.cordova.action.navigate.RecvLastPageParamAction;
import net.quarora.crm.cordova.action.navigate.RecvPrevPageParamAction;
import net.quarora.crm.cordova.action.navigate.RecvShareParamAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NavigationHtmlPageService extends CordovaPlugin {
	
	/**
	 * Static, built once per class load and shared by all instances; these five keys are the only
	 * names this plugin handles itself.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		actions.put("pushHtmlPage", new PushHtmlPageAction());
		actions.put("popHtmlPage", new PopHtmlPageAction());
		actions.put("recvPrevPageParam", new RecvPrevPageParamAction());
		actions.put("recvLastPageParam", new RecvLastPageParamAction());
		actions.put("recvShareParam", new RecvShareParamAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			IPluginAction pluginAction = actions.get(action);
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
			// Reached only when exec returns normally; this method never calls the callback, so
			// any reply comes from the action.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback after any exception; the base CordovaPlugin returns false by default, so
		// Cordova answers with an invalid-action result.
		return super.execute(action, args, callbackContext);
	}
}
