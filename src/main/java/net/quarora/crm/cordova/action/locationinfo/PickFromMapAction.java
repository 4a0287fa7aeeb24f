/*
 * Opens a map picker through the host's location event handler, starting from an optional
 * location, and returns the chosen place to the page. The start comes from the longitude, latitude
 * and address strings of the first argument. When there are no arguments it is three empty
 * strings. The picked result is packed into the same result/info JSON shape the current-location
 * action uses and is sent as success.
 */
package net.quarora.crm.cordova.action.locationinfo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.model.LocationResultModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickFromMapAction implements IPluginAction {

    CallbackContext callbackContext;
    boolean isCrop;
    int selectFrom;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {

        this.callbackContext = callbackContext;
        try {
            LocationInfoModel info;
            if (args == null || args.length() == 0) {
                info = new LocationInfoModel("", "", "");
            } else {
                // getJSONObject and getString throw JSONException when the object or a key is
                // missing. The outer catch only prints it, so the page then receives no reply and
                // the picker never opens.
                JSONObject jb = args.getJSONObject(0);
                String longitude = jb.getString("longitude");
                String latitude = jb.getString("latitude");
                String address= jb.getString("address");

                info = new LocationInfoModel(longitude, latitude, address);
            }

            IEventLocation event = (IEventLocation) cordova.getEventById(IEventLocation.class.getSimpleName());
            event.pickFromMap(info, new IEventLocation.LocationResultCallback() {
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
                        // Unlike the current-location action, a packing failure here is only
                        // printed and no error reaches the page.
                        e.printStackTrace();
                    }

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
