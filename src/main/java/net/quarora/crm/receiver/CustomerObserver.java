/*
 * Sends customer refresh broadcasts for the list, detail, dynamic, title and tab views. notifyList
 * chooses the my list or the related list, either from an explicit ListType or by comparing the
 * customer's principal with the current account. notifyUnread builds on that choice and adds the
 * title and tab refreshes.
 */
package net.quarora.crm.receiver;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;

public class CustomerObserver {
	 
	public static enum ListType{
		MyCustomer,
		RelatedCustomer,
		AllCustomer
	}
	
	public static void notifyList(Context context,ListType type){
		// The switch has no default, but every ListType value is handled, and AllCustomer sends
		// both list actions. A null type throws when it is switched on.
		switch (type) {
		case MyCustomer:
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYCUSTOMER));
			break;
		case RelatedCustomer:
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RELATEDCUSTOMER));
			break;
		case AllCustomer:
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_MYCUSTOMER));
			context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_RELATEDCUSTOMER));
		}
	}
	
	public static void notifyList(Context context,CustomerDALEx customer){
		String lastaccount = CrmAppContext.getInstance().getLastAccount();
		// The string is built from the principal first, so equals never runs on null, and a null
		// lastaccount simply gives RelatedCustomer. For example, principal 42 with account "42"
		// refreshes MyCustomer.
		if ((""+customer.getXwprincipal()).equals(lastaccount)) {
			notifyList(context, ListType.MyCustomer);
		}else {
			notifyList(context, ListType.RelatedCustomer);
		}
	}

	/**有未读信息时刷新列表*/
	public static void notifyUnread(Context context,CustomerDALEx customer){
		notifyList(context, customer);
		notifyTitle(context);
		
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TAB_CUSTOMER));
	}
	
	/**详情页刷新*/
	public static void notifyInfo(Context context,CustomerDALEx customer){
		Intent intent = new Intent();
		intent.setAction(BroadcastConstants.REFRESH_CUSTOMERINFO);
		intent.setPackage(context.getPackageName());
		// The full record is sent, and setPackage keeps it inside the app.
		intent.putExtra("customer", customer);
		context.sendBroadcast(intent);
	}
	/**客户动态*/
	public static void notifyDynamic(Context context){
		Intent intent = new Intent(BroadcastConstants.REFRESH_CUSTOMERDYNAMIC_LIST);
		context.sendBroadcast(intent);
	}
	/**客户标签刷新*/
	public static void notifyTitle(Context context){
		context.sendBroadcast(new Intent(BroadcastConstants.REFRESH_TITLE_CUSTOMER_STATUS));
	}
	
	/**添加客户刷新列表*/
	public static void notifyAddCustomer(Context context){
		// A new customer refreshes only the my list; the related list and the title are left as
		// they are.
		notifyList(context, ListType.MyCustomer);
	}
	
	
	
	
}
