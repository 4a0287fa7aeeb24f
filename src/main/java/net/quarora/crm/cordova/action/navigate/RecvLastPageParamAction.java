/*
 * Returns parameters from the host's navigation event handler, called with its flag false, while
 * the share action passes true. A null argument array gets an empty error instead.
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
 * Html5页面获得上一个页面参数
 *
 */
public class RecvLastPageParamAction implements IPluginAction {
    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {

        if (args != null) {
            IEventNavigation event = (IEventNavigation) cordova.getEventById(IEventNavigation.class.getSimpleName());
            // The whole argument array is passed through, so the handler decides which entries to
            // read.
            callbackContext.success(event.getParams(args, false));
        } else {
            callbackContext.error("");
        }
    }
}
