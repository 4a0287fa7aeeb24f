/*
 * Posts a caseid and itemid to the workflow step-status endpoint under the last stored account and
 * session, and returns the raw reply text. If a listener was set through setOnResponseListener
 * before request, the reply is also passed with that listener to the inherited handleResponse.
 */
package net.quarora.crm.data.entity.workflow;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowStepStatusEntity extends ResponseEntity {

    public String message;
    public boolean result;
    private OnResponseListener response = null;

    public String request(String caseid, int itemid) {
        String method = CrmAppContext.Api.API_Workflow_WbStepStatus;
        String resultOfRequest = null;
        String account = CrmAppContext.getInstance().getLastAccount();
        String sessionString = CrmAppContext.getInstance().getLastSession();

        // Any exception is printed rather than thrown, such as a malformed session string in
        // UUID.fromString. The method then returns null if the post had not completed, or the raw
        // reply if it had.
        try {
            String args = createArgs(caseid, itemid);
            resultOfRequest = HttpUtil.interactPostWithServer(method, args, UUID.fromString(sessionString), account, "");

            if (response != null) {
                handleResponse(resultOfRequest, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultOfRequest;
    }

    public String createArgs(String caseid, int itemid) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("caseid", caseid);
            jb.put("itemid", itemid);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jb.toString();
    }


    public OnResponseListener getOnResponseListener() {
        return response;
    }

    @Override
    public void setOnResponseListener(OnResponseListener response) {
        this.response = response;
    }
}
