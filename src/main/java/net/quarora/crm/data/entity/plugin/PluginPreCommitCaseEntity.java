/*
 * Posts a pre-commit check for an existing workflow case: the plugin ids, the choice, the app data
 * and identifiers taken from a CaseInfo. It returns the raw reply, or null when the post throws.
 * ResponseParams describes a reply carrying WorkflowPreCommitParams.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginPreCommitCaseEntity extends ResponseEntity {
    public ResponseParams response_params;
    public String request(String plugindid,String pluginversionid,WorkflowDetailData.CaseInfo caseinfo,String choice,String appdata) {
        String url = CrmAppContext.Api.API_App_Precommitcase;
        String params = createArgs(plugindid,pluginversionid,caseinfo,choice,appdata);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, params,
                    UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * caseinfo must be non-null. createArgs runs before request's try and catches only
     * JSONException, so a null caseinfo throws NullPointerException out of request.
     */
    private String createArgs(String plugindid, String pluginversionid, WorkflowDetailData.CaseInfo caseinfo,String choice,String appdata) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginid",plugindid);
            jb.put("pluginversionid",pluginversionid);
            jb.put("caseid",caseinfo.caseid);
            jb.put("flowId",caseinfo.flowid);
            jb.put("choice",choice);
            jb.put("itemid",caseinfo.itemid);
            // bizid1 goes out under the key bizid. appdata is sent as a string here, unlike the
            // JSONObject in the pre-add call.
            jb.put("bizid",caseinfo.bizid1);
            jb.put("appdata",appdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
    public class ResponseParams{
        public boolean result;
        public int errorcode;
        public String message;
        public WorkflowPreCommitParams data;
    }
}
