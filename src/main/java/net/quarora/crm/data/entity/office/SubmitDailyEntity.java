/*
 * Sends one daily entry to the server and saves it locally once the server accepts it. request
 * looks up the current account's contact to use its username as the content field, and draws a
 * fresh random msg_key on every call. It then builds the JSON body from the entry and posts it
 * with the stored account and session. The reply sets the result: "200" after saving, a non-empty
 * response_params text, or the server's error_msg.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitDailyEntity extends ResponseEntity{
	String response_params;
	
	public String request(DailyDALEx daily){
		String url = CrmAppContext.Api.API_Office_SubmitDaily;
		String msg_key = UUID.randomUUID().toString();
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		// If the contact lookup returns null, this call throws before the try block, so the
		// exception reaches the caller instead of being printed.
		String content = me.getUsername();
		String args = createArgs(daily, msg_key, content);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
			
			if(json != null && !json.equals("")){
				SubmitDailyEntity response = new Gson().fromJson(json, SubmitDailyEntity.class);
				if(TextUtils.isEmpty(response.error_code)){
					// The entry is saved only when both error_code and response_params are empty;
					// a non-empty response_params is returned as it is and nothing is stored.
					if(TextUtils.isEmpty(response.response_params)){
						DailyDALEx.get().save(daily);
						json = "200";
					}else{
						json = response.response_params;
					}
				}else{
					json = response.error_msg;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(DailyDALEx dalex, String msg_key, String content){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwdailyid", dalex.getXwdailyid());
			jb.put("xwsendtime", dalex.getXwsendtime());
			jb.put("xwcontent", dalex.getXwcontent());
			jb.put("receivenumbers", dalex.getReviewersnum());
			jb.put("ccnumbers", dalex.getCcsnum());
			jb.put("xwdate", dalex.getXwdate());
			jb.put("msg_key", msg_key);
			jb.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
