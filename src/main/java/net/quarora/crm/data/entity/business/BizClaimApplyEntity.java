/*
 * Starts a claim workflow for an opportunity. Every WorkflowRequestParams field is flattened into
 * one JSON object and posted with the last account and session. The raw reply is returned
 * unparsed, or null if building or posting throws. ResponseParams describes the reply's message
 * and result for callers that parse it.
 */
package net.quarora.crm.data.entity.business;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizClaimApplyEntity extends ResponseEntity {

    public ResponseParams response_params;

    public class ResponseParams {
        public String message;
        public boolean result;
    }

    public String request(WorkflowRequestParams params) {
        String url = CrmAppContext.Api.API_Business_ClaimApply;
        String json = null;
        // Account and session are read outside the try; only building the arguments and posting
        // are guarded.
        String account = CrmAppContext.getInstance().getLastAccount();
        String sessionid = CrmAppContext.getInstance().getLastSession();

        try {
            // Building inside the try means a runtime failure in createArgs also ends with null
            // rather than escaping.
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
    public String createArgs(WorkflowRequestParams params) {
        // Field names are copied one-to-one from params. Null values are dropped by
        // JSONObject.put, so an unset caseid on a first application is simply absent.
        JSONObject jb = new JSONObject();
        try {
            jb.put("usernumber", params.usernumber);
            jb.put("enterprise", params.enterprise);
            jb.put("systemcode", params.systemcode);
            jb.put("flowid", params.flowid);
            jb.put("flowname", params.flowname);
            jb.put("flowuserid", params.flowuserid);
            jb.put("flowusername", params.flowusername);
            jb.put("bizid1", params.bizid1);
            jb.put("bizid2", params.bizid2);
            jb.put("appid", params.appid);
            jb.put("handeruserid", params.handeruserid);
            jb.put("handerusername", params.handerusername);
            jb.put("appdata", params.appdata);
            jb.put("remark", params.remark);
            jb.put("stepname", params.stepname);
            jb.put("caseid", params.caseid);
            JSONArray array = new JSONArray();
            // A null copyuser still produces an empty array, so the key is always present. Copy
            // users 12 and 34 give "copyuser":[12,34].
            if(params.copyuser != null) {
                for (int usernumber : params.copyuser) {
                    array.put(usernumber);
                }
            }
            jb.put("copyuser", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
