/*
 * Sends refresh broadcasts for CRM groups. notifyUnread sends REFRESH_TAB_MESSAGE, the same action
 * MessageObserver uses for the message tab, and then the group unread-count action.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 广播CRM群组
 *
 */
public class CRMTeamObserver {
	
	/**
	 * 刷新消息列表（不会出现变化，只是被独立拎出来了）
	 * @param context
	 */
	public static void notifyMessageList(Context context){
		Intent intent = new Intent(BroadcastConstants.REFRESH_MESSAGE_CRMTEAM_LIST);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 根据群消息的未读数，刷新消息标签
	 * @param context
	 */
	public static void notifyMessageTab(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_MESSAGE));
	}
	
	/**
	 * 通知CRM群组列表刷新未读消息数
	 */
	public static void notifyMessageUnreadNum(Context context){
		Intent intent = new Intent(BroadcastConstants.REFRESH_MESSAGE_CRMTEAM);
		context.sendBroadcast(intent);
	}

	/**
	 * 有未读消息
	 * @param context
	 */
	public static void notifyUnread(Context context){
		// The tab goes first and the group list's unread count second; each is a bare broadcast
		// with no extras.
		notifyMessageTab(context);
		notifyMessageUnreadNum(context);
	}
	

	
}
