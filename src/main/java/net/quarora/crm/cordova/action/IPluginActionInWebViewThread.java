/*
 * Extends the action contract with a second entry point, execInWebViewThread, which takes the same
 * arguments and callback as exec but no plugin.
 */
package net.quarora.crm.cordova.action;

import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * 该接口的实现类的execInWebViewThread方法会在webview的线程中执行
 */
public interface IPluginActionInWebViewThread extends IPluginAction {
    public void execInWebViewThread(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova) throws Exception;
}
