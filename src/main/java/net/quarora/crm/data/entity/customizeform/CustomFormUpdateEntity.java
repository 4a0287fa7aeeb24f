/*
 * Saves changes to a custom-form record and returns a status string. request URL-encodes a body
 * with entityId and the changed fields under "appdata", posts it with the current account and
 * session, and runs the reply through handleResponse with this object as listener. Unlike the add
 * request, the empty-to-"200" mapping happens in onSuccess, and request returns response_params
 * directly.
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
 * 更新
 */
public class CustomFormUpdateEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

    public String response_params;

    public String request(String entityId, Map<String, Object> args) {
        String url= CrmAppContext.Api.API_CustomizeForm_Update;
        String params=createArgs(entityId,args);
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            String json = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
            handleResponse(json,this);
            // If no callback writes response_params, this returns its earlier value, which is null
            // on a fresh instance.
            response=response_params;
        }catch (Exception e){
            e.printStackTrace();
            // Also reached when the session id is null or not a UUID, since UUID.fromString throws
            // before any post.
            response="请求超时";
        }
        return response;
    }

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
            // Every Java runtime must support UTF-8, so the fallback below that sends raw JSON is
            // not expected to run.
            encodeUrl=URLEncoder.encode(job.toString(),"UTF-8");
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
        CustomFormUpdateEntity result=(CustomFormUpdateEntity) entity;
        if(TextUtils.isEmpty(result.response_params)){
            this.response_params="200";
        }else{
            this.response_params=result.response_params;
        }
    }

    @Override
    public void onTimeout() {
        response_params="请求超时 ";
    }
}
