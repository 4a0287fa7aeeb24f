/*
 * Cordova web view that hosts a workflow plugin page. The constructor reads a scroll-disabling
 * attribute, and outside edit mode it requires the hosting context to implement
 * CrmCordovaInterface. Once setPlugin supplies a plugin, init builds the event handlers, installs
 * the plugin if it is missing, and loads the page from the given intent. setPlugin then registers
 * the handlers with the host. Lifecycle status is saved as on top after init and as background on
 * destroy.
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
import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.IPluginEvent;
import net.quarora.crm.cordova.event.impl.EventActivityLifecycleImpl;
import net.quarora.crm.cordova.event.impl.EventLocationImpl;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.cordova.event.impl.EventObverserImpl;
import net.quarora.crm.cordova.event.impl.EventPhotoImpl;
import net.quarora.crm.cordova.event.impl.EventProgressViewImpl;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.event.impl.EventWorkflowNavMenuImpl;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;

import org.apache.cordova.CordovaWebView;

public class WorkflowPluginWebView extends CordovaWebView {
	
	IEventVersionController event_versionController;
	IEventPhoto event_photo;
	IEventNavMenu event_navMenu;
	IEventLocation event_location;
	IEventObverser event_obverser;
	IEventNavigation event_navigatition;
	IEventActivityLifecycle event_lifecycle;
	IEventProgressView event_progressview;
	
	/**
	 * Taken from the view's Context; most handlers built in init receive it.
	 */
	CrmCordovaInterface cordova;
	PluginDALEx plugin;
    private boolean disableScroll;
    Intent data;
	
	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	public WorkflowPluginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Reads the first attribute of the CordovaWebView styleable, defaulting to false; it
        // decides whether scrolling is suppressed below.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CordovaWebView);
        disableScroll = a.getBoolean(0, false);
        a.recycle();
		
		// Skipped in the layout editor, so the cast to CrmCordovaInterface and the touch setup
		// happen only at runtime.
		if (!isInEditMode()) {
			cordova = (CrmCordovaInterface) getContext();
			
            if(disableScroll){
                this.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming only ACTION_MOVE blocks dragging, while down and up events
                        // still reach the WebView, so taps keep working.
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                this.setVerticalScrollBarEnabled(false);
                this.setHorizontalScrollBarEnabled(false);
                this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                this.setScrollContainer(false);
            }
		}
	}

	/**
	 * Nothing is built or registered when plugin is null; loadPage and handleDestroy depend on an
	 * earlier call with a non-null plugin.
	 */
	public void setPlugin(PluginDALEx plugin, Intent data){
		this.plugin = plugin;
		this.data = data;
		
		if(plugin != null){
			init();
			// init runs first, so this array holds the freshly created handlers, in the order
			// given here.
			cordova.registerEvents(new IPluginEvent[]{event_photo, event_navMenu, event_location, event_obverser, event_navigatition, 
					event_lifecycle, event_versionController, event_progressview});
		}
	}


    private void init() {
		event_lifecycle = new EventActivityLifecycleImpl();
		event_navMenu = new EventWorkflowNavMenuImpl(cordova);
		event_obverser = new EventObverserImpl(cordova);
		event_navigatition = new EventNavigationImpl(cordova, plugin);
		event_versionController = new EventVersionControllerImpl(cordova.getActivity(), plugin);
		event_photo = new EventPhotoImpl(cordova);
		event_location = new EventLocationImpl(cordova);
		event_progressview = new EventProgressViewImpl(cordova);
		
		// The page loads either immediately or from onInstallComplete, so it is never loaded
		// before the plugin is reported present. A failed install only shows a toast, and a null
		// intent loads nothing.
		if(!event_versionController.checkPluginExsit()){
			event_versionController.installPlugin(new IEventVersionController.OnInstallListener() {
				@Override
				public void onInstallStart() {
				}
				
				@Override
				public void onInstallFailed(String reason) {
					cordova.getActivity().onToast("加载失败");
				}
				
				@Override
				public void onInstallComplete() {
					if(data != null){
						event_navigatition.loadPage(data);
					}
				}

				@Override
				public void onDownloadComplete() {
					
				}
			});
		}else {
			if(data != null){
				event_navigatition.loadPage(data);
			}
		}
		
		// Runs as soon as installPlugin returns, whether or not the install has finished.
		event_obverser.registerObversers();
		event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnTop);
	}
    
    @Override
    public void handleDestroy() {
    	super.handleDestroy();
    	// Marks the page as background after the parent's teardown; needs init to have run.
    	event_lifecycle.saveStatus(IEventActivityLifecycle.Status.OnBackground);
    }
    
    /**
     * Forwards a page id to the navigation handler created in init.
     */
    public void loadPage(String pageid){
    	event_navigatition.loadPage(pageid);
    }

}
