/*
 * Stops a workflow case on the server and reduces the reply to one status string. It works like
 * the send-back request: the same five-key JSON body (caseid, choice, remark, itemid, appdata)
 * goes to the stop endpoint under the last stored account and session. The reply is then parsed
 * back into this class to read response_params.
 */
package net.quarora.crm.data.entity.workflow;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class WorkflowStopEntity extends ResponseEntity {

    public ResponseParams response_params;

    public class ResponseParams {
        public boolean result;
        public String message;
    }

    public String request(WorkflowDetailData.CaseInfo caseinfo, String choice, String remark) {
        String method = CrmAppContext.Api.API_Workflow_Stop;
        String args = createArgs(caseinfo, choice, remark);
        String resultOfRequest = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionString = CrmAppContext.getInstance().getLastSession();

            resultOfRequest = HttpUtil.interactPostWithServer(method, args, UUID.fromString(sessionString), account, "");

            //错误提示信息
            WorkflowStopEntity result = new Gson().fromJson(resultOfRequest, WorkflowStopEntity.class);
            // Success is signalled by the literal "200", and on failure the server's message text
            // is returned instead, so a caller tells the two cases apart by comparing with "200".
            resultOfRequest = result.response_params.result ? "200" : result.response_params.message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultOfRequest;
    }

    private String createArgs(WorkflowDetailData.CaseInfo caseinfo, String choice, String remark) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("caseid", caseinfo.caseid);
            jb.put("choice", choice);
            jb.put("remark", remark);
            jb.put("itemid", caseinfo.itemid);
            jb.put("appdata", caseinfo.appdata);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return jb.toString();
    }

}
