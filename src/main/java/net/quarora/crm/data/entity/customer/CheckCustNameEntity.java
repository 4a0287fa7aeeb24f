/*
 * Checks on the server whether a customer name is already taken. The name is posted as xwcustname
 * and the raw reply is returned for the caller to read. CheckResponse gives the shape of a name
 * entry in that reply.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测客户名称是否已存在
 */
public class CheckCustNameEntity extends ResponseEntity {

    /**
     * An array of name records; request itself does not fill it.
     */
    public CheckResponse[] response_params;
    public class CheckResponse {
        public String xwcustname;
    }

    public String request(String customerName) {
        String url = CrmAppContext.Api.API_Customer_CheckCustName;
        String args = createArgs(customerName);
        String json = null;
        try {
            String from = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // Returns null when the session id does not parse or the post throws.
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String customerName) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwcustname", customerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
