/*
 * Reassigns a batch of business opportunities to a new manager. createArgs sends their ids, their
 * old manager names and one fresh message key per opportunity, using the last account's session.
 * The reply is read in a fixed order. If it has an error code, the error message is returned. If
 * it has a non-empty response_params, that text is returned. Otherwise a local system dynamic is
 * saved for each opportunity, a detail refresh is requested for it, and "200" is returned.
 */
package net.quarora.crm.data.entity.business;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceTransferEntity extends ResponseEntity {

    /**
     * Filled only on the instance Gson builds from the reply. A non-empty value is returned to the
     * caller in place of "200".
     */
    public String response_params;

    /**
     * Returns null if the post throws. Returns the raw reply if it is null or empty, or if parsing
     * or the success loop throws.
     */
    public String request(List<BusinessDALEx> business, ContactDALEx newManager) {
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        // The keys are index-aligned with business. msg_keys.get(i) in the success loop is the
        // same key that createArgs sent for business.get(i), in the same position of the comma
        // list.
        List<String> msg_keys = new ArrayList<String>();
        for(int i = 0; i < business.size(); i++) {
            msg_keys.add(UUID.randomUUID().toString());
        }
        String url = CrmAppContext.Api.API_Business_Transfer;
        String args = createArgs(business, newManager, msg_keys);
        String json = null;

        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // UUID.fromString throws IllegalArgumentException if the stored session is not in UUID
            // form; the catch then leaves json null.
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            if(json != null && !json.equals("")) {
                BizChanceTransferEntity response = new Gson().fromJson(json, BizChanceTransferEntity.class);
                // The error code is checked before response_params, so an error reply never
                // reaches the local writes.
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                }
                else if (!TextUtils.isEmpty(response.response_params)) {
                    json = response.response_params;
                }
                else {
                    for(int i = 0; i < business.size(); i++) {
                        String id = business.get(i).getXwopporid();
                        // The old manager name is read from the business object as passed in; the
                        // objects are not updated here. createArgs sent this same name as
                        // oldmanagername.
                        String content = String.format("商机负责人由 %s 变更为 %s ", business.get(i).getXwmanagername(), newManager.getUsername());
                        BizDynamicDALEx dynamic = BizDynamicDALEx.get();
                        // Reusing the key sent to the server ties the local dynamic to the
                        // server-side message for this opportunity.
                        dynamic.setXwoppor_activityid(msg_keys.get(i));
                        dynamic.setXwcontent(content);
                        dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
                        dynamic.setXwsendername(me.getUsername());
                        dynamic.setXwopporid(id);
                        dynamic.setXwdynamictype(IDynamic.DynamicType.System_Tranform.code);
                        dynamic.setXwsendtime(CommonUtil.getTime());
                        BizDynamicDALEx.get().save(dynamic);

                        // Asks for this opportunity's details to be fetched again, so the local
                        // copy can pick up the new manager.
                        ServiceFactory.BusinessService.bizChanceInfo(id);
                    }
                    // "200" is the success marker; BizDeleteOpporContactEntity uses the same one.
                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 组织参数
     */
    private String createArgs(List<BusinessDALEx> list, ContactDALEx newManager, List<String> msg_keys) {
        // The three lists are joined with commas in list order. For example, opportunities A and B
        // with old managers X and Y give opporids "A,B" and oldmanagername "X,Y", plus two keys in
        // matching order. A JSONException stops the build but still returns the keys put so far.
        JSONObject jb = new JSONObject();
        try {
            List<String> opporids = new ArrayList<String>();
            List<String> oldmanagername = new ArrayList<String>();
            for (BusinessDALEx business : list) {
                opporids.add(business.getXwopporid());
                oldmanagername.add(business.getXwmanagername());
            }
            jb.put("opporids", TextUtils.join(",", opporids));
            jb.put("manager", newManager.getUsernumber());
            jb.put("managername", newManager.getUsername());
            jb.put("oldmanagername", TextUtils.join(",", oldmanagername));
            jb.put("msg_keys", TextUtils.join(",", msg_keys));
            jb.put("content", "");
            jb.put("msg_formattype", 907);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
