/*
 * Turns changes to business records into refresh broadcasts. Each event method (transfer, concern,
 * stage, abandon, unread, report, win, delay) calls the shared helpers notifyInfo, notifyList and
 * notifyTitle in a fixed order. notifyInfo sends the record itself in a package-bound intent,
 * while notifyList maps a ListType to at most one list action and then always sends the business
 * title-status action. The overload of notifyList that takes a record chooses which lists to
 * refresh by comparing the record's manager with the last account from CrmAppContext.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;

public class BusinessObserver {
	 
	/**
	 * SubBusiness, PublicBusiness and Dyncmic fall into the default branch of notifyList, so for
	 * them only the title-status broadcast is sent.
	 */
	public static enum ListType{
		MyBusiness,
		SubBusiness,
		ConcernBusiness,
		ReportBusiness,
		PublicBusiness,
		Dyncmic
	}
	
	/**
	 * It looks the record up by id and sends nothing when queryById returns null, so an unknown id
	 * is ignored.
	 */
	public static void notifyInfo(Context context,String businessid){
		BusinessDALEx business = BusinessDALEx.get().queryById(businessid);
		if (business != null) {
			notifyInfo(context, business);
		}
	}
	
	public static void notifyInfo(Context context,BusinessDALEx business){
		Intent intent = new Intent(BroadcastConstants.REFRESH_BUSINESS_INFO);
		// setPackage keeps this broadcast, which carries the record, inside the app.
		intent.setPackage(context.getPackageName());
		// The record travels whole as an extra, so BusinessDALEx must fit one of Intent's putExtra
		// overloads, such as Serializable or Parcelable.
		intent.putExtra("business", business);
		context.sendBroadcast(intent);
	}
	
	public static void notifyList(Context context,ListType type){
		switch (type) {
		case MyBusiness:
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_BUSINESS_MYBUSINESS));
			break;
		case ConcernBusiness:
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_BUSINESS_CONCERN));
			break;
		case ReportBusiness:
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_BUSINESS_REPORT));
			break;
		default:
			break;
		}
		// This runs after every switch branch, default included, so each notifyList call adds one
		// title-status broadcast; notifyReport, for example, sends three.
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TITLE_BUSINESS_STATUS));
	}
	
	public static void notifyList(Context context,BusinessDALEx business){
		String lastaccount = CrmAppContext.getInstance().getLastAccount();
		// An abandoned record refreshes no list here.
		if (business.getXwstatus() != BusinessDALEx.BusinessStatus.Abandon.code) {
			// The manager becomes a string through ""+ before the comparison, so manager 1001 is
			// compared as "1001". lastaccount must be non-null because equals is called on it. A
			// match refreshes MyBusiness and ReportBusiness; anything else refreshes only
			// ConcernBusiness.
			if (lastaccount.equals(""+business.getXwmanager())) {
				notifyList(context,ListType.MyBusiness);
				notifyList(context, ListType.ReportBusiness);
			}else{
				notifyList(context,ListType.ConcernBusiness);
			}
		}
		
	}
	
	public static void notifyDynamicList(Context context,Intent intent){
		// This overwrites the caller's action and package but keeps its extras, so callers pass
		// data to the dynamic list through the intent they build.
		intent.setAction(BroadcastConstants.REFRESH_BUSINESSDYNAMIC_LIST);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void notifySubBusinessList(Context context,Intent intent){
		intent.setAction(BroadcastConstants.REFRESH_BUSINESS_SUB);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
	
	public static void notifyPublicBusinessList(Context context){
		Intent intent = new Intent(BroadcastConstants.REFRESH_BUSINESS_ABANDON);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 转交业务
	 */
	public static void notifyBusinessTranself(Context context,List<String> businessids){
		// The PublicBusiness call yields only a title-status broadcast. After that, each
		// transferred id is looked up and its record re-sent, and ids that are not found are
		// skipped.
		notifyList(context, ListType.MyBusiness);
		notifyList(context, ListType.ConcernBusiness);
		notifyList(context, ListType.PublicBusiness);
		for (String businessid : businessids) {
			BusinessObserver.notifyInfo(context, businessid);
		}
	}
	/**
	 * 关注业务
	 */
	public static void notifyConcern(Context context,BusinessDALEx business){
		// It refreshes both MyBusiness and ConcernBusiness without checking ownership, then sends
		// the record, then the title status once more.
		notifyList(context, ListType.MyBusiness);
		notifyList(context, ListType.ConcernBusiness);
		notifyInfo(context, business);
		notifyTitle(context);
	}
	/**
	 * 推进阶段
	 */
	public static void notifyStage(Context context,BusinessDALEx business){
		notifyInfo(context, business);
		// A stage change picks its lists by ownership, so an abandoned record gets only the info
		// broadcast.
		notifyList(context, business);
	}
	/**
	 * 放弃业务
	 */
	public static void notifyAbondan(Context context,BusinessDALEx business){
		notifyInfo(context, business);
		// It refreshes the public (abandon) list and MyBusiness, then the title.
		notifyPublicBusinessList(context);
		notifyList(context, ListType.MyBusiness);
		
		notifyTitle(context);
	}
	/**
	 * 业务动态
	 */
	public static void notifyDynamic(Context context,BizDynamicDALEx dynamic){
		// It sends the bare action with no extras, so receivers get no data about the dynamic.
		Intent intent = new Intent(BroadcastConstants.REFRESH_BUSINESSDYNAMIC);
		context.sendBroadcast(intent);
	}
	/**
	 * 未读消息
	 * @param context
	 * @param business
	 */
	public static void notifyUnread(Context context,BusinessDALEx business){
		notifyInfo(context, business);
		notifyList(context, business);
		notifyTitle(context);
		
		// The business tab badge is refreshed last, after the list update that depends on
		// ownership.
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_BUSINESS));
	}

	/**
	 * 申报， 弃标   锁定解锁
	 * @param context
	 * @param business
	 */
	public static void notifyReport(Context context,BusinessDALEx business){
		// notifyReport, notifyWin and notifyDelay send the same sequence: the record, then the
		// Concern, My and Report lists, each list followed by a title-status broadcast.
		notifyInfo(context, business);
		notifyList(context,ListType.ConcernBusiness);
		notifyList(context,ListType.MyBusiness);
		notifyList(context,ListType.ReportBusiness);
	}
	/**
	 * 赢得业务
	 * @param context
	 * @param business
	 */
	public static void notifyWin(Context context,BusinessDALEx business){
		notifyInfo(context, business);
		notifyList(context,ListType.ConcernBusiness);
		notifyList(context,ListType.MyBusiness);
		notifyList(context,ListType.ReportBusiness);
	}
	/**
	 * 延迟业务
	 * @param context
	 * @param business
	 */
	public static void notifyDelay(Context context,BusinessDALEx business){
		notifyInfo(context, business);
		notifyList(context,ListType.ConcernBusiness);
		notifyList(context,ListType.MyBusiness);
		notifyList(context,ListType.ReportBusiness);
	}
	
	
	public static void notifyTitle(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TITLE_BUSINESS_STATUS));
	}
	
	
}
