/*
 * Requests the sales-funnel report for a quarter by posting {"quarter": n} with the stored session
 * and account. It returns the server's reply as unparsed text, or null on any exception.
 */
package net.quarora.crm.data.entity.report;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesfunnelEntity extends ResponseEntity {
    public ResponseParams response_params;

    public String request(int quarter){
        String api = CrmAppContext.Api.API_Report_Salesfunnel;
        String args = createArgs(quarter);
        String result = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            // A session that is not in UUID form makes UUID.fromString throw before any network
            // call.
            result = HttpUtil.interactPostWithServer(api, args, UUID.fromString(lastSessionid), lastAccount, "");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String createArgs(int quarter) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("quarter", quarter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    /**
     * Unlike the other reports, Personal is nested inside ResponseParams, the field itself is
     * named Personal, and isleader is a boolean. Gson matches these names exactly, so the JSON
     * keys must use the same capitalisation.
     */
    public class ResponseParams {
        public String Message;
        public Personal Personal;
        public class Personal{
            public String departmentid;
            public String departmentname;
            public boolean isleader;
        }
    }
}
