/*
 * Forwards a notification from JavaScript to registered observers: argument 0 names the observer
 * and argument 1 is a JSON object whose text becomes the payload of an ObserverNoticationModel,
 * posted through the "IEventObverser" event object.
 */
package net.quarora.crm.cordova.action.observer;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.model.ObserverNoticationModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostNotificationAction implements IPluginAction {
	
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,
			CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException {
		String observer = args.getString(0);
		JSONObject params = args.getJSONObject(1);
		if (params!=null) {
			((IEventObverser) cordova.getEventById("IEventObverser")).postObserverNotification(new ObserverNoticationModel(observer, params.toString()));
			callbackContext.success();
		}else {
			callbackContext.error("");
		}
		
	}
}
