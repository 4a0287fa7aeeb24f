/*
 * Requests a safe code for a mobile number by posting {"mobileno": ...} with no session and an
 * empty account. The reply is parsed only to check error_code, giving "200" when it is empty and
 * error_msg otherwise.
 */
package net.quarora.crm.data.entity.quickexperience;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetsafecodeEntity extends ResponseEntity {

    public String request(String mobileno){
        String api = CrmAppContext.Api.API_Quickexperience_Getsafecode;
        String args = createArgs(mobileno);
        String result = null;
        try {
            // An exception thrown here skips the assignment below, and the catch lets the method
            // return null.
            String json = HttpUtil.interactPostWithServer(api, args, null, "" , "");
            System.out.println(json);
            // the raw response is returned when it is empty or cannot be parsed
            result = json;
            if(json!=null&&!json.equals("")){
                GetsafecodeEntity responseEntity = new Gson().fromJson(json, GetsafecodeEntity.class);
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
            // Android's JSONObject removes a key that is put with null, so a null number sends an
            // empty object instead of an explicit null.
            jb.put("mobileno", mobileno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
