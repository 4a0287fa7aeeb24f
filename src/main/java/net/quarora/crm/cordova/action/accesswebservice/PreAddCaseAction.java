/*
 * Asks the server to pre-create a workflow case for a plugin record and, when the server returns
 * submission parameters, opens the native workflow submit screen. exec only starts an AsyncTask.
 * Its background step reads six positional arguments into the task's own fields, looks up the
 * running plugin's version id, and calls PluginService.preAddCase with the first entity value
 * object. onPostExecute parses the reply through PluginPreAddCaseEntity. The listener answers the
 * web callback and, on success, builds the submit intent from those same fields.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import android.content.Intent;
import android.os.AsyncTask;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.plugin.PluginPreAddCaseEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.data.service.PluginService;
import net.quarora.crm.ui.PluginWorkflowSubmitActivity;
import net.quarora.crm.util.SystemLogicHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreAddCaseAction implements IPluginAction {

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CrmCordovaInterface cordova, final CordovaPlugin servie)
            throws JSONException {

        new AsyncTask<String, Integer, String>() {
            // The fields are set in doInBackground and read by the listener after onPostExecute
            // starts. Each exec creates a new task, so separate calls never share them.
            String pluginID;
            String behavion;

            JSONObject data;
            JSONArray entityValue;
            String flowid;
            String appid;

            @Override
            protected String doInBackground(String... strings) {
                // The result stays empty if any argument is missing or mistyped, because the
                // JSONException is caught and logged; the empty string still goes to
                // handleResponse.
                String result = "";
                try {
                    pluginID = args.getString(0);
                    behavion = args.getString(1);
                    data = args.getJSONObject(2);
                    entityValue = args.getJSONArray(3);
                    flowid = args.getString(4);
                    appid = args.getString(5);
                    PluginService pluginService = new PluginService();
                    PluginDALEx plugin = CrmObjectCache.getInstance().getCordovaCache().getRunningPlugin();
                    String pluginversionid = plugin.getPluginversionid();
                    // Only entityValue[0] is sent to the server, while the whole array is kept for
                    // the submit screen; flowid picks the workflow and appid is not sent here.
                    result = pluginService.preAddCase(pluginID, pluginversionid, flowid, entityValue.getJSONObject(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {


                PluginPreAddCaseEntity pluginPreAddCaseEntity = new PluginPreAddCaseEntity();
                pluginPreAddCaseEntity.handleResponse(s, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        try {
                            PluginPreAddCaseEntity preAddCaseEntity = (PluginPreAddCaseEntity) response;
                            boolean result = preAddCaseEntity.response_params.result;
                            if(result) {
                                // Success is reported to the page before any screen opens,
                                // including when data is null; in that case no screen opens at
                                // all.
                                callbackContext.success("提交成功");
                                WorkflowPreAddParams params = preAddCaseEntity.response_params.data;
                                if(params != null) {
                                    // The flow name comes from the local workflow item store,
                                    // looked up by flowid. The intent carries the raw arguments as
                                    // strings alongside the server's params object.
                                    WorkflowItemDALEx workflow = WorkflowItemDALEx.get().queryById(flowid);
                                    Intent intent = new Intent(cordova.getActivity(), PluginWorkflowSubmitActivity.class);
                                    intent.putExtra("flowid", flowid);
                                    intent.putExtra("flowname", workflow.getFlowname());
                                    intent.putExtra("appid", appid);
                                    // appdata holds entityValue[0] alone as text, while
                                    // entityValue holds the whole array.
                                    intent.putExtra("appdata", entityValue.get(0).toString());
                                    intent.putExtra("entityValue", entityValue.toString());
                                    intent.putExtra("params", params);
                                    intent.putExtra("behavion", behavion);
                                    intent.putExtra("data", data.toString());
                                    intent.putExtra("pluginid", pluginID);
                                    cordova.getActivity().startActivity(intent);
                                }
                            } else {
                                String message = preAddCaseEntity.response_params.message;
                                // For error code -25003, runConfigChange runs in place of an error
                                // callback; any other failure sends the server message to the
                                // page.
                                if(preAddCaseEntity.response_params.errorcode == -25003) {
                                    SystemLogicHelper systemLogicHelper = new SystemLogicHelper();
                                    systemLogicHelper.runConfigChange();
                                } else {
                                    callbackContext.error(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callbackContext.error("提交失败");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Only errorMsg reaches the page; the error code is dropped.
                        callbackContext.error(errorMsg);
                    }
                });
            }
        }.execute();

    }

}
