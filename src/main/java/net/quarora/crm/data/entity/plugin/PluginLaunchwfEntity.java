/*
 * Posts a workflow-launch request built from WorkflowPluginRequestParams to the launch API with
 * the stored account and session. It returns the raw reply, or null when any exception occurs.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowPluginRequestParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginLaunchwfEntity extends ResponseEntity{



    public String request(WorkflowPluginRequestParams mLaunchwfParams){
        String url = CrmAppContext.Api.API_App_Launchwf;
        String params = createArgs(mLaunchwfParams);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // A null or malformed session string makes UUID.fromString throw before the post, so
            // request returns null without contacting the server.
            json = HttpUtil.interactPostWithServer(url, params,
                    UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * Keys are written with the exact casing below, such as Appid, HanderUserId and Remark, which
     * differs from the lower-case keys of the approve call.
     */
    private String createArgs(WorkflowPluginRequestParams mLaunchwfParams) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginId", mLaunchwfParams.pluginId);
            jb.put("pluginversionid", mLaunchwfParams.pluginversionid);
            jb.put("behavior",mLaunchwfParams.behavior);

            jb.put("data", mLaunchwfParams.data);
            jb.put("flowid",mLaunchwfParams.flowid);
            jb.put("Appid",mLaunchwfParams.Appid);
            jb.put("HanderUserId",mLaunchwfParams.HanderUserId);
            jb.put("HanderUserName",mLaunchwfParams.HanderUserName);
            jb.put("Remark",mLaunchwfParams.Remark);
            jb.put("entityValue", mLaunchwfParams.entityValue);
            // Unlike the approve request, copyuser is always sent. A null CopyUser gives [], and
            // users 3 and 7 give [3,7].
            JSONArray jsonArray = new JSONArray();
            if(mLaunchwfParams.CopyUser!=null){
                for (int string: mLaunchwfParams.CopyUser) {
                    jsonArray.put(string);
                }
            }
            jb.put("copyuser", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
