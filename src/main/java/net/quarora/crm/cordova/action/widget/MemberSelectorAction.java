/*
 * Opens the native member selector and returns the chosen contacts as a JSON array of {value:
 * username, id: usernumber}. exec reads the multi-select flag, the already selected members and an
 * optional limit list. It starts the selector for result under the constructor's tag and registers
 * the plugin for the result. onActivityResult then reads back comma-separated user numbers and
 * looks them up in the contact table.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.ContactDALEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入成员选择控件
 * memberSelector
 */

public class MemberSelectorAction implements IPluginActionForResult {
    CallbackContext callbackContext;
    boolean isMulti;
    /**
     * Request code for startActivityForResult, supplied by the creator of the action.
     */
    int Tag;

    public MemberSelectorAction(int i) {
        Tag = i;
    }

    @Override
    public int getTag() {
        return Tag;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException, InterruptedException {
        this.callbackContext = callbackContext;
        isMulti = args.getBoolean(0);
        JSONArray selected = args.getJSONArray(1);
        JSONArray limit = new JSONArray();
        // The limit list is an optional third argument; without it an empty array is sent.
        if(args.length() >= 3){
            limit = args.getJSONArray(2);
        }

        Intent data = CordovaIntentUtil.makeMemberSelectorIntent(cordova.getActivity(), isMulti, selected, limit);
        cordova.startActivityForResult(servie, data, getTag());
        cordova.setActivityResultCallback(servie);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONArray array = new JSONArray();
        try {
            // The extra key depends on isMulti, which still holds the value set by exec.
            String tag = isMulti ? "Tag_muiti_selected" :"Tag_single_selected";
            String selected = data.getStringExtra(tag);
            // An empty or missing selection reports an error and returns without a success call.
            if(TextUtils.isEmpty(selected)){
                callbackContext.error("选人异常");
                return ;
            }
            // For example, "1001,1002" becomes two user numbers; only numbers that
            // queryByUsernumbers finds appear in the result.
            String strings[] = selected.split(",");
            List<ContactDALEx> contacts = ContactDALEx.get().queryByUsernumbers(strings);
            if(contacts != null){
                for(ContactDALEx c : contacts){
                    JSONObject obj = new JSONObject();
                    obj.put("value", c.getUsername());
                    obj.put("id", c.getUsernumber());
                    array.put(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackContext.success(array);
    }

}
