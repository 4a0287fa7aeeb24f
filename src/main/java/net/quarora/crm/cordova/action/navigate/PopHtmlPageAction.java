/*
 * Closes the current page's activity and hands back, as its result, a navigation intent built from
 * the four arguments. When a target page id is given, the same intent also starts a new activity,
 * so the page is replaced rather than only popped.
 */
package net.quarora.crm.cordova.action.navigate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopHtmlPageAction implements IPluginAction {
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {

        String fromPageId = args.getString(0);
        String toPageId = args.getString(1);
        JSONObject params = args.getJSONObject(2);
        JSONObject shareParams = args.getJSONObject(3);
        Intent i = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, shareParams);
        cordova.getActivity().setResult(Activity.RESULT_OK, i);
        cordova.getActivity().finish();
        callbackContext.success();
        // An empty target id only pops the page. Starting the next activity still works after
        // finish, because finish only schedules the close.
        if (!TextUtils.isEmpty(toPageId)) {
            cordova.getActivity().startActivity(i);
        }
    }
}
