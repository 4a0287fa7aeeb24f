/*
 * Opens the business chooser screen and returns the picked opportunity as a one-element JSON array
 * of {value: name, id: id}. exec starts the chooser for result under the constructor's tag and
 * registers the plugin as the result callback. onActivityResult reads the serializable
 * "business_selected" extra.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.ui.BusinessChooserActvity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商机单选
 * myBusinessSelector
 */

public class MyBusinessSelectorAction implements IPluginActionForResult {
    CallbackContext callbackContext;
    /**
     * Request code for startActivityForResult, supplied by the creator of the action.
     */
    int Tag;

    public MyBusinessSelectorAction(int i) {
        Tag = i;
    }

    @Override
    public int getTag() {
        return Tag;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException, InterruptedException {
        this.callbackContext = callbackContext;

        Intent i = new Intent(cordova.getActivity(), BusinessChooserActvity.class);
        cordova.startActivityForResult(servie, i, getTag());
        cordova.setActivityResultCallback(servie);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONArray array = new JSONArray();
        try {
            BusinessDALEx business = (BusinessDALEx) data.getSerializableExtra("business_selected");
            // No selected business gives an error reply and skips the success call.
            if(business == null){
                callbackContext.error("选择商机异常");
                return;
            }
            JSONObject obj = new JSONObject();
            obj.put("value", business.getXwopporname());
            obj.put("id", business.getXwopporid());
            array.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackContext.success(array);
    }
}
