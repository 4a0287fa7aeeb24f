/*
 * Cordova plugin that exposes two observer actions through a static table keyed by action name. A
 * successful dispatch returns true. Any exception is printed and the request falls through to the
 * base execute, with no error sent on the callback.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.observer.AddObserverAction;
import net.quarora.crm.cordova.action.observer.PostNotificationAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ObserverService extends CordovaPlugin {
	
	/**
	 * Keys must match the action names sent from JavaScript exactly, because the map lookup is
	 * case-sensitive.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 添加观察者
		actions.put("addObserver",new AddObserverAction());
		// 发送通知
		actions.put("postNotification", new PostNotificationAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			IPluginAction pluginAction = actions.get(action);
			// The callback is handed to the action, which alone can answer it.
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The base behaviour returns false by default, so Cordova reports an invalid action.
		return super.execute(action, args, callbackContext);
	}
}
