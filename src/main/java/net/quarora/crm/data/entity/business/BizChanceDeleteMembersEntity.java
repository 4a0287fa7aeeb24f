/*
 * Asks the server to remove one member from an opportunity. When the reply has no error_code, it
 * drops every occurrence of that id from the local list, stamps xwonlive, and saves the
 * opportunity and the dynamic. request returns "200" on local success and the server's error_msg
 * on an error. Otherwise it returns the raw reply, or null if posting fails.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceDeleteMembersEntity extends ResponseEntity {
    public String response_params;

    /**
     * member is a single id in string form and is compared with each local id's decimal text, so
     * "7" matches 7 but "07" matches nothing.
     */
    public String request(BusinessDALEx dalex, String member,BizDynamicDALEx bizdynamic){
        String url = CrmAppContext.Api.API_Business_DeleteMembers;
        String args = createArgs(dalex.getXwopporid(), member, bizdynamic.getXwoppor_activityid(), bizdynamic.getXwcontent());
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
            if(json != null && !json.equals("")) {
                BizChanceDeleteMembersEntity response = new Gson().fromJson(json, BizChanceDeleteMembersEntity.class);
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                } else {
                    //执行操作
                    int[] oldMembers = dalex.getMembers();
                    if (oldMembers == null) {
                        oldMembers = new int[0];
                    }
                    List<Integer> saveMembers = new ArrayList<Integer>();
                    // A null local member list is treated as empty, so local state is still saved
                    // after the server accepted the removal.
                    for (int id : oldMembers) {
                        // Every match is skipped, not only the first: [3,7,5,7] with member "7"
                        // becomes [3,5]. An id that is absent leaves the list unchanged, and the
                        // list is still saved.
                        if (!member.equals(String.valueOf(id))) {
                            saveMembers.add(id);
                        }
                    }
                    // Copies the kept ids back into a plain int array, the type setMembers takes.
                    int[] sm = new int[saveMembers.size()];
                    for (int i=0; i<saveMembers.size(); i++) {
                        sm[i] = saveMembers.get(i);
                    }
                    dalex.setMembers(sm);
                    dalex.setXwonlive(CommonUtil.getTime());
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

    private String createArgs(String xwopporid, String member, String msg_key, String content) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwopporid",xwopporid);
            jb.put("member",member);
            jb.put("msg_key", msg_key);
            jb.put("content", content);
            // Fixed at 904; BizChanceCancelConcernEntity posts to the same endpoint with 905.
            jb.put("msg_formattype",904);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
