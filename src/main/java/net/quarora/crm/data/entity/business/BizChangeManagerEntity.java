/*
 * Sends a GET with empty arguments to the business-manager endpoint, using the last account and
 * session. Returns the raw reply, or null if the call throws; parsing into response_params is left
 * to the caller.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class BizChangeManagerEntity extends ResponseEntity {

    /**
     * Shape for a caller to parse the reply into with Gson; request never fills it.
     */
    public Response response_params;

    public class Response {
        public String value;
    }

    public String request() {
        String url = CrmAppContext.Api.API_Business_Manager;
        String args = "";
        String json = null;

        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactGetWithServer(url, args, UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
