/*
 * Submits a workflow approval decision made in a plugin page. exec reads ten positional arguments
 * into instance fields and adds the running plugin's version id from the cordova cache. It then
 * starts an AsyncTask whose background step copies those fields into a
 * WorkflowPluginApprovewfParams and calls PluginService.approvewf. PluginApprovewfEntity parses
 * the raw reply on the main thread. On a successful result that carries data, its listener answers
 * the web callback, closes this activity and any WorkflowDetailActivity still open, shows a toast
 * and broadcasts broadcast_refresh_myAffairs.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.plugin.PluginApprovewfEntity;
import net.quarora.crm.data.model.WorkflowPluginApprovewfParams;
import net.quarora.crm.data.service.PluginService;
import net.quarora.crm.ui.WorkflowDetailActivity;
import net.quarora.crm.util.SystemLogicHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommitCaseAction implements IPluginAction {
    /**
     * These fields hold the values of the latest exec call on this instance; each call overwrites
     * them, and the background step reads them when it runs.
     */
    String pluginid;
    String behavior;
    JSONObject data;
    JSONArray entityValue;
    String caseid;
    String choice;
    String remark;
    int itemid;
    String handeruserid;
    String handerusername;
    String pluginversionid;

    @Override
    public void exec(JSONArray args, final CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin plugin) throws Exception {
        // Arguments are positional: 0 plugin id, 1 behavior, 2 data object, 3 entity value array,
        // 4 case id, 5 choice, 6 remark, 7 item id as int, 8 and 9 handler user id and name. A
        // missing or mistyped one throws JSONException out of exec before any request starts.
        pluginid = args.getString(0);

        behavior = args.getString(1);

        data = args.getJSONObject(2);

        entityValue = args.getJSONArray(3);

        caseid = args.getString(4);

        choice = args.getString(5);

        remark = args.getString(6);

        itemid = args.getInt(7);

        handeruserid = args.getString(8);

        handerusername = args.getString(9);

        // The page does not send the version id; it comes from the plugin the cordova cache marks
        // as running, read on the calling thread.
        PluginDALEx pluginUpdate = CrmObjectCache.getInstance().getCordovaCache().getRunningPlugin();
        pluginversionid = pluginUpdate.getPluginversionid();
        // The network call runs in doInBackground, off the main thread. onPostExecute then runs on
        // the main thread, where the callback, activity, toast and broadcast calls are made.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {

                WorkflowPluginApprovewfParams workflowPluginApprovewfParams = new WorkflowPluginApprovewfParams();
                workflowPluginApprovewfParams.pluginId = CommitCaseAction.this.pluginid;
                workflowPluginApprovewfParams.pluginversionid = CommitCaseAction.this.pluginversionid;
                workflowPluginApprovewfParams.behavior = CommitCaseAction.this.behavior;
                workflowPluginApprovewfParams.data = CommitCaseAction.this.data;
                workflowPluginApprovewfParams.entityValue = CommitCaseAction.this.entityValue;
                workflowPluginApprovewfParams.caseid = CommitCaseAction.this.caseid;
                workflowPluginApprovewfParams.choice = CommitCaseAction.this.choice;
                workflowPluginApprovewfParams.remark = CommitCaseAction.this.remark;
                workflowPluginApprovewfParams.itemid = CommitCaseAction.this.itemid;
                workflowPluginApprovewfParams.handeruserid = CommitCaseAction.this.handeruserid;
                workflowPluginApprovewfParams.handerusername = CommitCaseAction.this.handerusername;

                PluginService pluginService = new PluginService();
                // The reply is returned as a raw string and is parsed only in onPostExecute.
                String response = pluginService.approvewf(workflowPluginApprovewfParams);
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                PluginApprovewfEntity pluginApprovewfEntity = new PluginApprovewfEntity();
                pluginApprovewfEntity.handleResponse(result, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        response = (PluginApprovewfEntity) response;
                        // result chooses between the success branch and the error-code branch;
                        // message and errorcode are used only when result is false.
                        boolean result = ((PluginApprovewfEntity) response).response_params.result;
                        Object data = ((PluginApprovewfEntity) response).response_params.data;
                        String message = ((PluginApprovewfEntity) response).response_params.message;
                        int errorCode = ((PluginApprovewfEntity) response).response_params.errorcode;
                        if(result) {
                            // A JSONObject payload is returned to the page as an object and a
                            // String as text. The closing steps below run for any non-null data.
                            if(((PluginApprovewfEntity) response).response_params.data != null) {
                                if(data instanceof JSONObject) {
                                    callbackContext.success((JSONObject) data);
                                } else if(data instanceof String) {
                                    callbackContext.success((String) data);
                                }
                                // The hosting activity finishes first. Then a
                                // WorkflowDetailActivity still registered in the activity tree is
                                // looked up by class name and finished too, so neither screen
                                // remains behind.
                                cordova.getActivity().finish();
                                WorkflowDetailActivity detailActivity = (WorkflowDetailActivity) (CrmObjectCache.getInstance().getActivityInTree(
                                        WorkflowDetailActivity.class.getName()));
                                if(detailActivity != null) {
                                    detailActivity.finish();
                                }
                                Toast.makeText(cordova.getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                                // 刷新待办列表
                                cordova.getActivity().sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
                            }
                        } else {
                            // For error code -25003, no error reaches the page and
                            // SystemLogicHelper.runConfigChange runs instead; every other failure
                            // passes the server message to callbackContext.error.
                            if(errorCode == -25003) {
                                SystemLogicHelper systemLogicHelper = new SystemLogicHelper();
                                systemLogicHelper.runConfigChange();
                            } else {
                                callbackContext.error(message);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        // Only errorMsg is forwarded to the page; the error code is dropped.
                        callbackContext.error(errorMsg);
                    }
                });
            }
        }.execute();

    }

}
