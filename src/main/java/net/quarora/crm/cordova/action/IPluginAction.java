/*
 * Contract for one plugin action: exec gets the call's JSON arguments, the callback to answer, the
 * host interface and the invoking plugin.
 */
package net.quarora.crm.cordova.action;

import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public interface IPluginAction {

    public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws Exception;

}
