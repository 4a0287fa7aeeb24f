/*
 * Requests one plugin's details by id from the plugin-info API. It runs the reply through
 * PluginMenuitemsEntity's response handling, so a successful reply is parsed and saved by the same
 * menu-item logic before the text is returned.
 */
package net.quarora.crm.data.entity.plugin;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfoEntity extends ResponseEntity{

    public String request(String plugindid) {
        String url = CrmAppContext.Api.API_App_Plugininfo;
        String params = createArgs(plugindid);
        String json = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String sessionid = CrmAppContext.getInstance().getLastSession();
            json = HttpUtil.interactPostWithServer(url, params,
                    UUID.fromString(sessionid), account, "");
            // The reply goes to a fresh PluginMenuitemsEntity, so it is read against that class's
            // ResponseParams shape.
            json = new PluginMenuitemsEntity().handleResponse(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String plugindid){
        JSONObject jb = new JSONObject();
        try {
            jb.put("pluginid",plugindid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }
}
