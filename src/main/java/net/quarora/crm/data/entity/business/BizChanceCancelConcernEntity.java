/*
 * Removes the current user from an opportunity's members on the server and, on a reply with no
 * error_code, removes them locally as well, clears the care flag and saves the opportunity and the
 * dynamic. The user's number is looked up from the last account before the try, so a failed lookup
 * reaches the caller. request returns "200" on local success and the server's error_msg on an
 * error. Otherwise it returns the raw reply, or null if posting fails.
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

public class BizChanceCancelConcernEntity extends ResponseEntity {
    public String response_params;

    public String request(BusinessDALEx business, BizDynamicDALEx bizdynamic){
        // Same endpoint as BizChanceDeleteMembersEntity, here with the current user as the single
        // member.
        String url = CrmAppContext.Api.API_Business_DeleteMembers;
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        String args = createArgs(business.getXwopporid(), me.getUsernumber(), bizdynamic.getXwoppor_activityid(), bizdynamic.getXwcontent());
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if(json != null && !json.equals("")) {
                BizChanceCancelConcernEntity response = new Gson().fromJson(json, BizChanceCancelConcernEntity.class);
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                } else {
                    //执行操作
                    int[] members = business.getMembers();
                    // A null local list is left null; otherwise CommonUtil.intArrayReduce receives
                    // it together with the last account parsed as an int.
                    if(members != null) {
                        business.setMembers(CommonUtil.intArrayReduce(members, Integer.valueOf(CrmAppContext.getInstance().getLastAccount())));
                    }
                    // The care flag is cleared whether or not a member list existed.
                    business.setIscare(0);
                    BusinessDALEx.get().save(business);
                    BizDynamicDALEx.get().save(bizdynamic);
                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }



    private String createArgs(String xwopporid, String member, String msg_key, String content) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwopporid",xwopporid);
            jb.put("member",member);
            jb.put("msg_key", msg_key);
            jb.put("content", content);
            // Fixed at 905, which separates this request from the plain member removal that sends
            // 904 to the same endpoint.
            jb.put("msg_formattype",905);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
