/*
 * Answers a plugin call by reading the workflow stored as running in the shared Cordova cache and
 * returning it to the JavaScript caller as a JSON object.
 */
package net.quarora.crm.cordova.action.workflowinfo;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.model.WorkflowInfoModel;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class WorkflowInfoAction implements IPluginAction {

  @Override
  public void exec(JSONArray args, CallbackContext callbackContext, CrmCordovaInterface wv, CordovaPlugin service) throws JSONException {
    // The cache comes from the process-wide object cache, and args, wv and service are not read.
    CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
    WorkflowInfoModel wfinfo = cache.getRunningPluginWorkflow();
    callbackContext.success(wfinfo.toJSONObject());
  }

}
