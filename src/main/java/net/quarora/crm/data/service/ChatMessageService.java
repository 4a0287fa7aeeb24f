/*
 * Maps each chat operation onto one request entity of its own and forwards the caller's values as
 * they are, with no checks or defaults added here. The class has no fields, so calls share no
 * state and need no set order. sendMessage is the one place with a branch: it picks the group or
 * the one-to-one sender from the message itself.
 */
package net.quarora.crm.data.service;

import android.text.TextUtils;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.entity.chatmessage.GetMessagesEntity;
import net.quarora.crm.data.entity.chatmessage.GroupHistoryEntity;
import net.quarora.crm.data.entity.chatmessage.IgnoreGroupHistoryEntity;
import net.quarora.crm.data.entity.chatmessage.LeaveMessageEntity;
import net.quarora.crm.data.entity.chatmessage.PrivateHistoryEntity;
import net.quarora.crm.data.entity.chatmessage.SendMessageEntity;
import net.quarora.crm.data.entity.chatmessage.SendMsgToSomeoneEntity;
import net.quarora.crm.data.entity.chatmessage.SetUnReceiveMsgEntity;
import net.quarora.crm.data.entity.chatmessage.VoiceDownloadEntity;

/**
 * Chat requests (messages, history, offline messages, sending). Each method creates a fresh
 * entity and returns its request result unchanged.
 */
public class ChatMessageService {

	/**
	 * Key, code and chat type go to the entity unchanged, so null or empty strings reach it as
	 * given.
	 */
	public String getMessages(String msg_key, String msg_code, int chattype) {
		GetMessagesEntity entity = new GetMessagesEntity();
		return entity.request(msg_key, msg_code, chattype);
	}

	/**
	 * 群聊（含商机聊天）历史消息
	 */
	public String groupHistory(String xwmessageid, String groupid) {
		GroupHistoryEntity entity = new GroupHistoryEntity();
		return entity.request(xwmessageid, groupid);
	}

	/**
	 * 私聊历史消息
	 */
	public String privateHistory(String xwmessageid, String interlocutor) {
		PrivateHistoryEntity entity = new PrivateHistoryEntity();
		return entity.request(xwmessageid, interlocutor);
	}

	/**
	 * 屏蔽期间的群聊历史消息
	 */
	public String ignoreGroupHistory(String xwmessageid, String groupid) {
		IgnoreGroupHistoryEntity entity = new IgnoreGroupHistoryEntity();
		return entity.request(xwmessageid, groupid);
	}

	/**
	 * 离线消息
	 */
	public String leaveMessage() {
		LeaveMessageEntity entity = new LeaveMessageEntity();
		return entity.request();
	}

	/**
	 * A message with a group id goes to its group, any other to its one receiver.
	 */
	public String sendMessage(ChatMessageDALEx message) {
		// TextUtils.isEmpty is true for both null and "", so a message whose group id is either
		// one takes the one-receiver path; a message with group id "g1" goes to the group path
		// instead.
		if (TextUtils.isEmpty(message.getXwgroupid())) {
			SendMsgToSomeoneEntity entity = new SendMsgToSomeoneEntity();
			return entity.request(message);
		}
		SendMessageEntity entity = new SendMessageEntity();
		// The group path names its API constant here, while the one-receiver entity is given only
		// the message.
		return entity.request(CrmAppContext.Api.API_SendMsgToGroup, message);
	}

	/**
	 * 群消息屏蔽设置
	 */
	public String setUnReceiveMsg(String groupid, int type) {
		SetUnReceiveMsgEntity entity = new SetUnReceiveMsgEntity();
		return entity.request(groupid, type);
	}

	/**
	 * The file id is handed to VoiceDownloadEntity unchanged; whatever that entity answers comes
	 * back as the result.
	 */
	public String downloadVoide(String idFile) {
		VoiceDownloadEntity entity = new VoiceDownloadEntity();
		return entity.request(idFile);
	}
}
