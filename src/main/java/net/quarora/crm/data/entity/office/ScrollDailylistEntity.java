/*
 * Loads a further batch of daily entries from the daily-list endpoint, keyed by an update time,
 * and saves them locally. request overrides the parent's version with its own argument builder,
 * then hands any non-empty reply to dealResponse. dealResponse parses that reply into this class
 * with Gson and stores the entries.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollDailylistEntity extends DailylistEntity {
	DailyDALEx[] response_params;
	
	@Override
	public String request(String xwupdatetime){
		String url = CrmAppContext.Api.API_Office_DailyList;
		String args = createArgs(xwupdatetime);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
			
			// A null or empty reply skips parsing and is returned as it came.
			if(json != null && !json.equals("")){
				json = dealResponse(json);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(String xwupdatetime){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwupdatetime", xwupdatetime);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();

	}

	@Override
	public String dealResponse(String json) {
		ScrollDailylistEntity response = new Gson().fromJson(json, ScrollDailylistEntity.class);
		// Success means an empty error_code, and the reply is then replaced by "200"; otherwise
		// nothing is saved and the raw JSON text is returned for the caller to inspect.
		if(TextUtils.isEmpty(response.error_code)){
			DailyDALEx.get().save(response.response_params);
			json = "200";
		}
		return json;
	}
}
