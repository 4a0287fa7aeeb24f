/*
 * Sends one weekly entry to the server and saves it in the weekly store once the server accepts
 * it. request takes the current account's username as content and draws a random msg_key per call.
 * It builds a JSON body whose recipient fields depend on the week type, and posts it with the
 * stored account and session. The result is "200" after saving, a non-empty response_params text,
 * the server's error_msg, or the raw reply otherwise.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitWeeklyEntity extends ResponseEntity  {
	String response_params;
	
	public String request(WeeklyDALEx weekly){
		String url = CrmAppContext.Api.API_Office_SubmitWeekly;
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		// A null contact makes this call throw outside the try block, so the exception propagates
		// to the caller.
		String content = me.getUsername();
		String msg_key = UUID.randomUUID().toString();
		String args = createArgs(weekly, msg_key, content);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
			
			if(json != null && !json.equals("")){
				SubmitWeeklyEntity response = new Gson().fromJson(json, SubmitWeeklyEntity.class);
				if(TextUtils.isEmpty(response.error_code)){
					// The save happens only when error_code and response_params are both empty.
					if(TextUtils.isEmpty(response.response_params)){
						WeeklyDALEx.get().save(weekly);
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
	
	private String createArgs(WeeklyDALEx weekly, String msg_key, String content){
		JSONObject jb = new JSONObject();
		try {
			jb.put("xwweeklyplanid", weekly.getXwweeklyplanid());
			jb.put("xwweeklyid", weekly.getXwweeklyid());
			jb.put("xwweektime", weekly.getXwweektime());
			jb.put("xwweekdiviedid", weekly.getXwweekdiviedid());
			jb.put("xwsendtime", weekly.getXwsendtime());
			jb.put("xwdescript", weekly.getXwdescript());
			jb.put("xwweektype", weekly.getXwweektype());
			// Recipients are sent only for week type 0; any other type sends empty receivenumbers
			// and cc_numbers. A null cc list becomes an empty string because JSONObject.put with a
			// null value removes the key instead of storing it.
			if(weekly.getXwweektype() == 0){
				jb.put("receivenumbers", weekly.getReviewersnum());
				jb.put("cc_numbers", weekly.getCcsnum() == null ? "" : weekly.getCcsnum());
			}else{
				jb.put("receivenumbers", "");
				jb.put("cc_numbers", "");				
			}
			jb.put("msg_key", msg_key);
			jb.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
