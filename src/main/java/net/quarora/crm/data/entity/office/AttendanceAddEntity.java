/*
 * Sends one attendance record to the server, uploading its photo first when the record has a local
 * file id but no image URL yet. request calls submitPhoto, which uploads through FileService,
 * reloads the file row to read its URL and saves that URL on the record. request then builds the
 * JSON body in createArgs and posts it with the last account and session. On a reply with no error
 * and no response_params text, the record's submitstatus is set to 2, the record is saved, and the
 * string "200" is returned.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceAddEntity extends ResponseEntity {

    /**
     * Free text that the server may put in an otherwise error-free reply. request returns it to
     * the caller in place of "200" and skips the local status update.
     */
    String response_params;

    public String request(AttendanceDALEx dalex) {
        String result;
        // The photo goes up first so that the image URL saved on the record is the one sent in the
        // request; a record without a photo (a voice check-in) is sent as it is.
        if (TextUtils.isEmpty(dalex.getXwimage()) && !TextUtils.isEmpty(dalex.getFileid())) {
            result = submitPhoto(dalex);
            // Any upload failure stops here, so no photo's attendance request is sent without its
            // image URL.
            if (!"200".equals(result)) {
                return result;
            }
        }
        String url = CrmAppContext.Api.API_Office_Attendance;
        String args = createArgs(dalex);
        // Reset so that the upload's "200" is never returned as the attendance result when the
        // post throws before assigning a new value.
        result = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // An invalid or missing session string makes UUID.fromString throw before anything is
            // sent, and the catch below then returns null.
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            System.out.println(result);
            // A null or empty reply skips parsing and is returned as it is.
            if (result != null && !result.equals("")) {
                Gson gson = new Gson();
                AttendanceAddEntity model = gson.fromJson(result, AttendanceAddEntity.class);
                // Success requires both error_msg and error_code to be empty; an error code alone
                // still returns error_msg, which may itself be empty.
                if (TextUtils.isEmpty(model.error_msg) && TextUtils.isEmpty(model.error_code)) {
                    if (!TextUtils.isEmpty(model.response_params)) {
                        result = model.response_params;
                    } else {
                        // Status 2 is written only on this path, after a clean reply that carries
                        // no response_params text.
                        dalex.setSubmitstatus(2);
                        AttendanceDALEx.get().save(dalex);
                        result = "200";
                    }
                } else {
                    result = model.error_msg;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(AttendanceDALEx dalex) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwattendanceid", dalex.getXwattendanceid());
            jb.put("xwimage", dalex.getXwimage());
            jb.put("xwaddress", dalex.getXwaddress());
            jb.put("xwgps", dalex.getXwgps());
            jb.put("xwattendtime", dalex.getXwattendtime());
            jb.put("xwattendtype", dalex.getXwattendtype());
            jb.put("xwremark", dalex.getXwremark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    private String submitPhoto(AttendanceDALEx dalex) {
        String result;
        // Finds the file row from the attendance record's fileid, then uploads using that row's
        // own fileid.
        FileDALEx fdalex = FileDALEx.get().queryById(dalex.getFileid());
        FileService entitiy = new FileService();
        result = entitiy.uploadFile(fdalex.getFileid());
        // Any code other than "200" is replaced by a fixed failure message, which request returns
        // without sending the attendance.
        if (!"200".equals(result)) {
            result = "上传图片失败";
        } else {
            // Queried again after a "200" upload so that the URL comes from the row as stored now,
            // not from the copy loaded before the upload.
            FileDALEx fdalexnew = FileDALEx.get().queryById(fdalex.getFileid());
            dalex.setXwimage(fdalexnew.getUrl());
            AttendanceDALEx.get().save(dalex);
            result = "200";
        }
        return result;
    }

}
