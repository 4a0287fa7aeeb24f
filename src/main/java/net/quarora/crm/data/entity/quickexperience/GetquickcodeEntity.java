/*
 * Asks the server for a quick code for a mobile number. createArgs wraps the number as a one-key
 * JSON body, and request posts it without a session or account. The reply becomes "200" when
 * error_code is empty, and error_msg otherwise.
 */
package net.quarora.crm.data.entity.quickexperience;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetquickcodeEntity extends ResponseEntity {

    public String request(String mobileno){
        String api = CrmAppContext.Api.API_Quickexperience_Getquickcode;
        String args = createArgs(mobileno);
        String result = null;
        try {
            // If the post throws, result is still null, so a caller must handle null as well as
            // "200", an error text or the raw reply.
            String json = HttpUtil.interactPostWithServer(api, args, null, "" , "");
            System.out.println(json);
            // the raw response is returned when it is empty or cannot be parsed
            result = json;
            if(json!=null&&!json.equals("")){
                GetquickcodeEntity responseEntity = new Gson().fromJson(json, GetquickcodeEntity.class);
                if(TextUtils.isEmpty(responseEntity.error_code)) {
                    result = "200";
                }else{
                    result = responseEntity.error_msg;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(String mobileno) {
        JSONObject jb = new JSONObject();
        try {
            // A null mobileno leaves the body as {}, because Android's JSONObject drops a key that
            // is put with null.
            jb.put("mobileno", mobileno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
