/*
 * Uploads photos chosen in JavaScript and reports each outcome: argument 0, a JSON array of
 * photos, is decoded by Gson into PhotoModel objects and passed to uploadPhotos on the
 * "IEventPhoto" event object. Its callback turns every PhotoUploadResultModel into an object with
 * url, result and id, and resolves the stored CallbackContext with that array.
 */
package net.quarora.crm.cordova.action.photo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.model.PhotoModel;
import net.quarora.crm.cordova.model.PhotoUploadResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotosAction implements IPluginAction {
	
	boolean isMulti;
	CallbackContext callbackContext;

	@Override
	public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {
		
		this.callbackContext = callbackContext;
		
		
		JSONArray photos = args.getJSONArray(0);
		
		// A missing or empty array fails at once, before anything is decoded or handed to the
		// event object.
		if(photos == null || photos.length() == 0) {
			callbackContext.error("上传失败");
			return;
		}
		
		Gson gson = new Gson();
		PhotoModel[] photoModels = gson.fromJson(args.getJSONArray(0).toString(), new TypeToken<PhotoModel[]>(){}.getType());
		
		
		IEventPhoto eventPhoto = (IEventPhoto) cordova.getEventById("IEventPhoto");
		
		eventPhoto.uploadPhotos(photoModels, new IEventPhoto.PhotoUploadCallback() {
			
			@Override
			public void onResult(PhotoUploadResultModel[] results) {
				// The catch covers any Exception, not only JSONException, so a failure while
				// building the array, such as a null results array, is reported as an error
				// instead of escaping the callback.
				try {
					
					JSONArray callbackResult = new JSONArray();
					
					for(PhotoUploadResultModel model : results) {
						JSONObject jb = new JSONObject();
						jb.put("url", model.url);
						jb.put("result", model.uploadResult);
						jb.put("id", model.id);
						callbackResult.put(jb);
					}
					
					callbackContext.success(callbackResult);
					
				} catch (Exception e) {
					e.printStackTrace();
					callbackContext.error("上传图片失败");
				}
				
			}
		});
	}
	
}
