/*
 * Builds a JSON body from a WorkflowPluginApprovewfParams object and posts it to the
 * approve-workflow API under the last account and session held by CrmAppContext. request calls
 * createArgs first, then the HTTP helper, and returns the reply text without parsing it.
 * ResponseParams describes the reply's fields.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.model.WorkflowPluginApprovewfParams;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginApprovewfEntity extends ResponseEntity{

    public ResponseParams response_params;
    public String request(WorkflowPluginApprovewfParams mApprovewfParams){
        String url = CrmAppContext.Api.API_App_Approvewf;
        String params = createArgs(mApprovewfParams);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // UUID.fromString throws on a null or malformed session string before anything is
            // posted. That exception, like any failure in the post, is caught and printed, so the
            // caller gets null.
            json = HttpUtil.interactPostWithServer(url, params,
                    UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }
    /**
     * Copies each parameter field into a flat JSON object under a fixed key. A JSONException is
     * printed, and whatever was filled in so far is still serialized.
     */
    private String createArgs(WorkflowPluginApprovewfParams mApprovewfParams) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginversionid", mApprovewfParams.pluginversionid);
            jb.put("pluginId", mApprovewfParams.pluginId);
            jb.put("behavior",mApprovewfParams.behavior);

            jb.put("data", mApprovewfParams.data);
            jb.put("entityValue", mApprovewfParams.entityValue);
            jb.put("caseid",mApprovewfParams.caseid);
            jb.put("choice",mApprovewfParams.choice);

            jb.put("remark",mApprovewfParams.remark);
            jb.put("itemid",mApprovewfParams.itemid);
            jb.put("handeruserid",mApprovewfParams.handeruserid);
            jb.put("handerusername",mApprovewfParams.handerusername);

            /** 抄送人*/
            if(mApprovewfParams.CopyUser!=null){
                // This runs only when CopyUser is non-null, so a null list leaves copyuser out of
                // the body. An empty list still sends it as [].
                JSONArray jsonArray = new JSONArray();
                for (int string: mApprovewfParams.CopyUser) {
                    jsonArray.put(string);
                }
                jb.put("copyuser", jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
    /**
     * The reply shape is a result flag, an error code, a message and data of no fixed type.
     */
    public class ResponseParams{
        public boolean result;
        public int errorcode;
        public String message;
        public Object data;
    }



}
