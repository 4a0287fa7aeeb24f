/*
 * Handles a plugin's submit call from a Cordova page by reading the running plugin and its bound
 * record from the shared CordovaCache, sending the form to the server through PluginService on a
 * background thread, and answering the JavaScript callback on the main thread. When the call
 * carries the extra dynamic arguments and a business id is set, it also builds a business or
 * customer dynamic record and submits it with the form. That record is saved locally only after
 * the server reports success, and then a follow-up task runs that broadcasts refresh intents. The
 * instance fields carry values from the background step to the result handlers.
 */
package net.quarora.crm.cordova.action.accesswebservice;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.action.IPluginAction;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.plugin.PluginSubmitEntity;
import net.quarora.crm.data.service.PluginService;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.SystemLogicHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDataAction implements IPluginAction{

    /**
     * Compared with the biz type read from the cache; only Type_Business and Type_Customer select
     * a dynamic record in this class.
     */
    public static final int Type_App = 0;
    public static final int Type_Customer = 1;
    public static final int Type_Business = 2;
    public static final int Type_Workflow = 3;

    /**
     * Set in doInBackground (content, formid and dynamicID only on the dynamic branch) and read
     * again by the main-thread success handlers and follow-up tasks.
     */
    String content;
    String formid;
    String dynamicID;
    String bizid;
    String pluginid;
    String pluginversionid;
    int biztype;
    /**
     * Non-null only when a business or customer dynamic was built for this submit; it is saved
     * locally once the server accepts the submit.
     */
    IDynamic dynamic;
    boolean saveDynamic = false;


    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, final CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        // Cleared first so a dynamic left from an earlier exec on this instance cannot be saved
        // again when the current submit succeeds.
        dynamic = null;

		// The server call runs in doInBackground and its reply string is passed to onPostExecute
		// on the UI thread, so the callback is always answered from the main thread.
		new AsyncTask<String, Integer, String>(){

			@Override
			protected void onPreExecute() {

			}

            @Override
			protected String doInBackground(String... params) {
                // Stays empty if any step below throws, because the catch only prints the stack
                // trace and the empty string still goes to handleResponse.
                String json = "";
                try {
                    CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
                    PluginDALEx plugin = cache.getRunningPlugin();
                    bizid = cache.getPluginBizID();
                    biztype = cache.getPluginBizType();
                    pluginid= cache.getRunningPlugin().getOrginpluginid();
                    pluginversionid= cache.getRunningPlugin().getPluginversionid();

                    // Argument layout: 0 plugin id, 1 behaviour, 2 data object, optional 3
                    // entity-value array, and for a dynamic submit also 4 dynamic id, 5 content
                    // and 6 form id.
                    String plugindid = args.getString(0);
                    String behavion = args.getString(1);
                    JSONObject data = args.getJSONObject(2);
                    JSONArray entityValue = null;
                    // With only three arguments entityValue stays null and is passed on as null.
                    if(args.length()>3){
                        entityValue = args.getJSONArray(3);
                    }

                    int length = args.length();
                    //普通提交数据（一般业务）
                    if(length>0&&length<=4 || length>0&&length<=3){
                        json = new PluginService().submit(plugindid,pluginversionid,behavion,data, entityValue);
                    }
                    //插件动态提交数据
                    else{
                        // 参数信息 (动态时) 【扩展信息】
                        String submitDateTime = CommonUtil.getTime();
                        // The lower-cased id is the one later used for queryById and passed to the
                        // follow-up task, so all of those steps see the same key.
                        dynamicID = args.getString(4).toLowerCase();
                        content = args.getString(5);
                        formid = args.getString(6);

                        //动态业务数据为空（App业务数据）
                        if(TextUtils.isEmpty(bizid)){
                            json = new PluginService().submit(plugindid,pluginversionid,behavion,data, entityValue);
                        }
                        //否则为动态业务数据
                        else{
                            //获取当前人数据
                            ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

                            // A plugin type of 0 picks the plugin dynamic type code; any other
                            // type, or a null plugin, picks the system-plugin code.
                            if(biztype == Type_Business){
                                dynamic = BizDynamicDALEx.get();
                                ((BizDynamicDALEx)dynamic).setXwoppor_activityid(dynamicID);
                                ((BizDynamicDALEx)dynamic).setXwdynamictype(plugin!=null&&plugin.getPlugintype()==0?IDynamic.DynamicType.BusinessPlugin.code:IDynamic.DynamicType.BusinessSystemPlugin.code);
                                ((BizDynamicDALEx)dynamic).setXwopporid(bizid);
                                ((BizDynamicDALEx)dynamic).setXwcontent(content);
                                ((BizDynamicDALEx)dynamic).setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
                                ((BizDynamicDALEx)dynamic).setXwsendtime(submitDateTime);
                                ((BizDynamicDALEx)dynamic).setXwsendername(me.getUsername());
                                ((BizDynamicDALEx)dynamic).setXwpluginid(pluginid);
                                ((BizDynamicDALEx)dynamic).setXwpluginbizid(formid);
                            }else if(biztype == Type_Customer){
                                dynamic = CustomerDynamicDALEx.get();
                                ((CustomerDynamicDALEx)dynamic).setXwcustdynamicid(dynamicID);
                                ((CustomerDynamicDALEx)dynamic).setXwdynamictype(plugin!=null&&plugin.getPlugintype()==0?IDynamic.DynamicType.CustomerPlugin.code:IDynamic.DynamicType.CustomerSystemPlugin.code);
                                ((CustomerDynamicDALEx)dynamic).setXwcustid(bizid);
                                ((CustomerDynamicDALEx)dynamic).setXwcontent(content);
                                ((CustomerDynamicDALEx)dynamic).setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
                                ((CustomerDynamicDALEx)dynamic).setXwsendtime(submitDateTime);
                                ((CustomerDynamicDALEx)dynamic).setXwsendname(me.getUsername());
                                ((CustomerDynamicDALEx)dynamic).setXwpluginid(pluginid);
                                ((CustomerDynamicDALEx)dynamic).setXwpluginbizid(formid);
                            }
                            // If biztype is neither business nor customer, dynamic is still null
                            // here and submitDynamic receives null.
                            json = new PluginService().submitDynamic(plugindid,pluginversionid,behavion,data, entityValue, dynamic);
                        }
                    }
                }catch (Exception e1) {
                    e1.printStackTrace();
                }
				return json;
			}

			@Override
			protected void onPostExecute(String json) {
                // handleResponse parses the reply and calls exactly one of the listener methods
                // below.
                new PluginSubmitEntity().handleResponse(json, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onSuccess(String json, ResponseEntity responseEntity) {
                        try {
                            // The reply must contain response_params with result, data and
                            // message; if a key is missing, the JSONException is only logged and
                            // the page callback receives neither success nor error.
                            JSONObject response_params = new JSONObject(json).getJSONObject("response_params");
                            boolean result = response_params.getBoolean("result");
                            Object data = response_params.get("data");
                            String message = response_params.getString("message");
                            if(result){
                                if(dynamic!=null){
                                    // Saving happens before the follow-up task starts, because
                                    // that task reloads the record by dynamicID.
                                    dynamic.save();
                                    //业务动态
                                    if(biztype==Type_Business){
                                        // On a "200" result it reloads the saved business dynamic,
                                        // broadcasts it, updates the business's live time, and
                                        // refreshes the MyBusiness list.
                                        new BusinessTask(cordova.getActivity(), 118){
                                            @Override
                                            protected void onPostExecute(String result) {
                                                if ("200".equals(result)) {
                                                    BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicID);
                                                    Intent intent = new Intent("broadcast_refresh_businessdynamic");
                                                    intent.putExtra("dynamic", dynamic);
                                                    cordova.getActivity().sendBroadcast(intent);
                                                    BusinessDALEx.get().updateOnliveTime(bizid, CommonUtil.getTime());
                                                    BusinessObserver.notifyList(cordova.getActivity(), BusinessObserver.ListType.MyBusiness);
                                                }
                                            }
                                        }.startTask(cordova.getActivity(), new Object[]{dynamicID});
                                        //客户动态
                                    }else if(biztype==Type_Customer){
                                        // Unlike the business branch, this runs whatever the task
                                        // result is, but it broadcasts only when the dynamic can
                                        // be reloaded.
                                        new CustomerTask(cordova.getActivity(), 109){
                                            @Override
                                            protected void onPostExecute(String result) {
                                                super.onPostExecute(result);
                                                CustomerDynamicDALEx dynamic = CustomerDynamicDALEx.get().queryById(dynamicID);
                                                if(dynamic!=null){
                                                    Intent intent = new Intent("broadcast_refresh_customerdynamic");
                                                    intent.putExtra("dynamic", dynamic);
                                                    cordova.getActivity().sendBroadcast(intent);
                                                    CustomerDALEx.get().updateOnliveTime(bizid, CommonUtil.getTime());
                                                    Intent intent1 = new Intent("broadcast_refresh_mycustomer");
                                                    cordova.getActivity().sendBroadcast(intent1);
                                                }
                                            }
                                        }.startTask(cordova.getActivity(), new String[]{dynamicID});
                                    }
                                }
                                // Only Integer or JSONObject data answer the callback; any other
                                // data type leaves it unanswered.
                                if(data instanceof Integer) {
                                    callbackContext.success((Integer)data);
                                } else if(data instanceof JSONObject){
                                    callbackContext.success((JSONObject)data);
                                }
                            }else{
                                int errorcode = response_params.getInt("errorcode");
                                // This error code runs SystemLogicHelper.runConfigChange instead
                                // of reporting the message, so the page gets no error callback for
                                // it.
                                if(errorcode==-25003){
                                    SystemLogicHelper helper = new SystemLogicHelper();
                                    helper.runConfigChange();
                                }else
                                    callbackContext.error(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Nothing is reported on timeout, so the page callback stays unanswered.
                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onError(String code, String error) {
                        // Errors raised by handleResponse before the payload is read reach the
                        // page as the error string.
                        callbackContext.error(error);
                    }
                });
			}

		}.execute();
    }
}
