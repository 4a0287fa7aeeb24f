/*
 * Looks up transferable customers by customer name. request posts {"xwcustname": name} with the
 * saved account and session and returns the reply text as it is, without filling response_params.
 * If building the session UUID or the post throws, the exception is printed and null is returned.
 */
package net.quarora.crm.data.entity.customer;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.CanTransferCustParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class GetTransferCustByNameEntity extends ResponseEntity {
    public CanTransferCustParams response_params;
    /**
     * 客户转移 根据客户名称查询可转移的客户
     */
    public String request(String xwcustname) {
        String url = CrmAppContext.Api.API_Customer_GetTransferCustByName;
        String args = this.createArgs(xwcustname);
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

    private String createArgs(String xwcustname) {
        JSONObject jb = new JSONObject();
        try {
            // An empty name is still sent as an empty string; only a null name is left out of the
            // body.
            jb.put("xwcustname", xwcustname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

}
