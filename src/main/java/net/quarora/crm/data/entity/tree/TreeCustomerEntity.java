/*
 * Sends a customer id to the customer tree endpoint and returns the reply as raw JSON. request
 * posts the one-key body from createArgs with the last account and session taken from
 * CrmAppContext; the reply is not parsed in this class, and response_params, a DecisionTreeBean,
 * only holds data when a caller maps the JSON onto it.
 */
package net.quarora.crm.data.entity.tree;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.tree.DecisionTreeBean;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class TreeCustomerEntity extends ResponseEntity {

    public DecisionTreeBean response_params;

    public static String request(String custId) {
        String url = CrmAppContext.Api.API_Tree_Customer;
        String args = createArgs(custId);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance()
                    .getLastAccount();
            String lastSessionid = CrmAppContext.getInstance()
                    .getLastSession();
            // The caller gets null when the session cannot be parsed as a UUID or the post throws,
            // since every exception is printed and swallowed.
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
