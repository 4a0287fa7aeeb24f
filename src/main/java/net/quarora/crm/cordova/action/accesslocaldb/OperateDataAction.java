/*
 * Runs one data-changing SQL statement sent from the web page against the local plugin entity
 * store, and reports only success or failure back to the page.
 */
package net.quarora.crm.cordova.action.accesslocaldb;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginEntityDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 操作数据库（新增、更新及删除）的sql
 */

public class OperateDataAction implements IPluginAction {

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie)
            throws JSONException {
        String sql_operate = args.getString(0);// 数据操作sql
        // The statement goes to pluginEntityOperate unchanged, and only its boolean outcome
        // reaches the page: an empty success string or a fixed error message, never a row count or
        // id.
        boolean result = PluginEntityDALEx.get().pluginEntityOperate(sql_operate);
        if(result) {
            callbackContext.success("");
        } else {
            callbackContext.error("操作失败");
        }
    }

}
