package net.quarora.crm.data.entity.chatmessage;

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
 * Sends a private message to one receiver and records the send status.
 */
public class SendMsgToSomeoneEntity extends ResponseEntity { 
	
	String response_params;
	
	public String request(ChatMessageDALEx dalex) {
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		String url = CrmAppContext.Api.API_SendMsgToSomeone;
		// The chat account must be numeric and the current user must exist locally, or this throws
		// outside the try.
		String args = createArgs(Integer.valueOf(dalex.getXwchateraccount()), dalex.getXwmessageid(), dalex.getXwcontent(), dalex.getXwcontenttype(),me.getUsername());
		String responseText = null;
		try {
			final String lastAccount = CrmAppContext.getInstance().getLastAccount();
			final String lastSessionid = CrmAppContext.getInstance().getLastSession();
			responseText = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				Gson gson = new Gson();
				SendMsgToSomeoneEntity response = gson.fromJson(responseText,
						SendMsgToSomeoneEntity.class);
				if (response.error_code == null
						|| response.error_code.equals("")) {
					// Status 2 marks the message delivered.
					dalex.setMessageSendStatus(2);
					ChatMessageDALEx.get().save(dalex);
					return "200";
				} else {
					//更新发送消息状态为错误
					dalex.setMessageSendStatus(3);
					ChatMessageDALEx.get().save(dalex);
					return response.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike SendMessageEntity, an empty reply or exception returns null without saving any
		// status.
		return null;
	}

	public String createArgs(int receiver, String messageId, String content,
			int msgType, String sendname) {
		JSONObject job = new JSONObject();
		try {
			job.put("msg_key",messageId);
			job.put("msg_type",msgType);
			job.put("receiver",receiver);
			job.put("content",content); 
			job.put("xwsendername",sendname);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}


}
