/*
 * Posts a team id and creation time to the CRM team list endpoint and returns the raw reply
 * string, or null if the call throws. The reply is not passed to handleResponse, so request never
 * triggers the empty listener methods below and stores nothing. Callers must parse the JSON
 * themselves.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity.OnResponseListener;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamListInfoEntity extends ResponseEntity implements OnResponseListener{

	public CRMTeamDALEx[] response_params;
	
	public String request(String xwcrmteamid,String xwcreatetime) {
		String url = CrmAppContext.Api.API_CRMTeam_CRMTeamList;
		String args = createArgs(xwcrmteamid,xwcreatetime);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), account, "");	
			
		}catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}	
	
	/**
	 * A JSONException is only logged, so the returned string may lack one or both fields.
	 */
	private String createArgs(String xwcrmteamid, String xwcreatetime) {
		JSONObject jb=new JSONObject();
		try {
			jb.put("xwcrmteamid", xwcrmteamid);
			jb.put("xwcreatetime", xwcreatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}


	@Override
	public void onSuccess(String json, ResponseEntity response) {
	}

	@Override
	public void onTimeout() {	
	}

	@Override
	public void onError(String errorCode, String errorMsg) {
	}
	
}
