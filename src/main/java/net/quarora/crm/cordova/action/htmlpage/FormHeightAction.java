/*
 * Resizes the Cordova web view to a height sent by the page, with its width kept at MATCH_PARENT.
 * The resize is posted to the UI thread, but success is reported at once from the calling thread.
 * The page therefore hears success before the resize runs, and even if it then fails.
 */
package net.quarora.crm.cordova.action.htmlpage;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.util.CommonUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FormHeightAction implements IPluginAction
{
    @Override
    public void exec(final JSONArray args, CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException
    {
        cordova.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Reading the height inside the runnable means a missing or non-integer
                    // argument is caught below and only printed, so the layout stays as it was.
                    int height=args.getInt(0);

                    cordova.getWebView().setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            CommonUtil.dip2px(cordova.getActivity(), height)));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        callbackContext.success();
    }
}
