/*
 * Posts a comment on a weekly entry and, once the server reports no error, saves the comment in
 * the local comment store. The body combines the comment's fields with the current account's
 * username, a fresh timestamp from CommonUtil and commenttype 0, and reuses the comment id as
 * msg_key. request returns "200" on success, the server's error_msg on failure, or the raw reply,
 * which is null if a call throws.
 */
package net.quarora.crm.data.entity.office;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyCommentEntity extends ResponseEntity {
	String response_params;
	
	public String request(OfficeCommentDALEx dalex){
		String url = CrmAppContext.Api.API_Office_WeeklyComment;
		// Returns null before the request is sent if no contact matches the current account.
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		if (me == null) {
			return null;
		}
		String content = me.getUsername();
		String args = createArgs(dalex, content);
		String json = null;
		try{
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			System.out.println(json);
			
			if(json != null && !json.equals("")){
				WeeklyCommentEntity response = new Gson().fromJson(json, WeeklyCommentEntity.class);
				if(TextUtils.isEmpty(response.error_code)){
					OfficeCommentDALEx.get().save(dalex);
					json = "200";
				}else{
					json = response.error_msg;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(OfficeCommentDALEx dalex, String content){
		JSONObject jb = new JSONObject();
		try {
			// The weekly id sent to the server is read from the comment's xwdynamicid field.
			jb.put("xwweeklyid", dalex.getXwdynamicid());
			jb.put("xwcommentid", dalex.getXwcommentid());
			jb.put("xwcommenttime", CommonUtil.getTime());
			jb.put("xwdescript", dalex.getXwcontent());
			jb.put("commenttype", 0);
			// Using the comment id as msg_key ties the message key to this comment, unlike the
			// submit calls, which draw a new random UUID each time.
			jb.put("msg_key", dalex.getXwcommentid());
			jb.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
