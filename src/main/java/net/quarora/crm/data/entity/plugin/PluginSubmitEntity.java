/*
 * Sends plugin form data to the submit API with the last account and session: the ids, the
 * behavior, a data object and an entityValue array. It returns the reply text unparsed, or null
 * when any exception occurs during the post.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSubmitEntity extends ResponseEntity {
    public String request(String plugindid,String pluginversionid,String behavion,JSONObject data,JSONArray entityValue) {
        String url = CrmAppContext.Api.API_App_Submit;
        String params = createArgs(plugindid,pluginversionid,behavion,data,entityValue);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            // The session string must parse as a UUID. A null or malformed value throws inside the
            // try, so request returns null without posting.
            json = HttpUtil.interactPostWithServer(url, params,
                    UUID.fromString(sessionid), account, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    private String createArgs(String plugindid, String pluginversionid, String behavion, JSONObject data, JSONArray entityValue) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginId",plugindid);
            jb.put("pluginversionid",pluginversionid);
            jb.put("behavior",behavion);
            jb.put("data",data);
            jb.put("entityValue",entityValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
