/*
 * Fetches the opportunities of one owner by GET and returns the unparsed reply; response_params
 * gives the expected shape of ids plus business details.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class BizSubordinateBCEntity extends ResponseEntity {
    public ResponseParams response_params;

    public class ResponseParams {
        public String[] opporids;
        public BusinessDALEx[] detail;
    }

    public BizSubordinateBCEntity() {

    }

    public String request(int xwowner) {
        // The owner number is appended straight onto the API path, e.g. 42 yields the base URL
        // followed by "42", and the argument string stays empty.
        String apiurl = CrmAppContext.Api.API_Business_SubordinateBC + xwowner;
        String args = "";
        String response = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionId = CrmAppContext.getInstance().getLastSession();

            response = HttpUtil.interactGetWithServer(apiurl, args,
                    UUID.fromString(sessionId), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
