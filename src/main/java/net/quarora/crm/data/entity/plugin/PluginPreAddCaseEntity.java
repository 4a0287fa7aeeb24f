/*
 * Asks the pre-add-case API to prepare a new workflow case for a plugin version, a flow and some
 * app data. It posts them as JSON with the stored account and session and returns the raw reply,
 * or null on any exception. ResponseParams describes a reply whose data is a WorkflowPreAddParams.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginPreAddCaseEntity extends ResponseEntity {

    public ResponseParams response_params;

    public String request(String plugindid, String versionid, String flowid,JSONObject appdata) {
        String url = CrmAppContext.Api.API_App_Preaddcase;
        String params = createArgs(plugindid,versionid,flowid,appdata);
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
     * The versionid argument goes out under pluginversionid and flowid under flowId. appdata is
     * nested as a JSON object rather than as a string.
     */
    private String createArgs(String plugindid, String pluginversionid,String flowid,JSONObject appdata) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginid", plugindid);
            jb.put("pluginversionid", pluginversionid);
            jb.put("flowId",flowid);
            jb.put("appdata", appdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
    public class ResponseParams{
        public boolean result;
        public int errorcode;
        public String message;
        public WorkflowPreAddParams data;
    }
}
