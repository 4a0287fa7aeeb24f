/*
 * Fetches the accomplishment report for a quarter. createArgs builds {"quarter": n}, and request
 * posts it with the stored session and account, returning the server's reply as raw text without
 * parsing it.
 */
package net.quarora.crm.data.entity.report;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccomplishmentEntity extends ResponseEntity {
    public ResponseParams response_params;

    public String request(int quarter){
        String api = CrmAppContext.Api.API_Report_Accomplishment;
        String args = createArgs(quarter);
        String result = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            // getLastSession must hold a UUID string. A null or malformed value makes
            // UUID.fromString throw before the post, and the catch makes the method return null.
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
     * Gson maps JSON by field name by default, so these names must match the report's keys
     * exactly. Every value, including the rate and money totals, is held as a String.
     */
    public class ResponseParams{
        public String departmentid;
        public String departmentname;
        public String isleader;
        public String choose;
        public String lastDays;
        public String completionRate;
        public String sumMoney;
        public String sumTarget;
        public String sumPay;
    }
}
