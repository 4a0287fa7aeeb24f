/*
 * Sends message-center broadcasts. notifyUnread refreshes the tab and then the list, and the info
 * methods send one record id or many to the detail view in package-bound intents.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MessageObserver {
	
	private static void notifyList(Context context) {
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MESSAGE_LIST));
	}
	
	private static void notifyTab(Context context) {
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_MESSAGE));
	}
	
	public static void notifyUnread(Context context) {
		// Each call logs at debug level, then refreshes the tab before the list.
		Log.d("MessageListView", "！！！！！！！！！！！！！ ---------- messageList 刷新列表 ");
		notifyTab(context);
		notifyList(context);
	}
	
	public static void notifyMessageInfo(Context context,String recordId){
		Intent intent = new Intent(BroadcastConstants.REFRESH_MESSAGE_INFO);
		intent.setPackage(context.getPackageName());
		intent.putExtra("recordId", recordId);
		context.sendBroadcast(intent);
	}
	
	public static void notifyMessageInfos(Context context,String[] recordIds){
		Intent intent = new Intent(BroadcastConstants.REFRESH_MESSAGE_INFOS);
		intent.setPackage(context.getPackageName());
		// The ids travel as a String array under recordIds, a key separate from the single
		// recordId used by notifyMessageInfo.
		intent.putExtra("recordIds", recordIds);
		context.sendBroadcast(intent);
	}
}
