/*
 * Runs one query SQL string from the web page against the local plugin entity store and returns
 * every matching row to the page as a JSON array.
 */
package net.quarora.crm.cordova.action.accesslocaldb;

import java.util.List;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginEntityDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 查询数据库的sql
 */

public class SelectDataAction implements IPluginAction {

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        String sql_select = args.getString(0);// 数据查询sql
        List<Map<String, Object>> result = PluginEntityDALEx.get().pluginEntitySelect(sql_select);
        // Each row map is wrapped as a JSON object with the map's keys, in list order; an empty
        // result list gives an empty array rather than an error.
        callbackContext.success(new JSONArray(result));
    }

}
