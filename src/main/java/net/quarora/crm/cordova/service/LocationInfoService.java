package net.quarora.crm.cordova.service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.locationinfo.LocationAction;
import net.quarora.crm.cordova.action.locationinfo.PickFromMapAction;
import net.quarora.crm.cordova.action.locationinfo.ShowAddressAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class LocationInfoService extends CordovaPlugin {

	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 位置所属信息
		actions.put("location", new LocationAction());
		// 地址解析
		actions.put("showAddress", new ShowAddressAction());
		// 选择位置
		actions.put("pickFromMap", new PickFromMapAction());
	}

	/**
	 * Instance field holding the most recent action; a later call on another thread overwrites it,
	 * so the queued Runnable uses its own local copy.
	 */
	IPluginAction action;

	@Override
	public boolean execute(String actionKey, final JSONArray args, final CallbackContext callbackContext) {
		System.out.println(" action = " + actionKey);
		try {
			final IPluginAction pluginAction = actions.get(actionKey);
			action = pluginAction;
			Activity activity = this.cordova.getActivity();
			// Location actions run on the UI thread; when called from another thread they are
			// posted there.
			if(isMainThread(activity)){
				pluginAction.exec(args, callbackContext, (CrmCordovaInterface) cordova, this);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Exceptions inside the posted Runnable happen after execute has
							// already returned, so they are sent back through the callback.
							pluginAction.exec(args, callbackContext, (CrmCordovaInterface) cordova, LocationInfoService.this);
						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error(e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		// Returns true before a posted action has run.
		return true;
	}
	
	/**
	 * Compares thread ids against the thread of the main Looper.
	 */
	private boolean isMainThread(Activity activity){
		Thread current = Thread.currentThread();
		Thread ui = activity.getMainLooper().getThread();
		return current.getId() == ui.getId();
	}
}
