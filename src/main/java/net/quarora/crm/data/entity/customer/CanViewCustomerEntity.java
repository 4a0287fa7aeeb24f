/*
 * Asks the server whether one customer, given by xwcustid, may be viewed, posting a one-field JSON
 * body under the last account and session. The raw reply is returned. ResponseParams describes its
 * value field but is not filled in this class.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否能查看客户
 */
public class CanViewCustomerEntity extends ResponseEntity {
    public ResponseParams response_params;
    public class ResponseParams {
        /**
         * The answer as sent by the server, kept as a string.
         */
        public String value;
    }

    public String request(String xwcustid) {
        String url = CrmAppContext.Api.API_Customer_CanViewCustomer;
        String args = createArgs(xwcustid);
        String json = null;
        try {
            String from = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // Any exception here, including an invalid session id, leaves json null.
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String xwcustid) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwcustid", xwcustid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
