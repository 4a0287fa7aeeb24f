/*
 * Fetches the CRM team list from the server and stores the teams locally. request builds a JSON
 * body, posts it under the last account and session, and passes the reply to handleResponse with
 * this object as listener. onSuccess saves the response_params of the entity it is given.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiverCRMTeamEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {

	public CRMTeamDALEx[] response_params;

	/**
	 * 同步CRM团队
	 */
	public String request(String xwcrmteamid, String xwsendtime) {
		String url = CrmAppContext.Api.API_CRMTeam_CRMTeamList;
		// The send time goes out under the key xwcreatetime.
		String args = createArgs(xwcrmteamid, xwsendtime);

		String json = null;
		try {
			String from = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			// A null or malformed session id makes UUID.fromString throw, so request returns null.
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(sessionid), from, "");
			json = handleResponse(json, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs(String xwcrmteamid,String xwcreatetime) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwcrmteamid", xwcrmteamid);
			jb.put("xwcreatetime", xwcreatetime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		CRMTeamDALEx.get().save(((ReceiverCRMTeamEntity) entity).response_params);
	}

	@Override
	public void onError(String code, String message) {
		//接口调用失败
	}

	@Override
	public void onTimeout() {
		//接口访问超时
	}
}
