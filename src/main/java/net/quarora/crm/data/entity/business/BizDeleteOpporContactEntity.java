/*
 * Removes contacts from an opportunity. The opportunity id and a comma list of contact ids are
 * posted to the set-contact endpoint with opttype 0. If the reply has no error code, the matching
 * local relations are deleted and the stored contact count is lowered. The method returns
 * error_msg on an error reply and "200" on success. It returns the raw reply if that is null or
 * empty or a later step throws, and null if the post throws.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizContactRelationDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizDeleteOpporContactEntity extends ResponseEntity {

    public String request(String xwopporid, String xwcontactids) {
        String url = CrmAppContext.Api.API_Business_SetOpporContact;
        String args = createArgs(xwopporid, xwcontactids);
        String json = null;

        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
            if (json != null && !json.equals("")) {
                BizDeleteOpporContactEntity response = new Gson().fromJson(json, BizDeleteOpporContactEntity.class);
                // A present, non-empty error code wins; local data is then left untouched.
                if (response.error_code != null && !response.error_code.equals("")) {
                    json = response.error_msg;
                } else {
                    // The ids are split the same way they were sent. "7,8,9" gives three ids,
                    // while an empty string still gives one empty id.
                    String[] contactids = xwcontactids.split(",");
                    BizContactRelationDALEx.get().deleteRelations(xwopporid, contactids);
                    BusinessDALEx business = BusinessDALEx.get().queryById(xwopporid);
                    // Relations are deleted even when no local opportunity row exists; only the
                    // count update needs the row.
                    if(business != null){
                        // The count is lowered by the number of ids and never goes below zero. A
                        // count of 2 minus 3 ids gives -1, which is clamped to 0.
                        int count = business.getContact() - contactids.length;
                        if(count < 0){
                            count = 0;
                        }
                        business.setContact(count);
                        BusinessDALEx.get().save(business);
                    }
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
    private String createArgs(String xwopporid, String xwcontactids) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwopporid", xwopporid);
            jb.put("xwcontactids", xwcontactids);
            // Every call from this class sends opttype 0.
            jb.put("opttype", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
