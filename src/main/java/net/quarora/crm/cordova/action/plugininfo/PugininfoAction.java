/*
 * Returns to JavaScript the JSON that the running plugin, taken from the shared CordovaCache,
 * produces through getJsonAnnotationFieldValue.
 */
package net.quarora.crm.cordova.action.plugininfo;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PugininfoAction implements IPluginAction {

	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext,
			CrmCordovaInterface cordova, CordovaPlugin service)
			throws JSONException {
		CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
		PluginDALEx plugin = cache.getRunningPlugin();
		// The arguments are ignored, so the result depends only on which plugin the cache holds as
		// running.
		callbackContext.success(plugin.getJsonAnnotationFieldValue());
	}
}
