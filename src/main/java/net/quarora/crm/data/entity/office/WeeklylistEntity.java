/*
 * Downloads the weekly entries for one year and week and saves every returned record through
 * WeeklyDALEx. request posts the two numbers built by createArgs and parses the reply with Gson.
 * On a reply without error_code, it passes response_params to dealResponse and returns "200".
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklylistEntity extends ResponseEntity {


    public WeeklyDALEx[] response_params;

    public String request(int xwyear,int xwweek) {

        String url = CrmAppContext.Api.API_Office_WeeklyList;
        String args = createArgs(xwyear, xwweek);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String session = CrmAppContext.getInstance().getLastSession();

            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(session), account, "");
            if(json!=null&&!json.equals("")){
                WeeklylistEntity responseEntity=new Gson().fromJson(json,WeeklylistEntity.class);
                // With an error code, the raw reply is returned unchanged and nothing is saved,
                // unlike the update call, which returns error_msg.
                if(TextUtils.isEmpty(responseEntity.error_code)){
                    dealResponse(responseEntity.response_params);
                    json="200";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String createArgs(int xwyear,int xwweek) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwyear",xwyear);
            jb.put("xwweek", xwweek);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    /**
     * Hands the whole array to save in one call; no filtering or null check happens here.
     */
    public void dealResponse(WeeklyDALEx[] response_params) {
        WeeklyDALEx.get().save(response_params);
    }
}
