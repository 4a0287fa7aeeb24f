/*
 * Cordova plugin that dispatches two page-level actions by name from a static table. It returns
 * true when the action completes. If the lookup or the action throws, the exception is only
 * printed and control falls back to the base CordovaPlugin execute, so this class sends no error
 * on the callback.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.htmlpage.FormHeightAction;
import net.quarora.crm.cordova.action.htmlpage.InitedHtmlPageAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HtmlPageService extends CordovaPlugin {
	
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		actions.put("initedHtmlPage", new InitedHtmlPageAction());
		actions.put("formHeight", new FormHeightAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			IPluginAction pluginAction = actions.get(action);
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
			// The return sits inside the try, so the action counts as handled only when exec
			// completes.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base CordovaPlugin implementation returns false by default, and Cordova then reports
		// the action as invalid to the caller.
		return super.execute(action, args, callbackContext);
	}
}
