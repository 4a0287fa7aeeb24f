/*
 * Opens the customer chooser screen and returns the picked customer as a one-element JSON array of
 * {value: name, id: id}. exec starts the chooser for result under the constructor's tag and
 * registers the plugin as the result callback. onActivityResult reads the serializable
 * "customer_selected" extra.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.ui.CustomerChooserActvity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户单选
 * myCustomerSelector
 */

public class MyCustomerSelectorAction implements IPluginActionForResult {
    CallbackContext callbackContext;
    /**
     * Request code for startActivityForResult, supplied by the creator of the action.
     */
    int Tag;

    public MyCustomerSelectorAction(int i) {
        Tag = i;
    }

    @Override
    public int getTag() {
        return Tag;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException, InterruptedException {
        this.callbackContext = callbackContext;
        Intent i = new Intent();
        i.setClass(cordova.getActivity(), CustomerChooserActvity.class);
        cordova.startActivityForResult(servie, i, getTag());
        cordova.setActivityResultCallback(servie);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONArray array = new JSONArray();
        try {
            CustomerDALEx customer = (CustomerDALEx) data.getSerializableExtra("customer_selected");
            // No selected customer gives an error reply and skips the success call.
            if(customer == null){
                callbackContext.error("选择客户异常");
                return;
            }
            JSONObject obj = new JSONObject();
            obj.put("value", customer.getXwcustname());
            obj.put("id", customer.getXwcustid());
            array.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackContext.success(array);
    }
}
