/*
 * Submits plugin form data to the same submit endpoint as the plain submit call, adding business
 * and activity fields produced by an IDynamic object. request builds the body with createArgs,
 * then posts it with the stored account and session. It returns the reply text, or null if the
 * post throws.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.dynamic.DynamicRequestParams;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSubmitDynamicEntity extends ResponseEntity {
    public String request(String plugindid,String pluginversionid,String behavion,JSONObject data,JSONArray entityValue,IDynamic dynamic) {
        String url = CrmAppContext.Api.API_App_Submit;
        String params = createArgs(plugindid,pluginversionid,behavion,data,entityValue,dynamic);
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

    private String createArgs(String plugindid, String pluginversionid, String behavion, JSONObject data, JSONArray entityValue, IDynamic dynamic) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginId",plugindid);
            jb.put("pluginversionid",pluginversionid);
            jb.put("behavior",behavion);
            jb.put("data",data);
            jb.put("entityValue",entityValue);

            // createParams runs while the body is built, which happens before request's try. A
            // null dynamic or a runtime failure inside createParams therefore escapes request,
            // because only JSONException is caught here.
            DynamicRequestParams objs =  dynamic.createParams();
            jb.put("bizType",objs.bizType);
            jb.put("bizId",objs.bizId);
            jb.put("activityId",objs.activityId);
            jb.put("activityType",objs.activityType);
            jb.put("content",objs.content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }




}
