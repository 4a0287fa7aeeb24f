/*
 * Fetches daily entries keyed by a send time and stores them locally. request posts xwsendtime
 * with the stored account and session, then gives the reply and this object, as listener, to
 * handleResponse, whose result becomes the return value. The success callback writes the returned
 * entries to both the daily store and the daily index store.
 */
package net.quarora.crm.data.entity.office;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.DailyIndexDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveDailyListEntity extends ResponseEntity implements ResponseEntity.OnResponseListener {
	DailyDALEx[] response_params;
	
	public String request(String xwsendtime){
		String url = CrmAppContext.Api.API_Office_ReceiveDailyList;
		String args = createArgs(xwsendtime);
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
	
	private String createArgs(String xwsendtime){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwsendtime", xwsendtime);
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
		// The cast assumes the entity passed to the callback is of this class; its response_params
		// array is saved to the daily store first, then to the index store.
		ReceiveDailyListEntity response = (ReceiveDailyListEntity)entity;
		DailyDALEx.get().save(response.response_params);
		DailyIndexDALEx.get().save(response.response_params);
	}

	@Override
	public void onTimeout() {
		
	}
}
