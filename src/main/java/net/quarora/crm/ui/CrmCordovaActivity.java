package net.quarora.crm.ui;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.cordova.event.IPluginEvent;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.ui.map.MapDisplayActivity;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Base of the screens that host the plugin pages: it is the pages' CrmCordovaInterface. The
 * screen gives its CordovaWebView (getWebView), registers the page events (photo, location,
 * navigation, ...) that the plugin services find by id, and passes the results of screens a
 * plugin started back to that plugin. The photo, map and location calls of the pages are those of
 * MultiMediaActivity.
 */
public abstract class CrmCordovaActivity extends MultiMediaActivity implements CrmCordovaInterface {

	/**
	 * There is one pool per screen, shut down in onDestroy. Work already queued still runs, but
	 * new work is rejected after that.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Keyed by event id, so a second event with the same id replaces the first.
	 */
	private final Map<String, IPluginEvent> events = new HashMap<String, IPluginEvent>();

	/** The plugin waiting for the result of the screen it started, and its request code. */
	protected CordovaPlugin activityResultCallback;
	private int activityResultRequestCode;

	/**
	 * The web view of the pages, with the plugins of res/xml/config.xml once a page is loaded.
	 */
	@Override
	public abstract CordovaWebView getWebView();

	@Override
	public CrmCordovaActivity getActivity() {
		return this;
	}

	// ---- page events -------------------------------------------------------------------------

	/**
	 * Registers the event under its id; an event of the same id registered before is replaced.
	 */
	public void registerEvent(IPluginEvent event) {
		if (event != null) {
			events.put(event.getEventId(), event);
		}
	}

	@Override
	public void registerEvents(IPluginEvent[] events) {
		if (events == null) {
			return;
		}
		for (IPluginEvent event : events) {
			registerEvent(event);
		}
	}

	@Override
	public IPluginEvent getEventById(String eventId) {
		return events.get(eventId);
	}

	// ---- the web view ------------------------------------------------------------------------

	@Override
	public void loadUrl(String url) {
		CordovaWebView webView = getWebView();
		if (webView == null) {
			return;
		}
		// Setup runs before every load or script, so whichever comes first builds the plugin
		// manager.
		initWebView(webView);
		webView.loadUrl(url);
	}

	@Override
	public void sendJavaScript(String statement) {
		CordovaWebView webView = getWebView();
		if (webView != null) {
			initWebView(webView);
			// Statements sent before any page is loaded still go through the set-up view.
			webView.sendJavascript(statement);
		}
	}

	/**
	 * Sets the web view up with this screen and the plugins of config.xml, once; a chrome client
	 * the screen gave the view before is kept.
	 */
	protected void initWebView(CordovaWebView webView) {
		// A view with a plugin manager has already been set up; this check is what makes the setup
		// run only once.
		if (webView.pluginManager != null) {
			return;
		}
		// Config is static, so after the first screen loads config.xml, later screens reuse it.
		if (!Config.isInitialized()) {
			Config.init(this);
		}
		CordovaChromeClient chromeClient = webView.getWebChromeClient();
		if (chromeClient == null) {
			chromeClient = new CrmCordovaChromeClient(this, webView);
		}
		webView.init(this, webView.makeWebViewClient(this), chromeClient, Config.getPluginEntries(),
				Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
	}

	/**
	 * Shows a place ("latitude;longitude;address", or an address) on the map.
	 */
	public void showAddress(String locationInfo) {
		Intent intent = new Intent(this, MapDisplayActivity.class);
		intent.putExtra("LocationInfo", locationInfo);
		startActivity(intent);
	}

	// ---- CordovaInterface --------------------------------------------------------------------

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		setActivityResultCallback(command);
		// The code is kept so that only the matching result reaches the plugin.
		activityResultRequestCode = requestCode;
		try {
			startActivityForResult(intent, requestCode);
		} catch (RuntimeException e) {
			// If the screen cannot be started, the plugin stops waiting; the exception still
			// reaches the caller.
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
			// The callback is cleared before the call. A plugin that starts another screen from
			// its callback then keeps its new registration instead of having it wiped.
			activityResultCallback = null;
			callback.onActivityResult(requestCode, resultCode, data);
		}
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

	/**
	 * The chrome client of the plugin pages, bound to the hosting screen (file chooser results,
	 * JavaScript dialogs and the console as Cordova handles them).
	 */
	public static class CrmCordovaChromeClient extends CordovaChromeClient {

		public CrmCordovaChromeClient(CordovaInterface cordova, CordovaWebView webView) {
			super(cordova, webView);
		}
	}
}
