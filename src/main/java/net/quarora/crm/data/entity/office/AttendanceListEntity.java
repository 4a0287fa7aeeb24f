/*
 * Downloads the attendance records for a month selector and stores each one locally. request posts
 * the monthtype that createArgs builds and parses the reply into AttendanceDALEx objects. For any
 * record already cached under the same id, it carries over the local submitstatus and fileid
 * before saving, so the saved row keeps the local upload state. It returns error_msg on an error
 * code, "200" once a reply is processed, and the raw text or null when the post yields nothing or
 * throws.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListEntity extends ResponseEntity {

    AttendanceDALEx[] response_params;

    public String request(int monthtype) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_AttendanceList;
        String args = createArgs(monthtype);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                AttendanceListEntity model = gson.fromJson(result, AttendanceListEntity.class);
                // A non-empty error_code returns error_msg before any record is saved.
                if (!TextUtils.isEmpty(model.error_code)) {
                    return model.error_msg;
                }
                // A null or empty list is still treated as success and gives "200".
                if (model.response_params != null && model.response_params.length != 0) {
                    for (AttendanceDALEx attend : model.response_params) {
                        // Records are matched by xwattendanceid; for example, a cached record with
                        // submitstatus 2 and a fileid keeps both after the refresh, whatever the
                        // server sent.
                        AttendanceDALEx cache = AttendanceDALEx.get().queryById(attend.getXwattendanceid());
                        if (cache != null) {
                            attend.setSubmitstatus(cache.getSubmitstatus());
                            attend.setFileid(cache.getFileid());
                        }
                        AttendanceDALEx.get().save(attend);
                    }
                }
                result = "200";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(int monthtype) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("monthtype", monthtype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
