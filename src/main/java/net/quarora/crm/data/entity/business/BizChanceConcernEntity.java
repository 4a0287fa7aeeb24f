/*
 * Adds the current user as a member of an opportunity on the server. On a reply with no error_code
 * it updates the local opportunity by adding that user, setting the care flag and stamping
 * xwonlive, then saves it with the dynamic. It follows the same steps as
 * BizChanceCancelConcernEntity, but against the add-members endpoint. request returns "200", the
 * server's error_msg, the raw reply, or null if posting fails.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceConcernEntity extends ResponseEntity {
    public String response_params;

    public String request(BusinessDALEx dalex,BizDynamicDALEx dynamic){
        String url = CrmAppContext.Api.API_Business_AddMembers;
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        // The user's own number goes into the members key, the same key that
        // BizChanceAddMembersEntity fills with a comma list.
        String args = createArgs(dalex.getXwopporid(), me.getUsernumber(), dynamic.getXwoppor_activityid(), dynamic.getXwcontent());
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if(json != null && !json.equals("")) {
                BizChanceConcernEntity response = new Gson().fromJson(json, BizChanceConcernEntity.class);
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                } else {
                    //执行操作
                    if(dalex.getMembers()!=null) {
                        int []saveMembers = CommonUtil.intArrayAdd(dalex.getMembers(), Integer.valueOf(me.getUsernumber()));
                        dalex.setMembers(saveMembers);
                    }
                    // The care flag is set to 1 even when the member list was null.
                    dalex.setIscare(1);
                    dalex.setXwonlive(CommonUtil.getTime());
                    BusinessDALEx.get().save(dalex);
                    BizDynamicDALEx.get().save(dynamic);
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
            // Fixed at 903 here, while BizChanceAddMembersEntity sends 902 to the same endpoint.
            jb.put("msg_formattype",903);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
