/*
 * Sends refresh broadcasts for daily reports. Adding a report refreshes the current user's list.
 * Editing goes through notifyInfo, which loads the report and, depending on who sent it, sends
 * either its detail refresh or the received-list refresh.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DailyDALEx;

/**
 * 日报通知器
 *
 */
public class DailyObserver {
	
	/**
	 * 新增日报
	 */
	public static void notifyAdd(Context context){
		notifyMyList(context);
	}
	
	/**
	 * 编辑日报
	 */
	public static void notifyEdit(Context context,String dailyid){
		notifyInfo(context, dailyid);
	}
	
	private static void notifyMyList(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_DAILY));
	}
	private static void notifyReceiveList(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_SUBDAILY));
	}
	
	public static void notifyInfo(Context context,String dailyid){
		// queryById must find the report, because a null result throws at getXwsender below.
		DailyDALEx dailyDal = DailyDALEx.get().queryById(dailyid);
		String lastaccount = CrmAppContext.getInstance().getLastAccount();
		// For the user's own report, the detail view is refreshed by id under xwdailyid; for
		// anyone else's report, the received list is refreshed instead.
		if (lastaccount.equals(""+dailyDal.getXwsender())) {
			Intent intent = new Intent(BroadcastConstants.REFRESH_DAILY_INFO);
			intent.setPackage(context.getPackageName());
			intent.putExtra("xwdailyid", dailyid);
			context.sendBroadcast(intent);
		}else{
			notifyReceiveList(context);
		}
	}


}
