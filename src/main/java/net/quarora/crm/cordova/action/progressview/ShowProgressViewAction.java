/*
 * Shows a progress indicator with the tip text from the first argument, but only while the hosting
 * activity is in the foreground. It checks the status of the lifecycle event object, then drives
 * the progress-view event object and answers the callback with success or error.
 */
package net.quarora.crm.cordova.action.progressview;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventActivityLifecycle;
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 显示进度条
 * ShowProgressView
 */

public class ShowProgressViewAction implements IPluginAction {

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        IEventActivityLifecycle activity = (IEventActivityLifecycle)cordova.getEventById("IEventActivityLifecycle");
        // A missing lifecycle object or any status other than OnTop takes the error branch with an
        // empty message, so no indicator appears over an activity that is not on top.
        if (activity != null && activity.getStatus() == IEventActivityLifecycle.Status.OnTop){
            String tip = args.getString(0);
            IEventProgressView progress = (IEventProgressView)cordova.getEventById("IEventProgressView");
            progress.show(tip==null ? "" : tip);
            callbackContext.success();
        } else {
            callbackContext.error("");
        }
    }
}
