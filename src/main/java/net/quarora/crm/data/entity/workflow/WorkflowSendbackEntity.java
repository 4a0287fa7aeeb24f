/*
 * Sends a workflow case back to the server and reduces the reply to one status string. request
 * builds a JSON body with createArgs from the case's caseid, itemid and appdata plus the caller's
 * choice and remark. It posts that body under the last stored account and session, then parses the
 * reply into this same class to read response_params. The caller gets "200" when result is true,
 * otherwise the server's message.
 */
package net.quarora.crm.data.entity.workflow;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONObject;

public class WorkflowSendbackEntity extends ResponseEntity {

    public ResponseParams response_params;

    public class ResponseParams {
        public boolean result;
        public String message;
    }

    public String request(WorkflowDetailData.CaseInfo caseinfo, String choice, String remark) {
        String method = CrmAppContext.Api.API_Workflow_Sendback;
        String args = createArgs(caseinfo, choice, remark);
        String resultOfRequest = null;

        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionString = CrmAppContext.getInstance().getLastSession();

            // UUID.fromString throws if the stored session is null or not in UUID form, and the
            // catch then returns null because nothing was assigned yet. A failure after the post
            // returns the raw reply text instead.
            resultOfRequest = HttpUtil.interactPostWithServer(method, args, UUID.fromString(sessionString), account, "");

            //错误返回提示信息
            WorkflowSendbackEntity response = new Gson().fromJson(resultOfRequest, WorkflowSendbackEntity.class);
            resultOfRequest = response.response_params.result ? "200" : response.response_params.message;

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
