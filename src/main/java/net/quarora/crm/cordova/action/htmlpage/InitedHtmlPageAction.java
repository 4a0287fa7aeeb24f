/*
 * Passes a page's title and navigation menu, sent as JSON, to the host's navigation-menu event
 * handler. Gson turns the menu array into NavMenuModel objects on the calling thread. The title
 * and menu are then applied on the UI thread, and success is reported before that UI work has run.
 */
package net.quarora.crm.cordova.action.htmlpage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.model.NavMenuModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class InitedHtmlPageAction implements IPluginAction
{

    @Override
    public void exec(JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException
    {
        final String title = args.getString(0);
        // getJSONArray throws JSONException out of exec when index 1 is missing or is not an
        // array, before any UI work is posted or any callback is sent.
        final JSONArray menuitems = args.getJSONArray(1);
        // Declared final so the UI-thread runnable can capture it; it is filled before the
        // runnable is posted.
        final List<NavMenuModel> navMenu = new ArrayList<NavMenuModel>();
        if (menuitems != null) {

            List<NavMenuModel> list= new Gson().fromJson(menuitems.toString(), new TypeToken<List<NavMenuModel>>(){}.getType());

            navMenu.addAll(list);
        }

        cordova.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                IEventNavMenu event = (IEventNavMenu) cordova.getEventById(IEventNavMenu.class.getSimpleName());
                event.initNavTitle(title);
                event.initNavMenu(navMenu);
            }
        });

        callbackContext.success();
    }
}
