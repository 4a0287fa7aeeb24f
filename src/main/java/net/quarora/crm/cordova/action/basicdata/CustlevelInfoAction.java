/*
 * Returns the locally stored customer level records to the Cordova page as a JSON array of id and
 * name objects. The query and the reply run on the calling thread.
 */
package net.quarora.crm.cordova.action.basicdata;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.CustlevelinfoDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustlevelInfoAction implements IPluginAction{


    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        JSONArray array = new JSONArray();
        List<CustlevelinfoDALEx> infos = CustlevelinfoDALEx.get().queryAll();
        // Each level maps to one object in query order; an empty query result answers success with
        // an empty array.
        for (CustlevelinfoDALEx info : infos) {
            JSONObject obj = new JSONObject();
            obj.put("id", info.getXwlevelid());
            obj.put("name", info.getXwlevelname());
            array.put(obj);
        }
        callbackContext.success(array);
    }

}
