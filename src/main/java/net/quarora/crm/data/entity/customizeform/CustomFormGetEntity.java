/*
 * Fetches one custom-form record by posting entityId with the given args under "queryData", and
 * returns the raw reply text, or null when anything throws.
 */
package net.quarora.crm.data.entity.customizeform;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取自定义表单一条信息
 */
public class CustomFormGetEntity extends ResponseEntity {

    public String response_params;

    public String request(String entityId, Map<String,Object> args) {
        String url= CrmAppContext.Api.API_CustomizeForm_Allocateview;
        String response = null;
        try {
            String userid=CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // createArgs runs inside the try here, so a null args map makes request return null
            // instead of throwing to the caller.
            String params=createArgs(entityId,args);
            response = HttpUtil.interactPostWithServer(url, params, UUID.fromString(sessionid), userid, "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    private String createArgs(String entityId, Map<String,Object> args) {
        JSONObject job=new JSONObject();
        try {
            job.put("entityId",entityId);
            JSONObject jb=new JSONObject();
            for(Map.Entry<String,Object> entry:args.entrySet()){
                // In org.json, putting a null value removes the key, so null map entries are left
                // out of queryData.
                jb.put(entry.getKey(),entry.getValue());
            }
            job.put("queryData",jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }
}
