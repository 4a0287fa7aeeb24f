/*
 * Re-submits a workflow case from a plugin page: a background step sends a pre-commit request, and
 * a successful reply opens the native commit screen. The AsyncTask reads nine positional arguments
 * and builds a CaseInfo from case id, item id and bizid. It fixes the choice to a constant label
 * and calls preCommitCase with the running plugin's version id and entityValue[0] as JSON text.
 * onPostExecute parses the reply with PluginPreCommitCaseEntity. On success it fills
 * WorkflowPluginApprovewfParams, passes both parameter objects to PluginCommitActivity as Gson
 * JSON strings, and finishes the current activity.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.plugin.PluginPreCommitCaseEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPluginApprovewfParams;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.ui.PluginCommitActivity;
import net.quarora.crm.util.SystemLogicHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreCommitCaseAction implements IPluginAction {

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CrmCordovaInterface cordova, final CordovaPlugin servie)
            throws JSONException {

        new AsyncTask<String, Integer, String>() {
            // These fields belong to this task alone. They are set in doInBackground and read by
            // the listener in onPostExecute, which is how the approval parameters reuse the
            // request values.
            String pluginID;
            String behavion;
            JSONObject data;
            JSONArray entityValue;
            String flowid;
            String appid;

            String caseId;
            int itemId;
            String bizid;
            String choice;
            String pluginversion;

            @Override
            protected String doInBackground(String... strings) {
                // The result stays empty if an argument is missing or mistyped, because the
                // JSONException is caught and logged; the empty string is still handed to
                // handleResponse.
                String result = "";
                try {
                    pluginID = args.getString(0);
                    behavion = args.getString(1);
                    data = args.getJSONObject(2);
                    entityValue = args.getJSONArray(3);
                    flowid = args.getString(4);
                    appid = args.getString(5);

                    caseId = args.getString(6);
                    // Index 7 is read as a string and then parsed, so the page may send 12 or "12"
                    // and both give itemId 12.
                    itemId = Integer.valueOf(args.getString(7));
                    bizid = args.getString(8);
                    // The choice is not taken from the arguments: it is a fixed label, and the
                    // same value is copied into the approval parameters later.
                    choice = "重新发起";
                    // bizid fills CaseInfo.bizid1; every other CaseInfo field keeps the value
                    // makeCaseInfo gave it.
                    WorkflowDetailData.CaseInfo caseInfo = WorkflowDetailData.makeCaseInfo();
                    caseInfo.caseid = caseId;
                    caseInfo.itemid = itemId;
                    caseInfo.bizid1 = bizid;

                    PluginDALEx plugin = CrmObjectCache.getInstance().getCordovaCache().getRunningPlugin();
                    pluginversion = plugin.getPluginversionid();
                    // Only the first entity value object is sent, serialized as JSON text in
                    // submitdata.
                    String submitdata = entityValue.getJSONObject(0).toString();

                    // The request goes through the PluginService member of a new ServiceFactory,
                    // not through a directly built PluginService.
                    result = new ServiceFactory().PluginService.preCommitCase(pluginID, pluginversion, caseInfo, choice, submitdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {


                PluginPreCommitCaseEntity precommit = new PluginPreCommitCaseEntity();
                precommit.handleResponse(s, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        try {
                            PluginPreCommitCaseEntity entity = (PluginPreCommitCaseEntity) response;
                            boolean result = entity.response_params.result;
                            if(result) {
                                WorkflowPreCommitParams params = entity.response_params.data;
                                // A successful result with null data opens nothing and sends
                                // nothing to the page.
                                if(params != null) {
                                    Context context = cordova.getActivity();
                                    Intent intent = new Intent(context, PluginCommitActivity.class);

                                    // The approval parameters repeat the plugin id, version,
                                    // behavior, case id, fixed choice and item id used in the
                                    // pre-commit request.
                                    WorkflowPluginApprovewfParams approvewfParams = new WorkflowPluginApprovewfParams();
                                    approvewfParams.pluginversionid = pluginversion;
                                    approvewfParams.pluginId = pluginID;
                                    approvewfParams.behavior = behavion;
                                    approvewfParams.caseid = caseId;
                                    approvewfParams.choice = choice;
                                    approvewfParams.itemid = itemId;
                                    // CopyUser comes from the work_detail_response extra on the
                                    // launching intent when it is present. Any failure here is
                                    // logged and ignored, so the commit screen still opens without
                                    // it.
                                    try {
                                        Intent pluginIntent = cordova.getActivity().getIntent();
                                        if(pluginIntent != null) {
                                            WorkflowDetailData workflowDetailData = (WorkflowDetailData) pluginIntent.getSerializableExtra("work_detail_response");
                                            if(workflowDetailData != null) {
                                                WorkflowDetailData.CaseInfo caseInfo = workflowDetailData.getCaseInfo();
                                                approvewfParams.CopyUser = caseInfo.copyuser;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    intent.putExtra("Tag_PluginData", data.toString());
                                    intent.putExtra("Tag_EntityValue", entityValue.toString());
                                    // Both parameter objects travel as Gson JSON strings under the
                                    // Tag_ keys, next to the raw data and entity value text.
                                    String paramsJson = new Gson().toJson(params);
                                    String approvewfJson = new Gson().toJson(approvewfParams);
                                    intent.putExtra("Tag_PreCommitParams", paramsJson);
                                    intent.putExtra("Tag_ApprovewfParams", approvewfJson);
                                    cordova.getActivity().startActivity(intent);

                                    // The plugin page finishes right after the commit screen
                                    // starts, so going back from that screen skips the page.
                                    cordova.getActivity().finish();

                                }
                            } else {
                                String message = entity.response_params.message;

                                // For error code -25003, runConfigChange runs in place of an error
                                // callback; any other failure sends the server message to the
                                // page.
                                if(entity.response_params.errorcode == -25003) {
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
