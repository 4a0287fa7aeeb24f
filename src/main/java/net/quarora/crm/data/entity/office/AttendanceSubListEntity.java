/*
 * Requests one page of attendance rows for a user and a month selector, and returns the server's
 * raw reply text without parsing it. createArgs always sends viewtype 1 and pagesize 20 and passes
 * monthtype, username and rownum through as given. The response_params list has the shape of the
 * reply, but request does not fill it.
 */
package net.quarora.crm.data.entity.office;

import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.AttendanceSubDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceSubListEntity extends ResponseEntity {

    public List<AttendanceSubDALEx> response_params;

    public String request(int monthtype, String username, int rownum) {
        String result = null;
        String url = CrmAppContext.Api.API_Office_AttendanceList_Sub;
        String args = createArgs(monthtype, username, rownum);
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // Any exception, including a session string that is not a UUID, is printed, and null
            // is returned.
            result = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(int monthtype, String username, int rownum) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("monthtype", monthtype);
            jb.put("username", username);
            jb.put("viewtype", 1);
            jb.put("rownum", rownum);
            jb.put("pagesize", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
