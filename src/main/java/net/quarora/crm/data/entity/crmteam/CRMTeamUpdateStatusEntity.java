/*
 * Sends notice ids, joined by commas into one xwcrmteamids field, to the update-status endpoint.
 * The parsed reply is kept in response_params. For example, {"a", "b"} is sent as "a,b". onSuccess
 * copies the parsed result onto this instance, so a caller can read it after request returns. On
 * an error or timeout it stays as it was. request returns handleResponse's result, or null if an
 * exception is thrown.
 */
package net.quarora.crm.data.entity.crmteam;

import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity.OnResponseListener;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamUpdateStatusEntity extends ResponseEntity implements OnResponseListener{
	public ResponseResult response_params;
	
	public String request(final String[] xwcrmteamids) {
		String url = CrmAppContext.Api.API_CRMTeam_CRMTeamUpdateStatus;
		String args = createArgs(xwcrmteamids);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), account, "");
			json = handleResponse(json, this);		
		}catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}	

	private String createArgs(String[] xwcrmteamids) {
		JSONObject jb=new JSONObject();
		try {
			// An empty array joins to "", which is still sent as the field value.
			String ids = TextUtils.join(",", xwcrmteamids);
			jb.put("xwcrmteamids", ids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}


	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		CRMTeamUpdateStatusEntity response = (CRMTeamUpdateStatusEntity) entity;
		// The parsed entity is a separate object, so its result is copied onto this instance for
		// the caller to read.
		this.response_params = response.response_params;
	}


	@Override
	public void onTimeout() {
	}
	
	@Override
	public void onError(String errorCode, String errorMsg) {
	}
	
	/**
	 * Gson target for the server's single value field.
	 */
	class ResponseResult{
		public String value;
	}
}
