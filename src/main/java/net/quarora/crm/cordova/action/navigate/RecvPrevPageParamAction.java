/*
 * Returns parameters from the host's navigation event handler, called with its flag false, the
 * same call the last-page action makes. A null argument array is answered with an empty error
 * message.
 */
package net.quarora.crm.cordova.action.navigate;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获得上一个页面传递的参数
 */
public class RecvPrevPageParamAction implements IPluginAction {
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {

        if (args != null) {
            IEventNavigation event = (IEventNavigation) cordova.getEventById(IEventNavigation.class.getSimpleName());
            // If no navigation handler is registered, the page gets no reply at all, neither
            // success nor error.
            if (event != null) {
                callbackContext.success(event.getParams(args, false));
            }
        } else {
            callbackContext.error("");
        }
    }
}
