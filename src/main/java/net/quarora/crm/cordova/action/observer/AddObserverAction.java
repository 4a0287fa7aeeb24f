/*
 * Registers observers sent from JavaScript: Gson reads the whole argument array as a list of
 * ObserverModel. The list goes to the event object that the Cordova interface looks up under
 * "IEventObverser", and then the callback is resolved.
 */
package net.quarora.crm.cordova.action.observer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.model.ObserverModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class AddObserverAction implements IPluginAction {
	
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext,
			CrmCordovaInterface cordova, CordovaPlugin plugin)
			throws JSONException {
		if (args!=null) {
			Gson gson = new Gson();
			// The TypeToken keeps the generic List element type at run time, so Gson builds one
			// ObserverModel per array element.
			List<ObserverModel> observers = gson.fromJson(args.toString(), new TypeToken<List<ObserverModel>>(){}.getType());
			((IEventObverser) cordova.getEventById("IEventObverser")).addObservers(observers);
			callbackContext.success();
		}else {
			callbackContext.error("");
		}
	}
}
