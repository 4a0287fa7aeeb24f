/*
 * Sends an edit of an existing daily report and saves the edited record locally once the server
 * accepts it. createArgs sends the report id, the new content, the reviewer and cc number strings,
 * and a fresh random msg_key on every call. request returns error_msg when error_code is set, and
 * the server's response_params text when that text is present. Otherwise it saves locally and
 * returns "200". An empty reply or an exception leaves the raw text or null.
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

public class DailyUpdateEntity extends ResponseEntity {

    String response_params;

    public String request(DailyDALEx dalex) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_UpdateDaily;
        String args = createArgs(dalex);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                DailyUpdateEntity model = gson.fromJson(result, DailyUpdateEntity.class);
                if (!TextUtils.isEmpty(model.error_code)) {
                    result = model.error_msg;
                } else {
                    // A non-empty response_params is returned to the caller and skips the local
                    // save, so the stored report keeps its old content.
                    if (!TextUtils.isEmpty(model.response_params)) {
                        result = model.response_params;
                    } else {
                        DailyDALEx.get().save(dalex);
                        result = "200";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(DailyDALEx dalex) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwdailyid", dalex.getXwdailyid());
            jb.put("xwcontent", dalex.getXwcontent());
            // The reviewer and cc numbers go out under the field names receivenumbers and
            // ccnumbers.
            jb.put("receivenumbers", dalex.getReviewersnum());
            jb.put("ccnumbers", dalex.getCcsnum());
            jb.put("msg_key", UUID.randomUUID().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
