/*
 * Downloads photos named by JavaScript and returns where they are stored locally: argument 0, an
 * array of names, is decoded by Gson into a String array and passed to the "IEventPhoto" event
 * object. The answer comes later in a callback, which builds one {id, path} object per returned
 * photo.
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
import org.json.JSONObject;

public class DownloadPhotosAction implements IPluginAction {
	
	boolean isMulti;
	CallbackContext callbackContext;

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		
		this.callbackContext = callbackContext;
		
		JSONArray jay = args.getJSONArray(0);
		
		if(jay == null || jay.length() == 0) {
			callbackContext.error("下载图片异常");
		}
		
		Gson gson = new Gson();
		// The same argument 0 array is turned back into JSON text and read by Gson into a String
		// array.
		String[] photoNames = gson.fromJson(args.getJSONArray(0).toString(), new TypeToken<String[]>(){}.getType());
		

		IEventPhoto eventPhoto = (IEventPhoto) cordova.getEventById("IEventPhoto");
		
		// Completion is asynchronous: exec returns before onResult runs, so the JavaScript caller
		// is answered from inside this callback.
		eventPhoto.downloadPhotos(photoNames, new IEventPhoto.PhotoSelectCallback() {
			
			@Override
			public void onResult(PhotoModel[] photos) {
				try {
					if(photos == null || photos.length == 0) {
						// When nothing is returned the JavaScript side receives an error.
						callbackContext.error("下载图片失败");
						return;
					}
					
					JSONArray result = new JSONArray();
					
					for(PhotoModel model: photos) {
						
						// Null entries are skipped, so the result can hold fewer objects than
						// names requested.
						if(model == null) {
							continue;
						}
						
						JSONObject jb = new JSONObject();
						jb.put("id", model.id);
						jb.put("path", "file://"+ model.path);
						result.put(jb);
					}
					
					callbackContext.success(result);
					
				} catch (JSONException e) {
					e.printStackTrace();
					callbackContext.error("下载图片失败");
				}
				
			}
		});
	}
}
