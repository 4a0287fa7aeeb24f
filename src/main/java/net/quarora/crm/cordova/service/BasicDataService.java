/*
 * Cordova plugin that serves basic lookup data. It chooses the handler from the first argument,
 * not from the action name Cordova passes. That argument is a Chinese category label, matched
 * against a static table of eight actions. The chosen action receives the full argument array,
 * label included, together with the callback, host interface and this plugin. Any failure,
 * including a missing or unknown label, is returned as the exception text through the callback.
 */
package net.quarora.crm.cordova.service;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.basicdata.AbandonreasonAction;
import net.quarora.crm.cordova.action.basicdata.BusinessStageInfoAction;
import net.quarora.crm.cordova.action.basicdata.CustlevelInfoAction;
import net.quarora.crm.cordova.action.basicdata.IndustryInfoAction;
import net.quarora.crm.cordova.action.basicdata.OpporsourceAction;
import net.quarora.crm.cordova.action.basicdata.ProductInfoAction;
import net.quarora.crm.cordova.action.basicdata.PurchasemodeAction;
import net.quarora.crm.cordova.action.basicdata.ScaleInfoAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 获取基础数据
 * */
public class BasicDataService extends CordovaPlugin {

	/**
	 * Keyed by category label strings; a label outside these eight keys gets null from the lookup.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		actions.put("客户级别", new CustlevelInfoAction());
		actions.put("客户规模", new ScaleInfoAction());
		actions.put("行业", new IndustryInfoAction());
		actions.put("产品", new ProductInfoAction());
		actions.put("销售阶段", new BusinessStageInfoAction());
		actions.put("弃单原因", new AbandonreasonAction());
		actions.put("购买方式", new PurchasemodeAction());
		actions.put("商机来源", new OpporsourceAction());
	}

	@Override
	public boolean execute(String actionKey, JSONArray args, CallbackContext callbackContext) {
		// actionKey is only logged; it plays no part in choosing the handler.
		System.out.println(" action = " + actionKey);
		try {
			// An empty args array makes this throw JSONException, which the catch turns into an
			// error callback.
			String ac = args.getString(0);
			IPluginAction action = actions.get(ac);
			// A null action from an unknown label throws NullPointerException here, and the catch
			// reports it the same way.
			action.exec(args, callbackContext, (CrmCordovaInterface) cordova,this);
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(e.toString());
		}
		// Returns true in every case, so Cordova treats even failed lookups as handled.
		return true;
	}
}
