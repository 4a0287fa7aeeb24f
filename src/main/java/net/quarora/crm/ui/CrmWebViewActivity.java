package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.util.BasicUIEvent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

/**
 * Base of the screens that show a local page in a CordovaWebView (notices, reports): the screen
 * is the web view's CordovaInterface, so the view sets itself up from it when its first page
 * loads. A plugin that starts a screen for a result gets that result back.
 */
public abstract class CrmWebViewActivity extends BasicSherlockActivity implements BasicUIEvent, CordovaInterface {

	/**
	 * The pool is handed to plugins and shut down in onDestroy. After that, new work is rejected.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	/** The plugin waiting for the result of the screen it started, and its request code. */
	protected CordovaPlugin activityResultCallback;
	private int activityResultRequestCode;

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		// The code is kept so that only the matching result reaches the plugin.
		activityResultRequestCode = requestCode;
		try {
			startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			// If the screen cannot be started, the plugin stops waiting; the exception is
			// rethrown.
			activityResultCallback = null;
			throw e;
		}
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CordovaPlugin callback = activityResultCallback;
		if (callback != null && requestCode == activityResultRequestCode) {
			// The callback is cleared first, so a plugin that starts another screen from its
			// callback keeps the new registration.
			activityResultCallback = null;
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Messages of the web view and its plugins; the App plugin's "exit" closes the screen.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		if ("exit".equals(id)) {
			finish();
		}
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		threadPool.shutdown();
	}
}
