/*
 * Returns the locally stored purchase mode records to the Cordova page as a JSON array of id and
 * name objects. The query and the reply run on the calling thread.
 */
package net.quarora.crm.cordova.action.basicdata;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.PurchasemodeDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasemodeAction implements IPluginAction{

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        JSONArray array = new JSONArray();
        List<PurchasemodeDALEx> infos = PurchasemodeDALEx.get().queryAll();
        // Each mode becomes one object in query order; an empty query result still answers success
        // with an empty array.
        for (PurchasemodeDALEx info : infos) {
            JSONObject obj = new JSONObject();
            obj.put("id", info.getXwmodeid());
            obj.put("name", info.getXwmodename());
            array.put(obj);
        }
        callbackContext.success(array);
    }

}
