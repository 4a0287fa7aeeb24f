/*
 * Fetches the notices that the server reports for the offline endpoint, sending an empty team id.
 * It saves them with new status rows marked enabled 1 and read 0. It then hands their ids to
 * CRMTeamService.crmteamOffLineUpdateStatus. request returns handleResponse's result, or null if
 * an exception is thrown.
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
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMTeamOffLineEntity extends ResponseEntity implements OnResponseListener{
	
	public CRMTeamDALEx[] response_params;
	
	public String request() {
		String url = CrmAppContext.Api.API_CRMTeam_CRMTeamOffLine;
		String args = createArgs("");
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
		CRMTeamOffLineEntity response = (CRMTeamOffLineEntity) entity;
		List<CRMTeamDALEx> crmteamList = new ArrayList<CRMTeamDALEx>();
		List<CRMTeamMessageStatusDALEx> statusDALExList = new ArrayList<CRMTeamMessageStatusDALEx>();
		List<String> idsList = new ArrayList<String>();
		// The loop walks the reply from last to first, so a reply of A, B, C is saved and reported
		// as C, B, A.
		for(int i=response.response_params.length-1;i>=0; i--){
			crmteamList.add(response.response_params[i]);
			idsList.add(response.response_params[i].getXwcrmteamid());
			CRMTeamMessageStatusDALEx statusDALEx = new CRMTeamMessageStatusDALEx();
			statusDALEx.setXwcrmmessageid(response.response_params[i].getXwcrmteamid());
			statusDALEx.setXwenable(1);
			statusDALEx.setXwread(0);
			statusDALExList.add(statusDALEx);
		}	
		
		CRMTeamDALEx[] CRMTeamArr = crmteamList.toArray(new CRMTeamDALEx[crmteamList.size()]);
		CRMTeamDALEx.get().save(CRMTeamArr);
		CRMTeamMessageStatusDALEx.get().save(statusDALExList);
		
		String[] idsArr = idsList.toArray(new String[idsList.size()]);
		// The ids are handed on only after both local saves have been called, in the same reversed
		// order.
		ServiceFactory.CRMTeamService.crmteamOffLineUpdateStatus(idsArr);
	}


	@Override
	public void onTimeout() {		
	}
	
	@Override
	public void onError(String errorCode, String errorMsg) {
	}
	
}
