/*
 * Fetches weekly entries for a given year and week and stores them locally. request posts both
 * numbers with the stored account and session, then passes the reply and this object, as listener,
 * to handleResponse and returns its result; the success callback saves the entries to the weekly
 * store.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveWeeklyListEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {
	WeeklyDALEx[] response_params;
	
	public String request(int xwyear, int xwweek){
		String url = CrmAppContext.Api.API_Office_ReceiveWeeklyList;
		String args = createArgs(xwyear, xwweek);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			json = handleResponse(json, this);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Both values are put as JSON numbers rather than strings, so week 7 is sent as 7, not "7".
	 */
	private String createArgs(int xwyear, int xwweek){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwyear", xwyear);
			jb.put("xwweek", xwweek);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	@Override
	public void onError(String errorCode, String errorMsg) {
		
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		// Only the weekly store is written here, with no index store update as in the daily list.
		ReceiveWeeklyListEntity response = (ReceiveWeeklyListEntity)entity;
		WeeklyDALEx.get().save(response.response_params);
	}

	@Override
	public void onTimeout() {
		
	}
}
