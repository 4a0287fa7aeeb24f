/*
 * Sends a customer-name search with a type code to the sub-customer query API and returns the
 * reply text without parsing it. The saved account and session identify the caller. If any step of
 * the post throws, the error is printed and null is returned.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class QuerySubCustNameEntity extends ResponseEntity {
    public String request(String search, int type) {
        String url = CrmAppContext.Api.API_Customer_QuerySubCustByName;
        String args = this.createArgs(search, type);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String search, int type) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("search", search);
            // type is forwarded as given, with no range check here.
            jb.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
