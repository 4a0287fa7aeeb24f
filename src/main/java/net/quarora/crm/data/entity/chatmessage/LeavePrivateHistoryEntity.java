package net.quarora.crm.data.entity.chatmessage;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.dalex.VoiceReadStatusDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls offline private messages from one contact and marks unheard incoming voice notes.
 */
public class LeavePrivateHistoryEntity extends ResponseEntity{

	ChatMessageDALEx[] response_params;

	
	public String createArgs(String xwmessageid, int chaterid){
		JSONObject job = new JSONObject();
		try {
			job.put("interlocutor",chaterid);
			job.put("xwmessageid",xwmessageid);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}
	
	public String request(final String xwmessageid,final String chaterid) {

		final String url = CrmAppContext.Api.API_PrivacyMessage;
		// chaterid must parse as an int; otherwise NumberFormatException is thrown before the try
		// and escapes to the caller.
		String args = createArgs(xwmessageid,Integer.valueOf(chaterid));
		try {
			final String lastAccount = CrmAppContext.getInstance().getLastAccount();
			final String lastSessionid = CrmAppContext.getInstance().getLastSession();
			String responseText = HttpUtil.interactPostWithServer(url, args,
					UUID.fromString(lastSessionid), lastAccount, "");
			if (responseText != null && !responseText.equals("")) {
				Gson gson = new Gson();
				LeavePrivateHistoryEntity response = gson.fromJson(responseText,
						LeavePrivateHistoryEntity.class);
				if (response.error_code == null
						|| response.error_code.equals("")) {
					for(ChatMessageDALEx dalex : response.response_params){
						// The server reply does not carry the chat partner here, so it is set from
						// the request.
						dalex.setXwchateraccount(chaterid);
						
						//标记接收到的未读语音消息
						boolean isExsit = ChatMessageDALEx.get().isMessageExsit(dalex.getXwmessageid());
						boolean senderIsMe = CrmAppContext.getInstance().getLastAccount().equals(""+dalex.getXwsender());
						// Content type 3 is the type treated as voice here.
						boolean isVoice = dalex.getXwcontenttype()==3;
						if (!isExsit && !senderIsMe && isVoice) {
							VoiceReadStatusDALEx readStatus = new VoiceReadStatusDALEx();
							readStatus.setMsgid(dalex.getXwmessageid());
							readStatus.setStatus(0);
							readStatus.saveOrUpdate();
						}
						
						// The existence check above must run before this save, or every message
						// would already exist.
						ChatMessageDALEx.get().save(dalex);
						RecentlyMessageDALEx.get().save(dalex);
					}
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Type 2 with chaterid as recivers marks a private conversation,
							// unlike type 1 used for groups.
							new RemoveUnreadMarkEntity().request("", chaterid, xwmessageid, 2);
						}
					}).start();
					
					return "200";
				} else {
					return response.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
