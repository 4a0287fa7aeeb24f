/*
 * A Cordova web view that hosts a plugin page and wires up the plugin-side event handlers for
 * photos, menus, location, observers, navigation, lifecycle and version control. The constructor
 * reads an optional scroll-disable attribute and casts the hosting context to CrmCordovaInterface.
 * setPlugin must be called afterwards: it creates the handlers and registers them with the host.
 * If the plugin is not yet installed, the page in the given Intent is loaded only once
 * installation completes. handleDestroy and loadPage use handler fields that init creates.
 */
package net.quarora.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import net.quarora.crm.R;
import net.quarora.crm.cordova.event.IEventActivityLifecycle;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.event.IEventNavigation;
import net.quarora.crm.cordova.event.IEventObverser;
import net.quarora.crm.cordova.event.IEventPhoto;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.IPluginEvent;
import net.quarora.crm.cordova.event.impl.EventActivityLifecycleImpl;
import net.quarora.crm.cordova.event.impl.EventLocationImpl;
import net.quarora.crm.cordova.event.impl.EventNavMenuImpl;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.cordova.event.impl.EventObverserImpl;
import net.quarora.crm.cordova.event.impl.EventPhotoImpl;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;

import org.apache.cordova.CordovaWebView;

public class PluginWebView extends CordovaWebView {

    IEventNavMenu event_navMenu;
    IEventObverser event_obverser;
    IEventPhoto event_photo;
    IEventNavigation event_navigatition;
    IEventActivityLifecycle event_lifecycle;
    IEventVersionController event_versionController;
    IEventLocation event_location;

    CrmCordovaInterface cordova;
    private boolean disableScroll;
    Intent data;
    PluginDALEx plugin;

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    public PluginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CordovaWebView);
        // Index 0 is the first attribute declared in the CordovaWebView styleable; it is false
        // when the layout does not set it.
        disableScroll = ta.getBoolean(0, false);
        ta.recycle();

        // The hosting context must implement CrmCordovaInterface; any other context makes this
        // cast throw during inflation.
        cordova = (CrmCordovaInterface) getContext();

        if (disableScroll) {
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes only ACTION_MOVE, so drags cannot scroll the page
                    // while taps (down and up) still reach it.
                    return event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            setScrollContainer(false);
        }
    }

    /*
     *  设置模板
     */
    public void setPlugin(final PluginDALEx plugin, Intent data) {
        this.plugin = plugin;
        this.data = data;
        // With a null plugin nothing is created or registered, so the event fields stay null and
        // loadPage or handleDestroy must not be called afterwards.
        if (plugin != null) {
            init();
            // Registration must follow init, because the array is built from the handler fields
            // that init has just assigned.
            cordova.registerEvents(new IPluginEvent[]{event_photo, event_navMenu, event_location, event_obverser, event_navigatition, event_lifecycle, event_versionController});
        }
    }


    private void init() {
        event_lifecycle = new EventActivityLifecycleImpl();
        event_navMenu = new EventNavMenuImpl(cordova);
        event_obverser = new EventObverserImpl(cordova);
        event_navigatition = new EventNavigationImpl(cordova, plugin);
        event_versionController = new EventVersionControllerImpl(cordova.getActivity(), plugin);
        event_photo = new EventPhotoImpl(cordova);
        event_location = new EventLocationImpl(cordova);

        // When the plugin is missing, the page load is deferred to onInstallComplete; otherwise it
        // happens at once.
        if (!event_versionController.checkPluginExsit()) {
            event_versionController.installPlugin(new IEventVersionController.OnInstallListener() {

                @Override
                public void onInstallStart() {
                }

                @Override
                public void onInstallFailed(String errorMsg) {
                    // If installation fails, a toast is shown and no page is loaded.
                    cordova.getActivity().onToast("加载失败");
                }

                @Override
                public void onInstallComplete() {
                    if (data != null)
                        event_navigatition.loadPage(data);
                }

                @Override
                public void onDownloadComplete() {
                }
            });
        } else {
            if (data != null)
                event_navigatition.loadPage(data);

        }
        // These steps run right away, even while an install started above is still pending.
        event_obverser.registerObversers();
        event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnTop);
    }

    @Override
    public void handleDestroy() {
        super.handleDestroy();
        // The status is marked background only after the superclass teardown has finished.
        event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnBackground);
    }

    public void loadPage(String pageid) {
        event_navigatition.loadPage(pageid);
    }
}
