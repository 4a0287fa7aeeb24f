/*
 * Asks the server to add members to an opportunity and, when the reply has no error_code, appends
 * the new ids to the local member list and saves the opportunity together with the given dynamic.
 * The reply is parsed into this same class only to read error_code and error_msg. request returns
 * "200" on local success and the server's error_msg on an error. On a null or empty reply it
 * returns that reply, and it returns null if posting throws.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceAddMembersEntity extends ResponseEntity {
    public String response_params;

    /**
     * members is a comma-separated list of numeric ids such as "7,9"; the dynamic's activity id
     * and content are sent as msg_key and content.
     */
    public String request(BusinessDALEx dalex,String members,BizDynamicDALEx bizdynamic){
        String url = CrmAppContext.Api.API_Business_AddMembers;
        String args = createArgs(dalex.getXwopporid(), members, bizdynamic.getXwoppor_activityid(), bizdynamic.getXwcontent());
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if(json != null && !json.equals("")) {
                BizChanceAddMembersEntity response = new Gson().fromJson(json, BizChanceAddMembersEntity.class);
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                } else {
                    //执行操作
                    int[] oldMembers = dalex.getMembers();
                    if (oldMembers == null) {
                        oldMembers = new int[0];
                    }
                    // Old ids come first, then the parsed new ones in order: old [3] and members
                    // "7,9" give [3,7,9]. A non-numeric piece throws NumberFormatException before
                    // anything is saved, and request then returns the raw reply.
                    String[] newMembers = members.split(",");
                    int[] saveMembers = new int[oldMembers.length + newMembers.length];
                    int i;
                    for (i=0; i<oldMembers.length; i++) {
                        saveMembers[i] = oldMembers[i];
                    }
                    for (i=0; i<newMembers.length; i++) {
                        saveMembers[oldMembers.length + i] = Integer.valueOf(newMembers[i]);
                    }

                    dalex.setMembers(saveMembers);
                    dalex.setXwonlive(CommonUtil.getTime());
                    // The opportunity is saved before the dynamic, and both saves happen only
                    // after the server accepted the change.
                    BusinessDALEx.get().save(dalex);
                    BizDynamicDALEx.get().save(bizdynamic);
                        json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    private String createArgs(String xwopporid, String members, String msg_key, String content) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwopporid",xwopporid);
            jb.put("members",members);
            jb.put("msg_key", msg_key);
            jb.put("content", content);
            // Fixed at 902 for this request.
            jb.put("msg_formattype",902);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
