/*
 * Cordova plugin with one action that opens an image preview activity. It copies the first
 * argument, a JSON array of URL strings, into a String array. It puts that array and the start
 * index from the second argument into the intent, starts the activity and reports success at once.
 * Any other action name goes to the base implementation.
 */
package net.quarora.crm.cordova.service;

import android.content.Intent;

import net.quarora.crm.ui.ImagePreviewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NoticeService extends CordovaPlugin {

	/**
	 * Compared with equals, so the match is exact and case-sensitive.
	 */
	String Action_showDetailPhoto = "showDetailPhoto";

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		if (action.equals(Action_showDetailPhoto)) {
			JSONArray imageURLs = (JSONArray) args.get(0);
			String[] uris = new String[imageURLs.length()];
			for (int i = 0; i < imageURLs.length(); i++) {
				// The cast throws ClassCastException if an element is not a string, and this
				// method does not catch it.
				uris[i] = (String) imageURLs.get(i);
			}
			// Index of the image shown first; for example, arguments [["a.jpg","b.jpg"], 1] open
			// on b.jpg. The index is not range-checked here.
			int defaultPosition = args.getInt(1);
			Intent intent = new Intent();
			intent.setClass(cordova.getActivity(), ImagePreviewActivity.class);
			intent.putExtra("uris", uris);
			intent.putExtra("defaultPosition", defaultPosition);
			cordova.getActivity().startActivity(intent);
			// Success is sent as soon as the activity is started, not when the preview is closed.
			callbackContext.success();
			return true;
		}
		return super.execute(action, args, callbackContext);
	}
}
