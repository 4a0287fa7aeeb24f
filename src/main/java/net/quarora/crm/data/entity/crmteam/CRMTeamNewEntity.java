/*
 * Fetches a CRM team notice from the same info endpoint used by CRMTeamInfoEntity, but stores the
 * result in the database rather than as HTML files. onSuccess saves every returned notice together
 * with a status row marked enabled 1 and read 0. request returns handleResponse's result, or null
 * if an exception is thrown.
 */
package net.quarora.crm.data.entity.crmteam;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity.OnResponseListener;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamNewEntity extends ResponseEntity implements OnResponseListener{

	public CRMTeamDALEx[] response_params;
	
	public String request(final String xwcrmteamid) {
		String url = CrmAppContext.Api.API_CRMTeam_CRMTeamInfo;
		String args = createArgs(xwcrmteamid);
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


	@Override
	public void onTimeout() {	
	}
	
	private String createArgs(String xwcrmteamid) {
		JSONObject jb=new JSONObject();
		try {
			jb.put("xwcrmteamid", xwcrmteamid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}


	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		CRMTeamNewEntity response = (CRMTeamNewEntity) entity;
		// One status row per notice, keyed by the notice id used as the message id.
		List<CRMTeamMessageStatusDALEx> statusDALExList = new ArrayList<CRMTeamMessageStatusDALEx>();
		for(CRMTeamDALEx crmteam:response.response_params){
			CRMTeamMessageStatusDALEx statusDALEx = new CRMTeamMessageStatusDALEx();
			statusDALEx.setXwcrmmessageid(crmteam.getXwcrmteamid());
			statusDALEx.setXwenable(1);
			statusDALEx.setXwread(0);
			statusDALExList.add(statusDALEx);
		}	
		// Notices are saved as one batch before their status rows, which are saved as a second
		// batch.
		CRMTeamDALEx.get().save(response.response_params);
		CRMTeamMessageStatusDALEx.get().save(statusDALExList);
	}


	@Override
	public void onError(String errorCode, String errorMsg) {	
	}
	
}
