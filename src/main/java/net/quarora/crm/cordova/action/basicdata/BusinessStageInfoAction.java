/*
 * Returns the locally stored business stage records to the Cordova page as a JSON array of id and
 * name objects. The query and the reply both happen on the calling thread.
 */
package net.quarora.crm.cordova.action.basicdata;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessStageInfoAction implements IPluginAction{

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        JSONArray array = new JSONArray();
        List<BusinessstageinfoDALEx> infos = BusinessstageinfoDALEx.get().queryAll();
        // The id is the stage id and the name is the stage name; an empty query result gives an
        // empty array through success.
        for (BusinessstageinfoDALEx info : infos) {
            JSONObject obj = new JSONObject();
            obj.put("id", info.getXwopporstageid());
            obj.put("name", info.getXwstagename());
            array.put(obj);
        }
        callbackContext.success(array);
    }

}
