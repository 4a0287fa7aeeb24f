/*
 * Cordova plugin that asks the hosting report activity to refresh its view when called with one of
 * four report action names. The refresh is posted to the UI thread, success is sent at once
 * without waiting for it, and the return value comes from the base execute.
 */
package net.quarora.crm.cordova.service;

import net.quarora.crm.ui.CrmReportActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ReportService extends CordovaPlugin {
	public static final int Event_ACCOMPLISHMENT = 10101;
	public static final int Event_SALESFUNNEL = 10102;
	public static final int Event_NEWOPPOR = 10103;
	public static final int Event_NEWSIGNED = 10104;

	String ACTION_ACCOMPLISHMENT = "accomplishment"; 
	String ACTION_SALESFUNNEL = "salesfunnel";
	String ACTION_NEWOPPOR = "newoppor";
	String ACTION_NEWSIGNED = "newsigned";

	@Override
	public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = "+action);
		
		// The cast requires the host activity to be a CrmReportActivity; any other activity throws
		// ClassCastException before anything is posted.
		final CrmReportActivity activity = (CrmReportActivity)this.cordova.getActivity();
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// All four names lead to the same refreshView call; an unmatched name still posts
				// a Runnable, which then does nothing.
				if (action.equals(ACTION_ACCOMPLISHMENT)) {
					activity.refreshView();
				} else if (action.equals(ACTION_SALESFUNNEL)){
					activity.refreshView();
				} else if (action.equals(ACTION_NEWOPPOR)){
					activity.refreshView();
				} else if (action.equals(ACTION_NEWSIGNED)){
					activity.refreshView();
				}
			}
		});
		// Sent right after posting, so the caller is told of success before refreshView has run.
		callbackContext.success();
		// The callback has already been answered; the boolean returned to Cordova is whatever the
		// base implementation returns.
		return super.execute(action, args, callbackContext);
	}
}
