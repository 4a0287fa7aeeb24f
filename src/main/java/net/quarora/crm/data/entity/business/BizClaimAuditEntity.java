/*
 * Submits a decision on a claim workflow case. The WorkflowCommitParams fields, including choice,
 * itemid and submitdata, are flattened into JSON and posted with the last account and session. The
 * raw reply is returned, or null on any exception. ResponseParams describes the reply, which adds
 * caseid to message and result.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowCommitParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BizClaimAuditEntity extends ResponseEntity {

    public ResponseParams response_params;

    public class ResponseParams {
        public String message;
        public boolean result;
        public String caseid;
    }

    public String request(WorkflowCommitParams params) {
        String url = CrmAppContext.Api.API_Business_ClaimAudit;
        String json = null;
        // Read before the try; an exception from building or posting leaves json null.
        String account = CrmAppContext.getInstance().getLastAccount();
        String sessionid = CrmAppContext.getInstance().getLastSession();

        try {
            String args = createArgs(params);
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 组织参数
     */
    public String createArgs(WorkflowCommitParams params) {
        // Unlike the apply request, this one carries no copyuser list. Null fields are dropped
        // from the JSON rather than sent.
        JSONObject jb = new JSONObject();
        try {
            jb.put("usernumber", params.usernumber);
            jb.put("enterprise", params.enterprise);
            jb.put("systemcode", params.systemcode);
            jb.put("caseid", params.caseid);
            jb.put("appid", params.appid);
            jb.put("flowid", params.flowid);
            jb.put("flowname", params.flowname);
            jb.put("choice", params.choice);
            jb.put("remark", params.remark);
            jb.put("itemid", params.itemid);
            jb.put("handeruserid", params.handeruserid);
            jb.put("handerusername", params.handerusername);
            jb.put("stepname", params.stepname);
            jb.put("bizid1", params.bizid1);
            jb.put("submitdata", params.submitdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
