/*
 * Sends an opportunity id to the opportunity-contact tree endpoint and returns the server's reply
 * as raw JSON text. request builds the body with createArgs, then reads the last account and
 * session from the CrmAppContext singleton and posts them with it; nothing here parses the reply,
 * so response_params is filled only when a caller maps that JSON onto this class.
 */
package net.quarora.crm.data.entity.tree;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class TreeBizContactEntity extends ResponseEntity {

	public CustomerDALEx[] response_params;

    public static String request(String opporId) {
        String url = CrmAppContext.Api.API_Tree_Opportunitycontact;
        String args = createArgs(opporId);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance()
                    .getLastAccount();
            String lastSessionid = CrmAppContext.getInstance()
                    .getLastSession();
            // UUID.fromString throws on a null or malformed session string; that and any failure
            // of the post end in the catch, so the method returns null.
            json = HttpUtil.interactPostWithServer(url, args,
                    UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    private static String createArgs(String opporId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("opporId", opporId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
