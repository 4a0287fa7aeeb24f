/*
 * Sends one new custom-form record to the add endpoint and reduces the outcome to one status
 * string. request builds the body with createArgs, posts it with the current account and session,
 * and hands the reply to handleResponse with this object as listener. The callbacks below are the
 * only code here that write response_params, which request then reads.
 */
package net.quarora.crm.data.entity.customizeform;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加
 */
public class CustomFormAddEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public String response_params;

    public String request(String entityId, Map<String, Object> args) {
        String url= CrmAppContext.Api.API_CustomizeForm_Add;
        String params=createArgs(entityId,args);
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // UUID.fromString throws on a null or malformed session id, and the catch below turns
            // that into the timeout literal without any network call.
            String response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
            handleResponse(response,this);
            // A null or empty response_params becomes "200"; other text, such as a message stored
            // by onError, is returned as is.
            return TextUtils.isEmpty(response_params)?"200":response_params;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "请求超时";
    }

    /**
     * A null args map throws NullPointerException here, and it escapes request because createArgs
     * runs outside that method's try.
     */
    private String createArgs(String entityId, Map<String, Object> args) {
        JSONObject job=new JSONObject();
        try {
            job.put("entityId",entityId);
            JSONObject jb=new JSONObject();
            for(Map.Entry<String,Object> entry:args.entrySet()){
                jb.put(entry.getKey(),entry.getValue());
            }
            job.put("appdata",jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String encodeUrl="";
        try {
            encodeUrl= URLEncoder.encode(job.toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodeUrl=job.toString();
            e.printStackTrace();
        }
        return encodeUrl;
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        response_params=errorMsg;
    }

    @Override
    public void onSuccess(String response_params, ResponseEntity entity) {
        CustomFormAddEntity result=(CustomFormAddEntity) entity;
        this.response_params=result.response_params;
    }

    @Override
    public void onTimeout() {
        response_params="请求超时";
    }
}
