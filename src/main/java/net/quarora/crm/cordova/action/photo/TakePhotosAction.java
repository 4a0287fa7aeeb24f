/*
 * Starts a photo capture or selection from JavaScript and returns the resulting photos. Three
 * arguments (an int selectFrom, a boolean isCrop and an int hasSelect) are stored in fields and
 * passed to the takePhotos method of the "IEventPhoto" event object. The callback later turns each
 * PhotoModel into an {id, path} JSON object.
 */
package net.quarora.crm.cordova.action.photo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotosAction implements IPluginAction {
	
	CallbackContext callbackContext;
	int selectFrom;
	boolean isCrop;
	int hasSelect;

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		
		this.callbackContext = callbackContext;
		
		// Any exception while reading the arguments or starting the capture is only printed, and
		// no error is sent to JavaScript from this path.
		try {
			selectFrom = args.getInt(0);
			isCrop = args.getBoolean(1);
			hasSelect = args.getInt(2);
			
			
			IEventPhoto eventPhoto = (IEventPhoto) cordova.getEventById("IEventPhoto");
			
			eventPhoto.takePhotos(selectFrom, isCrop, hasSelect, new IEventPhoto.PhotoSelectCallback() {
				
				@Override
				public void onResult(PhotoModel[] photos) {
					
					try {
						if(photos == null || photos.length == 0) {
							// With no photos the JavaScript side receives an error.
							callbackContext.error("拍照失败");
							return;
						}
						
						JSONArray result = new JSONArray();
						
						for(PhotoModel model: photos) {
							JSONObject jb = new JSONObject();
							jb.put("id", model.id);
							jb.put("path", "file://"+ model.path);
							result.put(jb);
						}
						
						callbackContext.success(result);
						
					} catch (JSONException e) {
						e.printStackTrace();
						callbackContext.error("拍照失败");
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
