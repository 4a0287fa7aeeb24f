/*
 * Fetches daily reports changed since a given update time and saves them locally. request posts
 * xwupdatetime and passes any non-empty reply to dealResponse. dealResponse is public and works on
 * any reply text of the same shape. The result is "200" when error_code is empty and the reply
 * text unchanged otherwise.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DailylistEntity extends ResponseEntity {

    DailyDALEx response_params[];

    public String request(String xwupdatetime) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_DailyList;
        String args = createArgs(xwupdatetime);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
            if (result != null && !result.equals("")) {
                result = dealResponse(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(String xwupdatetime) {
        JSONObject jb = new JSONObject();
        try {
            // The time string is sent exactly as the caller gives it.
            jb.put("xwupdatetime", xwupdatetime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    /**
     * Parses the reply, saves its report array when error_code is empty, and returns "200". With
     * an error code the original text comes back, so any result other than "200" means failure.
     */
    public String dealResponse(String result) {
        Gson gson = new Gson();
        DailylistEntity model = gson.fromJson(result, DailylistEntity.class);
        if (TextUtils.isEmpty(model.error_code)) {
            DailyDALEx.get().save(model.response_params);
            result = "200";
        }
        return result;
    }

}
