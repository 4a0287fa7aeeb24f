package net.quarora.crm.cordova.widget;

import net.quarora.crm.cordova.event.IPluginEvent;
import net.quarora.crm.ui.CrmCordovaActivity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * What a screen hosting the plugin pages gives the plugin services and actions: Cordova's own
 * interface, the hosting CrmCordovaActivity and its web view, and the page events it registered,
 * found by id (the simple name of the event's interface).
 */
public interface CrmCordovaInterface extends CordovaInterface {

    @Override
    CrmCordovaActivity getActivity();

    CordovaWebView getWebView();

    /** Loads a page into the web view. */
    void loadUrl(String url);

    /** Runs a JavaScript statement in the page. */
    void sendJavaScript(String statement);

    /** The registered event with this id, or null. */
    IPluginEvent getEventById(String eventId);

    void registerEvents(IPluginEvent[] events);
}
