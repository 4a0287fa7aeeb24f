/*
 * Queries the can-transfer-opportunity endpoint with a GET carrying no arguments and returns its
 * raw JSON unparsed, or null if the session UUID parse or the request throws.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class BizCanTransferOpporEntity extends ResponseEntity {

    public String request() {
        String url = CrmAppContext.Api.API_Business_CanTransferOppor;
        String args = "";
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactGetWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
