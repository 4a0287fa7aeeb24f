/*
 * Posts a comment on a daily report and, once the server accepts it, saves the comment locally.
 * request first looks up the contact for the last account and sends that contact's username as
 * content, along with a fresh random msg_key and the current time from CommonUtil. createArgs
 * marks the post as commenttype 0. The result is "200" on an error-free reply, error_msg
 * otherwise, and null when no contact is found or the post throws before returning.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyCommentEntity extends ResponseEntity {

    String response_params;

    public String request(OfficeCommentDALEx dalex) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_DailyComment;
        // A new random key is made on every call, so sending the same comment again goes out with
        // a different msg_key.
        String msg_key = UUID.randomUUID().toString();
        // Returns before the request is sent if no contact matches the last account.
        ContactDALEx contactDALEx = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        if (contactDALEx == null) {
            return result;
        }
        String content = contactDALEx.getUsername();
        String args = createArgs(dalex, msg_key, content);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                DailyCommentEntity model = gson.fromJson(result, DailyCommentEntity.class);
                // Success is judged by error_code alone; error_msg is returned only when a code is
                // present.
                if (TextUtils.isEmpty(model.error_code)) {
                    // The comment is saved as the caller built it; nothing from the reply is
                    // copied into it.
                    OfficeCommentDALEx.get().save(dalex);
                    result = "200";
                } else {
                    result = model.error_msg;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(OfficeCommentDALEx dalex, String msg_key, String content) {
        JSONObject jb = new JSONObject();
        try {
            // The report id is read from the comment's xwdynamicid field and sent as xwdailyid.
            jb.put("xwdailyid", dalex.getXwdynamicid());
            jb.put("xwcommentid", dalex.getXwcommentid());
            // The timestamp is taken when the body is built, not read from the comment record.
            jb.put("xwcommenttime", CommonUtil.getTime());
            jb.put("xwcontent", dalex.getXwcontent());
            // Type 0 separates this post from DailyReadOverEntity, which uses the same endpoint
            // with type 1.
            jb.put("commenttype", 0);
            jb.put("msg_key", msg_key);
            jb.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
