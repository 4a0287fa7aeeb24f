/*
 * Asks the host's location event handler for the device position and returns it to the page as
 * JSON. The handler answers through a callback. That callback packs the outcome into an object
 * with a "result" field and an "info" object holding latitude, longitude and address, then sends
 * it as success. An exception while packing is sent to the page as an error carrying the
 * exception's message.
 */
package net.quarora.crm.cordova.action.locationinfo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAction implements IPluginAction {

    /**
     * Holds the latest request's callback, while the anonymous callback below uses the exec
     * parameter directly.
     */
    CallbackContext callbackContext;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {

        this.callbackContext = callbackContext;
        try {
            IEventLocation event = (IEventLocation) cordova.getEventById(IEventLocation.class.getSimpleName());
            event.location(new IEventLocation.LocationResultCallback() {
                @Override
                public void onResult(LocationResultModel result) {

                    try {

                        JSONObject jb = new JSONObject();
                        JSONObject info = new JSONObject();
                        info.put("latitude", result.info.latitude);
                        info.put("longitude", result.info.longitude);
                        info.put("address", result.info.address);
                        jb.put("result", result.result);
                        jb.put("info", info);
                        callbackContext.success(jb);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            // Failures while finding or calling the handler are only printed, so in that case the
            // page gets no reply.
            e.printStackTrace();
        }
    }
}
