/*
 * Cordova plugin that launches picker and selector widgets on the UI thread and routes activity
 * results back to them. execute looks up an IPluginActionForResult by name and stores it in the
 * action field. It then runs exec directly on the main thread or posts it with runOnUiThread
 * otherwise. When Android later delivers a RESULT_OK activity result, onActivityResult forwards it
 * to the action stored by the most recent execute, so results follow call order.
 */
package net.quarora.crm.cordova.service;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.action.widget.BusinessRegisterAction;
import net.quarora.crm.cordova.action.widget.DatepickerAction;
import net.quarora.crm.cordova.action.widget.DatetimepickerAction;
import net.quarora.crm.cordova.action.widget.MemberSelectorAction;
import net.quarora.crm.cordova.action.widget.MyBusinessSelectorAction;
import net.quarora.crm.cordova.action.widget.MyCustomerSelectorAction;
import net.quarora.crm.cordova.action.widget.ProductSelectorAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class WidgetService extends CordovaPlugin {

	/**
	 * Four selectors are built with request codes 10101 to 10104; the two pickers and the
	 * openAppendix entry are built without one.
	 */
	static Map<String, IPluginActionForResult> actions = new HashMap<String, IPluginActionForResult>();
	static {
		actions.put("datepicker", new DatepickerAction());
		actions.put("datetimepicker", new DatetimepickerAction());
		actions.put("productSelector", new ProductSelectorAction(10101));
		actions.put("memberSelector", new MemberSelectorAction(10102));
		actions.put("managerCustomerSelector", new MyCustomerSelectorAction(10103));
		actions.put("managerBusinessSelector", new MyBusinessSelectorAction(10104));
		actions.put("openAppendix",new BusinessRegisterAction());
	}

	/**
	 * Last action dispatched by execute and read by onActivityResult; each new call replaces it,
	 * and an unknown name sets it to null.
	 */
	IPluginActionForResult action;

	@Override
	public boolean execute(String actionKey, final JSONArray args, final CallbackContext callbackContext) {
		System.out.println(" action = " + actionKey);
		try {
			final IPluginActionForResult pluginAction = actions.get(actionKey);
			// Stored before exec so that a result arriving after the launched screen closes
			// reaches this action.
			action = pluginAction;
			Activity activity = this.cordova.getActivity();
			if(isMainThread(activity)){
				pluginAction.exec(args, callbackContext, (CrmCordovaInterface) cordova, this);
			} else {
				// From a background thread, exec runs later on the UI thread; an unknown name then
				// fails inside run and is reported from there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// WidgetService.this passes the plugin, not the Runnable, as the last
							// argument.
							pluginAction.exec(args, callbackContext, (CrmCordovaInterface) cordova, WidgetService.this);
						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error(e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Covers failures raised before or without posting, including the NullPointerException
			// from an unknown name on the main thread.
			callbackContext.error(e.toString());
		}
		return true;
	}
	
	/**
	 * True when the current thread has the same id as the main Looper's thread.
	 */
	private boolean isMainThread(Activity activity){
		Thread current = Thread.currentThread();
		Thread ui = activity.getMainLooper().getThread();
		return current.getId() == ui.getId();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The base call runs first, even for results that are then ignored.
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled or failed results stop here, so actions only ever receive RESULT_OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Null when nothing has been dispatched yet or the last name was unknown, and the result
		// is then dropped.
		if (action != null) {
			// requestCode is not checked here; the result goes to the stored action whatever code
			// it carries.
			action.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
