/*
 * Submits a free-trial enterprise account application and reduces the server's reply to one status
 * string. createArgs copies the applicant's fields from a FreeTrialDALEx into a JSON body. request
 * posts that body with no session and empty account strings, then parses the reply into this class
 * with Gson. An empty error_code gives the sentinel "200"; otherwise the server's error_msg is
 * returned.
 */
package net.quarora.crm.data.entity.quickexperience;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FreeTrialDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplayEnterpriseAccountEntity extends ResponseEntity {

    public String request(FreeTrialDALEx quickExperienceDALEx){
        String api = CrmAppContext.Api.API_Quickexperience_ApplayEnterpriseAccount;
        String args = createArgs(quickExperienceDALEx);
        String result = null;
        try {
            // If this call throws, result has not been assigned yet, so the method returns null.
            String json = HttpUtil.interactPostWithServer(api, args, null, "" , "");
            System.out.println(json);
            // the raw response is returned when it is empty or cannot be parsed
            result = json;
            if(json!=null&&!json.equals("")){
                ApplayEnterpriseAccountEntity responseEntity = new Gson().fromJson(json, ApplayEnterpriseAccountEntity.class);
                // error_code is read as text, so a null or an empty code both count as success.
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

    private String createArgs(FreeTrialDALEx quickExperienceDALEx) {
        JSONObject jb = new JSONObject();
        try {
            // Android's JSONObject removes a key when put is given null, so any getter that
            // returns null leaves that field out of the body.
            jb.put("username", quickExperienceDALEx.getUsername());
            jb.put("mobile",quickExperienceDALEx.getMobile());
            jb.put("email", quickExperienceDALEx.getEmail());
            jb.put("fullname", quickExperienceDALEx.getFullname());
            jb.put("enterprisescope",quickExperienceDALEx.getEnterprisescope());
            jb.put("industry", quickExperienceDALEx.getIndustry());
            jb.put("safecode", quickExperienceDALEx.getSafecode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
