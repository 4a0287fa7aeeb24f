/*
 * Fetches the newly-signed report with an argument-free GET under the stored session and account,
 * and hands back the reply text without parsing it.
 */
package net.quarora.crm.data.entity.report;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

public class NewsignedEntity extends ResponseEntity {
    public ResponseParams response_params;

    public String request(){
        String api = CrmAppContext.Api.API_Report_Newsigned;
        String args = "";
        String result = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            // A stored session that is null or not in UUID form throws here before any request is
            // sent, and the method then returns null.
            result = HttpUtil.interactGetWithServer(api, args, UUID.fromString(lastSessionid), lastAccount, "");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ResponseParams{
        public Personal personal;
    }

    /**
     * Personal sits beside ResponseParams rather than inside it, and isleader is kept as a String.
     */
    public class Personal{
        public String departmentid;
        public String departmentname;
        public String isleader;
    }
}
