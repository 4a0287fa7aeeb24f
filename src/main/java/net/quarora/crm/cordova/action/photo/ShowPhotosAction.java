/*
 * Opens a photo viewer from JavaScript: argument 0 is a JSON array that Gson decodes into
 * PhotoModel objects, and argument 1 is the index to start at. Both go to the showPhotos method of
 * the "IEventPhoto" event object.
 */
package net.quarora.crm.cordova.action.photo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShowPhotosAction implements IPluginAction {
	
	CallbackContext callbackContext;
	
	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		
		this.callbackContext = callbackContext;
		
		JSONArray photosArray = args.getJSONArray(0);
		int position = args.getInt(1);
		
		Gson gson = new Gson();
		PhotoModel[] photos = gson.fromJson(photosArray.toString(), new TypeToken<PhotoModel[]>(){}.getType());
		
		
		IEventPhoto eventPhoto = (IEventPhoto) cordova.getEventById("IEventPhoto");
		
		eventPhoto.showPhotos(photos, position);
	
		// Success is reported right after showPhotos is called, without waiting for the viewer or
		// for any result from it.
		callbackContext.success();
	}
}
