package net.quarora.crm.data.entity.chatmessage;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a group message and records its outcome on the local row.
 */
public class SendMessageEntity extends ResponseEntity{

	String response_params;
	

	public String createArgs(String msg_key, int chattype){
		JSONObject job = new JSONObject();
		try {
			job.put("msg_key",msg_key);
			job.put("chattype",chattype);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}
	
	public String request(String url, ChatMessageDALEx con) {
		String responseText = null;
		String groupid = con.getXwgroupid();
		String content = con.getXwcontent();
		String messageId = con.getXwmessageid();
		int msgType = con.getXwcontenttype();
		int msgFormattype = con.getXwmessageformattype();
		// me is used without a null check, so an account missing from local contacts throws before
		// the try.
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		
		String args = createSendMsgArgs(groupid,messageId,content,msgType,msgFormattype,me.getUsername());
		
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSession = CrmAppContext.getInstance().getLastSession();
			responseText = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSession), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				Gson gson = new Gson();
				SendMessageEntity response = gson.fromJson(responseText, SendMessageEntity.class);
				if (response.error_code == null || response.error_code.equals("")) {
					// Success with an empty response_params means delivered (status 2); a
					// non-empty value is treated as failure (status 3) and returned as the
					// message.
					if(TextUtils.isEmpty(response.response_params)){
						con.setMessageSendStatus(2);
						ChatMessageDALEx.get().save(con);
						return "200";
					}else{
						con.setMessageSendStatus(3);
						ChatMessageDALEx.get().save(con);
						return response.response_params;
					}
					
				} else {
					con.setMessageSendStatus(3);
					ChatMessageDALEx.get().save(con);
					return response.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every path that returns null first stores status 3, so the row never remains in a
		// sending state.
		con.setMessageSendStatus(3);
		ChatMessageDALEx.get().save(con);
		return null;
	}

	/**
	 * msg_key carries the client message id so the server reply can be tied to the local row.
	 */
	public String createSendMsgArgs(String groupid, String messageId,
			String content, int msgType,int msgFormattype,String sendname) {
		JSONObject job = new JSONObject();
		try {
			job.put("groupid",groupid);
			job.put("msg_key",messageId);
			job.put("msg_type",msgType);
			job.put("msg_formattype",msgFormattype);
			job.put("content",content); 
			job.put("xwsendername",sendname); 
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}

}
