/*
 * Returns the locally stored opportunity source records to the Cordova page as a JSON array of id
 * and name objects. The query and the reply run on the calling thread.
 */
package net.quarora.crm.cordova.action.basicdata;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.OpporsourceDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpporsourceAction implements IPluginAction{

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        JSONArray array = new JSONArray();
        List<OpporsourceDALEx> infos = OpporsourceDALEx.get().queryAll();
        // Each source becomes one object in query order; an empty query result answers success
        // with an empty array.
        for (OpporsourceDALEx info : infos) {
            JSONObject obj = new JSONObject();
            obj.put("id", info.getXwsourceid());
            obj.put("name", info.getXwsourcename());
            array.put(obj);
        }
        callbackContext.success(array);
    }

}
