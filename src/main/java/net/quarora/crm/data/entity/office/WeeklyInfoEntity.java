/*
 * Fetches full weekly entries for the given ids and saves them to the weekly store. The ids travel
 * in the single string field xwweeklyids, in whatever form the caller joined them. request returns
 * "200" once the entries are saved; an error reply is returned unchanged, and null comes back if
 * any step throws.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyInfoEntity extends ResponseEntity {
	WeeklyDALEx[] response_params;
	
	public String request(String xwweeklyids){
		String url = CrmAppContext.Api.API_Office_WeeklyInfo;
		String args = createArgs(xwweeklyids);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
			
			if(json != null && !json.equals("")){
				WeeklyInfoEntity response = new Gson().fromJson(json, WeeklyInfoEntity.class);
				// On an error reply nothing is saved and the raw JSON, not error_msg, is returned.
				if(TextUtils.isEmpty(response.error_code)){
					WeeklyDALEx.get().save(response.response_params);
					json = "200";
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(String xwweeklyids){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwweeklyids", xwweeklyids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
