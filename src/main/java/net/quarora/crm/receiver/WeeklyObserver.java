/*
 * Sends refresh broadcasts for weekly reports. Adding a report refreshes the user's own list, and
 * adding a summary sends the WeeklyDALEx itself. Editing goes through the private notifyInfo,
 * which loads the report and, depending on the sender, refreshes either its detail view or the
 * received list.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeeklyDALEx;

public class WeeklyObserver {
	
	/**
	 * 新增周报
	 */
	public static void notifyWeeklyAdd(Context context){
		notifyMyList(context);
	}
	
	public static void notifyAddSummary(Context context, WeeklyDALEx summary){
		Intent intent = new Intent(BroadcastConstants.REFRESH_WEEKLY_ADDSUMMARY);
		intent.setPackage(context.getPackageName());
		// The whole summary record travels under the key summary, so the intent is bound to the
		// app package.
		intent.putExtra("summary", summary);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 编辑周报
	 */
	public static void notifyWeeklyEdit(Context context,String weeklyid){
		notifyInfo(context, weeklyid);
	}

	
	private static void notifyMyList(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_WEEKLY));
	}
	private static void notifyReceiveList(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SUBWEEKLY));
	}
	
	private static void notifyInfo(Context context, String weeklyid){
		// A null from queryById throws at getXwsender, so the id must exist.
		WeeklyDALEx weeklyDal = WeeklyDALEx.get().queryById(weeklyid);
		String lastaccount = CrmAppContext.getInstance().getLastAccount();
		// When the sender equals the current account, the detail refresh is sent with the id under
		// weeklyid; otherwise the received list refreshes.
		if (lastaccount.equals(""+weeklyDal.getXwsender())) {
			Intent intent = new Intent(BroadcastConstants.REFRESH_WEEKLY_INFO);
			intent.setPackage(context.getPackageName());
			intent.putExtra("weeklyid", weeklyid);
			context.sendBroadcast(intent);
		}else{
			notifyReceiveList(context);
		}
	}

}
