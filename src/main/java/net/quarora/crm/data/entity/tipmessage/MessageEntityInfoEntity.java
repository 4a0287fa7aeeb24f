/*
 * Asks the server for information about one entity, identified by an id and an integer type, and
 * returns the raw reply; if the post throws, null is returned. The static dealResponse then
 * extracts the response_params array from such a reply.
 */
package net.quarora.crm.data.entity.tipmessage;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageEntityInfoEntity extends ResponseEntity {

	public String request(String entityid, int type) {
		String response = null;
		String url = CrmAppContext.Api.API_TisMessage_EntityInfo;
		String args = createArgs(entityid, type);
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			response = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), account, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	private String createArgs(String entityid, int type) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("entityid", entityid);
			jb.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	/**
	 * Static, so it works on any reply string. It returns null when the text is not a JSON object
	 * or response_params is missing or not an array, because the exception is caught and printed.
	 */
	public static JSONArray dealResponse(String response) {
		JSONArray jsonArray = null;
		try {
			JSONObject jb = new JSONObject(response);
			jsonArray = jb.getJSONArray("response_params");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
