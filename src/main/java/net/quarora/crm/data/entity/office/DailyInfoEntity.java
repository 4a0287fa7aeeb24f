/*
 * Fetches full daily reports for the given ids and stores the returned array twice: once through
 * DailyDALEx and once through DailyIndexDALEx. The ids are sent as a single string field,
 * xwdailyids, formatted exactly as the caller passes them. On an error-free reply the method
 * returns "200". On an error code it returns the raw reply text, and it returns null if the post
 * throws before returning.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.DailyIndexDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyInfoEntity extends ResponseEntity {

    DailyDALEx[] response_params;

    public String request(String xwdailyids) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_DailyInfo;
        String args = createArgs(xwdailyids);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                DailyInfoEntity model = gson.fromJson(result, DailyInfoEntity.class);
                // An error code does not replace result with error_msg here, unlike the comment
                // requests, so the caller receives the whole reply text.
                if (TextUtils.isEmpty(model.error_code)) {
                    // Both saves take the same parsed array, the main report store first and then
                    // the index.
                    DailyDALEx.get().save(model.response_params);
                    DailyIndexDALEx.get().save(model.response_params);
                    result = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(String xwdailyids) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwdailyids", xwdailyids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
