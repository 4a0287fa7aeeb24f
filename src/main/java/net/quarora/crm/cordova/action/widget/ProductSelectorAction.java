/*
 * Opens the product selection screen in single or multiple choice mode and returns the chosen
 * products as a JSON array of {id, value} objects. exec reads the mode from the first argument
 * when present, passes it to ProductSelectActivity as "Tag_SingleChoice", and starts the screen
 * for result under the constructor's tag. onActivityResult uses the same flag to decide how to
 * decode the "Tag_Selected" extra.
 */
package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;
import net.quarora.crm.ui.ProductSelectActivity;
import net.quarora.crm.util.SerializableMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品选择
 * productSelector
 */

public class ProductSelectorAction implements IPluginActionForResult {
    private CallbackContext callbackContext;
    /**
     * Defaults to single choice when no arguments are given. onActivityResult reads it too, so it
     * must match the mode the screen was opened in.
     */
    boolean singleChoice = true;
    int Tag;

    public ProductSelectorAction(int i) {
        Tag = i;
    }

    @Override
    public int getTag() {
        return Tag;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        this.callbackContext = callbackContext;

        if(args.length() != 0 ) {
            singleChoice = args.getBoolean(0);
        }
        Intent i = new Intent(cordova.getActivity(), ProductSelectActivity.class);
        i.putExtra("Tag_SingleChoice",singleChoice);
        cordova.startActivityForResult(servie, i, getTag());
        cordova.setActivityResultCallback(servie);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers the callback; any other result code sends nothing back.
        if (resultCode == Activity.RESULT_OK) {
            JSONArray jay = new JSONArray();
            try{
                // Single mode expects one ProductinfoDALEx, possibly null, which gives an empty
                // array. Multi mode expects a SerializableMap of products keyed by string.
                if(singleChoice){
                    ProductinfoDALEx product = (ProductinfoDALEx) data.getSerializableExtra("Tag_Selected");
                    if(product != null) {
                        JSONObject jb = new JSONObject();
                        jb.put("id", product.getXwproductid());
                        jb.put("value", product.getXwproductname());
                        jay.put(jb);
                    }
                }
                else {
                    SerializableMap tmpmap = (SerializableMap) data.getSerializableExtra("Tag_Selected");
                    Map<String,ProductinfoDALEx> res = (Map<String,ProductinfoDALEx>)tmpmap.getMap();
                    // The JSON order follows the map's iteration order, not the order of
                    // selection.
                    Iterator<Map.Entry<String,ProductinfoDALEx>> it = res.entrySet().iterator();
                    while (it.hasNext()){
                        Map.Entry<String,ProductinfoDALEx> entry = it.next();
                        ProductinfoDALEx product = entry.getValue();
                        JSONObject jb = new JSONObject();
                        jb.put("id", product.getXwproductid());
                        jb.put("value", product.getXwproductname());
                        jay.put(jb);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            callbackContext.success(jay);
        }
    }
}
