/*
 * Sends chat refresh broadcasts for the group list, the recent list, the chat room and a single
 * message. The add-member and delete-member events fire all four in the same order, while
 * notifyIgnore refreshes only the two lists. notifyUnread hands off to MessageObserver so that the
 * message tab and message list refresh as well.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.data.dalex.ChatMessageDALEx;

public class ChatObserver {
	
	public static void notifyGroupList(Context context) {
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATGROUP));
	}
	
	public static void notifyRecentlyList(Context context) {
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RECENTLY));
	}
	
	public static void notifyChatMessage(Context context,ChatMessageDALEx message) {
		Intent intent = new Intent(BroadcastConstants.REFRESH_CHATMESSAGEINFO);
		// The intent is bound to the app package because the ChatMessageDALEx travels as the extra
		// named message.
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}
	
	public static void notifyChatRoomInfo(Context context) {
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_CHATROOM));
	}
	
	/**
	 * 增加成员
	 */
	public static void notifyChatGroupAddMember(Context context,ChatMessageDALEx message) {
		notifyGroupList(context);
		notifyRecentlyList(context);
		notifyChatRoomInfo(context);
		notifyChatMessage(context,message);
	}
	
	/**
	 * 删除成员(或退出群)
	 */
	public static void notifyChatGroupDeleteMember(Context context,ChatMessageDALEx message){
		notifyGroupList(context);
		notifyRecentlyList(context);
		notifyChatRoomInfo(context);
		notifyChatMessage(context,message);
	}
	
	/**
	 * 设置免打扰
	 */
	public static void notifyIgnore(Context context){
		notifyGroupList(context);
		notifyRecentlyList(context);
	}
	
	/**
	 * 推送消息
	 */
	public static void notifyUnread(Context context){
		notifyRecentlyList(context);
		notifyGroupList(context);
		
		// This adds MessageObserver's tab and message-list broadcasts after the chat lists.
		MessageObserver.notifyUnread(context);
	}
	

}
