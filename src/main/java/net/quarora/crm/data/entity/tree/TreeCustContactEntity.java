/*
 * Sends a customer id to the customer-contact tree endpoint and returns the reply as unparsed
 * JSON. createArgs wraps the id in a one-key body, and request posts it along with the last
 * account and session read from CrmAppContext; response_params, an array of CustomerDALEx, only
 * holds data once a caller maps the returned text onto this type.
 */
package net.quarora.crm.data.entity.tree;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class TreeCustContactEntity extends ResponseEntity {

    public CustomerDALEx[] response_params;

    public static String request(String custId) {
        String url = CrmAppContext.Api.API_Tree_Customercontact;
        String args = createArgs(custId);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance()
                    .getLastAccount();
            String lastSessionid = CrmAppContext.getInstance()
                    .getLastSession();
            // A session string that is null or not a UUID throws here, as does a failed post; both
            // are caught and printed, leaving null as the result.
            json = HttpUtil.interactPostWithServer(url, args,
                    UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private static String createArgs(String custId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("custId", custId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
