/*
 * Shows a location to the user through the host's location event handler and replies at once. The
 * location comes from the longitude, latitude and address strings of the first argument, or is
 * three empty strings when no arguments are given. Success is sent as soon as showAddress returns.
 * Any exception, including a missing key, is printed and sent to the page as a fixed error
 * message.
 */
package net.quarora.crm.cordova.action.locationinfo;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventLocation;
import net.quarora.crm.cordova.model.LocationInfoModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAddressAction implements IPluginAction {

    CallbackContext callbackContext;
    boolean isCrop;
    int selectFrom;

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin plugin) throws JSONException {

        this.callbackContext = callbackContext;
        try {
            LocationInfoModel info;
            if (args == null || args.length() == 0) {
                info = new LocationInfoModel("", "", "");
            } else {
                JSONObject jb = args.getJSONObject(0);
                String longitude = jb.getString("longitude");
                String latitude = jb.getString("latitude");
                String address= jb.getString("address");
                info = new LocationInfoModel(longitude, latitude, address);
            }

            IEventLocation event = (IEventLocation) cordova.getEventById(IEventLocation.class.getSimpleName());
            event.showAddress(info);
            // Success only means showAddress returned without throwing, not that the user has seen
            // the address.
            callbackContext.success();

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("查看地址失败");
        }
    }
}
