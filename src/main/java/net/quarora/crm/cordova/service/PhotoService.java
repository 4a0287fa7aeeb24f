/*
 * Cordova plugin that runs one of four photo actions on the Android UI thread. execute looks up
 * the action by name. When already on the main thread it calls the action directly; otherwise it
 * posts the call with runOnUiThread and returns at once. On both paths, exceptions go back to the
 * caller as the exception text through the callback, and true is always returned. The action field
 * records the last dispatched action for this instance.
 */
package net.quarora.crm.cordova.service;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.action.photo.DownloadPhotosAction;
import net.quarora.crm.cordova.action.photo.ShowPhotosAction;
import net.quarora.crm.cordova.action.photo.TakePhotosAction;
import net.quarora.crm.cordova.action.photo.UploadPhotosAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class PhotoService extends CordovaPlugin {

	/**
	 * Static table created once at class load; an unknown name gives null, which then fails at
	 * exec.
	 */
	static Map<String, IPluginAction> actions = new HashMap<String, IPluginAction>();
	static {
		// 打开相机
		actions.put("takePhotos", new TakePhotosAction());
		// 上传图片
		actions.put("uploadPhotos", new UploadPhotosAction());
		// 展示图片
		actions.put("showPhotos", new ShowPhotosAction());
		// 下载图片
		actions.put("downloadPhotos", new DownloadPhotosAction());
	}

	/**
	 * Shared field holding the most recent action; a concurrent call can replace it, so the posted
	 * Runnable uses its own local copy.
	 */
	IPluginAction action;

	@Override
	public boolean execute(String actionKey, final JSONArray args, final CallbackContext callbackContext) {
		System.out.println(" action = " + actionKey);
		try {
			final IPluginAction pluginAction = actions.get(actionKey);
			// Set before dispatch, so it holds the latest call even if that call later fails.
			action = pluginAction;
			final Activity activity = this.cordova.getActivity();
			// On the main thread, exec runs before execute returns; from any other thread it is
			// posted and runs afterwards.
			if(isMainThread(activity)){
				pluginAction.exec(args, callbackContext, (CrmCordovaInterface) cordova, this);
			} else {
				// From a background thread, exec runs after execute has returned, so an error
				// inside it can reach the caller only through callbackContext.error.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// PhotoService.this is required because a plain this would refer to
							// the Runnable.
							pluginAction.exec(args, callbackContext, (CrmCordovaInterface) cordova, PhotoService.this);
						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error(e.toString());
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Catches failures raised before or without posting, such as a null action on the main
			// thread.
			callbackContext.error(e.toString());
		}
		// Returns true regardless of outcome; the callback carries success or failure.
		return true;
	}
	
	/**
	 * Compares the current thread's id with the id of the thread behind the activity's main
	 * Looper, which is the Android UI thread.
	 */
	private boolean isMainThread(Activity activity){
		Thread current = Thread.currentThread();
		Thread ui = activity.getMainLooper().getThread();
		return current.getId() == ui.getId();
	}
}
