/*
 * Opens another page in a new instance of the current activity class, but only if the host's
 * version-controller handler reports that the target page exists. The navigation intent is built
 * from the source id, target id, params and shared params. It is started for a result, so a page
 * popped later can pass data back through setResult.
 */
package net.quarora.crm.cordova.action.navigate;

import android.content.Intent;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushHtmlPageAction implements IPluginAction {
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        String fromPageId = args.getString(0);
        String toPageId = args.getString(1);
        JSONObject params = args.getJSONObject(2);
        JSONObject shareParams = args.getJSONObject(3);
        IEventVersionController event = (IEventVersionController) cordova.getEventById(IEventVersionController.class.getSimpleName());
        // When the target page is not found, neither success nor error is sent, so the page's
        // callback never fires.
        if (event.checkPageExsit(toPageId)) {
            Intent i = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, shareParams);
            i.setClass(cordova.getActivity(), cordova.getActivity().getClass());
            cordova.getActivity().startActivityForResult(i, 6826);
            callbackContext.success();
        }
    }
}
