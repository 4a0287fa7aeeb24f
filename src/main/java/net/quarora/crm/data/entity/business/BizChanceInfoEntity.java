/*
 * Fetches one opportunity's full record from the server and stores it locally. Gson fills
 * response_params directly with a BusinessDALEx. On a reply with no error_code, the record is
 * saved, its expand fields are saved under its id when present, and BusinessObserver is notified
 * with that id. request returns "200" on success, error_msg on a server error, a null or empty
 * reply as is, and null if posting throws.
 */
package net.quarora.crm.data.entity.business;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.exfieldvalue.BusinessExfieldValueDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizChanceInfoEntity extends ResponseEntity {
    /**
     * Typed as the opportunity itself, unlike the string field of the sibling entities, so a
     * parsed reply yields the record directly.
     */
    public BusinessDALEx response_params;

    public String request(String opporid){
        String url = CrmAppContext.Api.API_Business_Info;
        String args = createArgs(opporid);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");

            if(json != null && !json.equals("")) {
                BizChanceInfoEntity response = new Gson().fromJson(json, BizChanceInfoEntity.class);
                if(response.error_code != null && !response.error_code.equals("")){
                    json = response.error_msg;
                }else{
                    BusinessDALEx newBusiness = response.response_params;
                    BusinessDALEx.get().save(response.response_params);
                    // Expand fields are stored separately, keyed by the opportunity id, only when
                    // the reply included them.
                    if(response.response_params.getExpandfields() != null)
                    {
                        BusinessExfieldValueDALEx.get().save(newBusiness.getXwopporid(), newBusiness.getExpandfields());

                    }

                    // Sent only after both saves have run.
                    BusinessObserver.notifyInfo(CrmAppContext.getContext(), newBusiness.getXwopporid());

                    json = "200";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }




    private String createArgs(String opporid){
        JSONObject jb = new JSONObject();
        try {
            // The key here is opporid, not the xwopporid used by the other requests.
            jb.put("opporid",opporid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
