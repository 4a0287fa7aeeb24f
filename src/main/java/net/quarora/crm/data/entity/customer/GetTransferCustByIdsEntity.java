/*
 * Asks the server which transferable customers match a given customer id. It posts {"xwcustid":
 * id} with the saved account and session and returns the reply text unparsed; request does not
 * fill response_params. Any exception, such as a malformed session string, leaves the result null.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.CanTransferCustDetail;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class GetTransferCustByIdsEntity extends ResponseEntity {
    public CanTransferCustDetail[] response_params;
    //客户转移 根据客户id查询可转移的客户
    public String request(String xwcustid) {
        String url = CrmAppContext.Api.API_Customer_GetCustByIds;
        String args = this.createArgs(xwcustid);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String xwcustid) {
        JSONObject jb = new JSONObject();
        try {
            // JSONObject.put drops a null id, so the body becomes an empty object.
            jb.put("xwcustid", xwcustid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
