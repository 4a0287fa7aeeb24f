/*
 * Deletes one custom-form record, identified by xworderid inside "appdata", and reduces the
 * outcome to a status string the same way the add request does: the reply goes through
 * handleResponse, whose callbacks here set response_params.
 */
package net.quarora.crm.data.entity.customizeform;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除
 */
public class CustomFormDeleteEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{

    public String response_params;

    public String request(String entityId, String xworderid) {
        String url= CrmAppContext.Api.API_CustomizeForm_Delete;
        String params=createArgs(entityId, xworderid);
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
            handleResponse(response,this);
            // A null or empty response_params maps to "200"; a message set by onError is returned
            // instead. Any exception, including a malformed session id, yields the timeout
            // literal.
            return TextUtils.isEmpty(response_params)?"200":response_params;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "请求超时";
    }

    private String createArgs(String entityId, String xworderid) {
        JSONObject job=new JSONObject();
        try {
            job.put("entityId",entityId);
            JSONObject jb=new JSONObject();
            jb.put("xworderid",xworderid);
            job.put("appdata",jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the add and update bodies, this JSON is sent without URL encoding.
        return job.toString();
    }


    @Override
    public void onError(String errorCode, String errorMsg) {
        response_params=errorMsg;
    }

    @Override
    public void onSuccess(String response_params, ResponseEntity entity) {
        CustomFormDeleteEntity result=(CustomFormDeleteEntity) entity;
        this.response_params=result.response_params;
    }

    @Override
    public void onTimeout() {
        response_params="请求超时";
    }
}
