/*
 * Describes the entities of the plugin currently running, taken from the shared CordovaCache. For
 * each entity that has fields it builds {entitylabel, entityfield}, where entityfield maps each
 * field label to its field name, and returns the array to JavaScript.
 */
package net.quarora.crm.cordova.action.plugininfo;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.PluginEntityDALEx;
import net.quarora.crm.data.dalex.PluginEntityFieldDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataAction implements IPluginAction {

	@Override
	public void exec(JSONArray args, final CallbackContext callbackContext,
			CrmCordovaInterface cordova, CordovaPlugin service)
			throws JSONException {
		JSONArray metaData = new JSONArray();
		CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
		PluginDALEx pluginDalex = cache.getRunningPlugin();
		// With no entity list the call fails with an empty message, and an entity whose field list
		// is null is left out rather than emitted empty.
		if (pluginDalex.getEntity() != null) {
			for (PluginEntityDALEx entity : pluginDalex.getEntity()) {
				if (entity.getFields() != null) {
					JSONObject entityfield = new JSONObject();
					for (PluginEntityFieldDALEx field : entity.getFields()) {
						// Labels are used as keys, so when two fields share a label only the last
						// field's name is kept.
						entityfield.put(field.getFieldlabel(),
								field.getFieldname());
					}
					JSONObject entityObj = new JSONObject();
					entityObj.put("entitylabel", entity.getEntitylabel());
					entityObj.put("entityfield", entityfield);

					metaData.put(entityObj);
				}
			}

			callbackContext.success(metaData);
		} else {
			callbackContext.error("");
		}
	}

}
