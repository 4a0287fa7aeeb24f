/*
 * Hides the page's progress indicator when the web layer asks. It looks up the progress-view event
 * object registered under "IEventProgressView" on the Cordova interface, hides it, and reports
 * success to the JavaScript callback with no payload.
 */
package net.quarora.crm.cordova.action.progressview;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 隐藏进度条
 * HiddenProgressView
 */

public class HiddenProgressViewAction implements IPluginAction {

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        IEventProgressView progress = (IEventProgressView) cordova.getEventById("IEventProgressView");
        progress.hide();
        callbackContext.success();
    }
}
