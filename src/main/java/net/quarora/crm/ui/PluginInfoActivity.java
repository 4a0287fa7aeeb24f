/*
 * Shows a Cordova web page for the plugin that the shared cordova cache currently marks as
 * running. onCreate reads that plugin, then builds eight event handlers and registers them with
 * the base activity. If the plugin files are absent, it installs them first, behind a loading
 * dialog, and loads the page only after the install completes. Otherwise it loads the page from
 * the launching intent at once. The lifecycle callbacks record an OnTop or OnBackground status
 * through the lifecycle handler. The web view and the layout are created lazily on the first
 * getWebView call.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventActivityLifecycle;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.impl.EventActivityLifecycleImpl;
import net.quarora.crm.cordova.event.impl.EventLocationImpl;
import net.quarora.crm.cordova.event.impl.EventNavMenuImpl;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.cordova.event.impl.EventObverserImpl;
import net.quarora.crm.cordova.event.impl.EventPhotoImpl;
import net.quarora.crm.cordova.event.impl.EventProgressViewImpl;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

import org.apache.cordova.CordovaWebView;

public class PluginInfoActivity extends CrmCordovaActivity implements View.OnClickListener, Handler.Callback {

	/**
	 * Read from the cache in onCreate; the navigation and version-controller handlers are built
	 * with this reference, so it must be set before initEvent runs.
	 */
	PluginDALEx plugin;
	/**
	 * Stays null until getWebView first runs, which also sets the content view.
	 */
	public CordovaWebView webview;
	IEventActivityLifecycle event_lifecycle;
	IEventNavMenu event_navMenu;
	IEventObverser event_obverser;
	IEventNavigation event_navigatition;
	IEventVersionController event_versionController;
	IEventPhoto event_photo;
	IEventLocation event_location;
	IEventProgressView event_progressview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initEvent, which hands this value to the handlers.
		plugin = CrmObjectCache.getInstance().getCordovaCache().getRunningPlugin();
		initEvent();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Order matters: handlers are created and registered first, then the page is installed or
	 * loaded, then observers are registered and the status is set to OnTop.
	 */
	protected void initEvent() {
		event_lifecycle = new EventActivityLifecycleImpl();
		event_navMenu = new EventNavMenuImpl(this);
		event_obverser = new EventObverserImpl(this);
		event_navigatition = new EventNavigationImpl(this, plugin);
		event_versionController = new EventVersionControllerImpl(this, plugin);
		event_photo = new EventPhotoImpl(this);
		event_location = new EventLocationImpl(this);
		event_progressview = new EventProgressViewImpl(this);
		registerEvent(event_lifecycle);
		registerEvent(event_navMenu);
		registerEvent(event_obverser);
		registerEvent(event_navigatition);
		registerEvent(event_versionController);
		registerEvent(event_photo);
		registerEvent(event_location);
		registerEvent(event_progressview);

		// install the plugin first if it is missing, then load the page
		if (!event_versionController.checkPluginExsit()) {
			// The callbacks drive the UI: a loading dialog on start, a dismiss-then-finish on
			// failure, and the normal page load from the launching intent on completion.
			event_versionController.installPlugin(new IEventVersionController.OnInstallListener() {
				@Override
				public void onInstallStart() {
					loading("正在加载，请稍候...");
				}

				@Override
				public void onInstallFailed(String message) {
					dismissLoading(new OnDismissCallbackListener("加载失败", 1) {
						@Override
						public void onCallback() {
							super.onCallback();
							// Runs only from the dismiss callback, so the failure message is shown
							// before the activity closes.
							finish();
						}
					});
				}

				@Override
				public void onInstallComplete() {
					dismissLoading();
					event_navigatition.loadPage(getIntent());
				}

				// Nothing to do on download; the page waits for onInstallComplete.
				@Override
				public void onDownloadComplete() {
				}
			});
		} else {
			event_navigatition.loadPage(getIntent());
		}
		// Runs in both branches, whether the install is still pending or the page was loaded
		// directly.
		event_obverser.registerObversers();
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnTop);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onDestroy() {
		// Destroys the web view before unregistering observers; any exception from these steps is
		// printed and swallowed, so the rest of teardown does not propagate it.
		super.onDestroy();
		try {
			if (getWebView() != null) {
				getWebView().handleDestroy();
			}
			event_obverser.unregisterObversers();
			event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnBackground);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// onPause, onStop and onDestroy record OnBackground, while onStart, onRestart and onResume
		// record OnTop.
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnBackground);
	}

	@Override
	protected void onResume() {
		super.onResume();
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnTop);
	}

	@Override
	protected void onStop() {
		super.onStop();
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnBackground);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnTop);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnTop);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results with request code 6826 reach the navigation handler's getParams;
		// all other results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 6826:
				event_navigatition.getParams(data);
				break;
			}
		}
	}

	@Override
	public CordovaWebView getWebView() {
		// On the first call this sets the layout, finds the web view and attaches a chrome client
		// bound to this activity. Later calls return the same instance.
		if (webview == null) {
			setContentView(R.layout.activity_plugin_info);
			webview = (CordovaWebView) findViewById(R.id.plugin_info_webview);
			webview.setWebChromeClient(new CrmCordovaChromeClient(this,
					webview));
		}
		return webview;
	}
	

}
