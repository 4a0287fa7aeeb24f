/*
 * Returns parameters from the host's navigation event handler, called with its flag true, unlike
 * the two previous-page actions, which pass false. A null argument array is answered with an empty
 * error.
 */
package net.quarora.crm.cordova.action.navigate;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class RecvShareParamAction implements IPluginAction {
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {

        if (args != null) {
            IEventNavigation event = (IEventNavigation) cordova.getEventById(IEventNavigation.class.getSimpleName());
            // With no navigation handler registered, the page receives no reply.
            if (event != null) {
                callbackContext.success(event.getParams(args, true));
            }
        } else {
            callbackContext.error("");
        }
    }
}
