/*
 * Sends one edited weekly plan or summary to the server. When the server accepts it without
 * returning data, the plan is stored locally and its reviewer and cc fields are copied onto that
 * week's summary record. request builds the JSON body with createArgs and posts it under the last
 * account and session. It then maps the reply to one string: "200", the server's error message,
 * its response_params text, the raw reply, or null.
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

public class WeeklyUpdateEntity  extends ResponseEntity {

    String response_params;

    /**
     * Returns null when the reply is null or empty, or when anything throws before the post
     * returns. If parsing throws after that, the raw reply is returned. A caller can only
     * recognise success by the exact string "200".
     */
    public String request(WeeklyDALEx plandalex){
        String url = CrmAppContext.Api.API_Office_UpdateWeekly;
        String args=createArgs(plandalex);
        String json=null;
        try {
            String username = CrmAppContext.getInstance().getLastAccount();
            String sessionId= CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionId), username, "");
            System.out.println(json);
            if(json!=null&&!json.equals("")){
                WeeklyUpdateEntity responseEntity=new Gson().fromJson(json,WeeklyUpdateEntity.class);

                if(!TextUtils.isEmpty(responseEntity.error_code)){
                    json = responseEntity.error_msg;
                }else{
                    // An empty response_params counts as acceptance. Any text there is handed back
                    // to the caller and nothing is saved.
                    if(TextUtils.isEmpty(responseEntity.response_params)){
                        WeeklyDALEx.get().save(plandalex);
                        // Copy the reviewers and cc recipients onto the week's summary record
                        WeeklyDALEx dalex = WeeklyDALEx.get().querySummary(plandalex.getXwweekdiviedid());
                        // If there is no summary row for this week division, the summary is left
                        // untouched while the plan is still saved.
                        if(dalex!=null){
                            dalex.setCcsname(plandalex.getCcsname());
                            dalex.setCcsnum(plandalex.getCcsnum());
                            dalex.setReviewersname(plandalex.getReviewersname());
                            dalex.setReviewersnum(plandalex.getReviewersnum());
                            WeeklyDALEx.get().save(dalex);
                        }
                        json = "200";
                    }else{
                        json = responseEntity.response_params;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null or empty plan id and null cc numbers become empty strings. msg_key is a fresh random
     * UUID on each call, so a repeated call never sends the same key.
     */
    private String createArgs(WeeklyDALEx plandalex){
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwweeklyplanid",TextUtils.isEmpty(plandalex.getXwweeklyplanid())?"":plandalex.getXwweeklyplanid());
            jb.put("xwweeklyid", plandalex.getXwweeklyid());
            jb.put("xwdescript", plandalex.getXwdescript());
            jb.put("xwweektype", plandalex.getXwweektype());
            jb.put("receivenumbers", plandalex.getReviewersnum());
            jb.put("cc_numbers", plandalex.getCcsnum() == null? "" : plandalex.getCcsnum());
            jb.put("msg_key",UUID.randomUUID().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
