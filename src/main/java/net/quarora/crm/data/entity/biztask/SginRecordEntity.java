/*
 * Posts a contract-signing record for a business opportunity to the sign-record API and hands back
 * the server's raw reply. request builds the body through createArgs, reads the last account and
 * session from CrmAppContext, and posts with the session as a UUID. Nothing is parsed or saved
 * locally here, so the caller must interpret the JSON.
 */
package net.quarora.crm.data.entity.biztask;

import java.util.Map;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商机 成功签约
 */
public class SginRecordEntity extends ResponseEntity {
    public String response_params;

    // 商机ID = xwopporid
    public String request(ContractDALEx dalex, BizDynamicDALEx dynamic, String typeId) {
        String url = CrmAppContext.Api.API_BizTask_SginRecord;
        String content = "此商机成功签约了，诚挚感谢大家的鼎力支持！";
        String args = createArgs(dalex, content, typeId);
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

    private String createArgs(ContractDALEx dalex, String content, String typeId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwtypeid", typeId);
            jb.put("xwcontractid", dalex.getXwcontractid());
            jb.put("xwcontractname", dalex.getXwcontractname());
            jb.put("xwopporid", dalex.getXwopporid());
            jb.put("xwcustid", dalex.getXwcustid());
            jb.put("xwproductid", dalex.getXwproductid());
            jb.put("xwproductname", dalex.getXwproductname());
            jb.put("xwtotalmoney", dalex.getXwtotalmoney());
            jb.put("xwbegintime", dalex.getXwbegintime());
            jb.put("xwendtime", dalex.getXwendtime());
            jb.put("xwsignedtime", dalex.getXwsignedtime());
            jb.put("xwcontractcode", dalex.getXwcontractcode());
            jb.put("xwownsigner", dalex.getXwownsigner());
            jb.put("xwcustsigner", dalex.getXwcustsigner());
            jb.put("xwremark", dalex.getXwremark());
            // Custom contract fields go into their own nested object under expandfields rather
            // than at the top level, one key per map entry; an empty map yields an empty object.
            JSONObject jbEx = new JSONObject();
            Map<String, String> expandfields = dalex.getExpandfields();
            for (Map.Entry<String, String> entry : expandfields.entrySet()) {
                jbEx.put(entry.getKey(), entry.getValue());
            }
            jb.put("expandfields", jbEx);
            // The contract ID doubles as msg_key, so every record sent for the same contract
            // carries the same key.
            jb.put("msg_key", dalex.getXwcontractid());
            jb.put("content", content);
            jb.put("msg_formattype", 107);// 前面一段为合同的json格式

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
