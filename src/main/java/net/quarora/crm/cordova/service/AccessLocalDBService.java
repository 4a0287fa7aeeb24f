/*
 * Cordova plugin that sends local-database calls from JavaScript to one of two action objects,
 * chosen by the action name. execute looks the name up in a static table and passes the arguments,
 * callback, host interface and this plugin to that action. Any exception is printed and reported
 * back through the callback.
 */
package net.quarora.crm.cordova.service;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.accesslocaldb.OperateDataAction;
import net.quarora.crm.cordova.action.accesslocaldb.SelectDataAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android lint annotation that silences API-level warnings for this class.
 */
@SuppressLint("NewApi")
public class AccessLocalDBService extends CordovaPlugin {
	
	/**
	 * Filled once when the class loads and shared by every instance; its keys are the action names
	 * the JavaScript side sends.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 操作数据库（增删改） 
		actions.put("operateData", new OperateDataAction());
		// 查询数据
		actions.put("selectData", new SelectDataAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			// An unknown name returns null, so the next line throws and the catch below reports
			// the failure.
			IPluginAction pluginAction = actions.get(action);
			// The cast requires the Cordova host to implement CrmCordovaInterface; if it does not,
			// a ClassCastException lands in the catch.
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
		} catch (Exception e) {
			e.printStackTrace();
			// Reports the failure without the exception text.
			callbackContext.error("");
		}
		// Returns true even on failure, so Cordova treats every name as handled and the outcome
		// reaches the caller only through the callback.
		return true;
	}
}
