/*
 * Cordova plugin that answers plugin information queries by delegating to three action objects
 * keyed by action name. Any exception is printed and reported through the callback's error, and
 * execute returns true in every case.
 */
package net.quarora.crm.cordova.service;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.plugininfo.MetaDataAction;
import net.quarora.crm.cordova.action.plugininfo.PugininfoAction;
import net.quarora.crm.cordova.action.workflowinfo.WorkflowInfoAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Suppresses Android lint warnings about newer API calls for this class.
 */
@SuppressLint("NewApi")
public class PluginInfoService extends CordovaPlugin {
	
	/**
	 * Static map built at class load, so a single action instance per name serves every call.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 获取插件列表
		actions.put("pluginInfo", new PugininfoAction());
		// 获取插件配置信息
		actions.put("metaData",new MetaDataAction());
		// 获取插件审批的流程信息
		actions.put("workflowInfo", new WorkflowInfoAction());
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		try {
			// Returns null for a name outside the three keys, which causes a NullPointerException
			// on the next line that the catch handles.
			IPluginAction pluginAction = actions.get(action);
			pluginAction.exec(args,callbackContext,(CrmCordovaInterface)this.cordova,this);
		} catch (Exception e) {
			e.printStackTrace();
			// Sends an error without the exception text, so the caller learns only that the call
			// failed.
			callbackContext.error("");
		}
		// Cordova sees every name as handled, whatever the lookup found.
		return true;
	}
}
