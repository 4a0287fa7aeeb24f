/*
 * Changes the signed-in user's password on the server and, on success, mirrors the new password
 * into local storage. request posts the old and new passwords built by createArgs, parses the
 * reply with Gson into this same type, and reduces it to a status string: error_msg when
 * error_code is non-empty, "200" after the local update, or the unparsed reply, possibly null or
 * empty, when the reply is empty or a later step throws.
 */
package net.quarora.crm.data.entity.user;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserPasswordEntity extends ResponseEntity {
    public String request(String oldpassword, String newpassword) {
        String url = CrmAppContext.Api.API_ChangeUserPassword;
        String args = createArgs(oldpassword, newpassword);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance()
                    .getLastAccount();
            String lastSessionid = CrmAppContext.getInstance()
                    .getLastSession();
            json = HttpUtil.interactPostWithServer(url, args,
                    UUID.fromString(lastSessionid), lastAccount, "");
            if (json != null && !json.equals("")) {
                ChangeUserPasswordEntity response = new Gson().fromJson(
                        json, ChangeUserPasswordEntity.class);
                // Any non-empty error_code counts as failure whatever its value, and the local
                // user record is then left unchanged.
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                } else {
                    // 修改本地用户
                    UserDALEx me = UserDALEx.get().getUserByUsernumber(CrmAppContext.getInstance().getLastAccount());
                    // The stored user found by the last account takes the new password and is
                    // saved, so the local copy matches the server.
                    me.setPassword(newpassword);
                    UserDALEx.get().save(me);

                    String oldPsw = CrmAppContext.getInstance().getLastPassword();
                    // The remembered password is replaced only if one was stored; when none was
                    // remembered, none is written now.
                    if(!TextUtils.isEmpty(oldPsw)){
                        // 重新记住密码
                        CrmAppContext.getInstance().writePreferences(
                                CrmAppContext.Preference.LastPassword, newpassword);
                    }

                    // The literal "200" replaces the reply so success can be told apart from the
                    // error_msg text returned in the other branch.
                    json = "200";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String oldpassword, String newpassword) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("oldpassword", oldpassword);
            jb.put("newpassword", newpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
