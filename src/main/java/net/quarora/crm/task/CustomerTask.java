/*
 * Runs one customer request off the UI thread, chosen by the task type fixed at construction, and
 * reports the outcome by broadcast. startTask hands the params to the parallel pool,
 * doInBackground builds a CustomerService and casts the params by position for that type, and
 * onPostExecute sends "broadcast_customer" tagged with the type, then a tab refresh. Search-style
 * types carry the raw response string; the rest carry only a flag that is true when the result is
 * non-null.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class CustomerTask extends CrmBackgroundTask{
	

	public static final int Task_MyCustomer = 100;
	public static final int Task_RelatedCustomer = 101;
	public static final int Task_AddCustomer = 102;
	public static final int Task_CheckCustName = 103;
	public static final int Task_QuerySubCust = 104;
	public static final int Task_SearchCustomerOnline = 105;
	public static final int Task_CustomerInfo = 106;
	public static final int Task_CustomerDynamic = 107;
	public static final int Task_CustomerDynamicAdd = 108;
	public static final int Task_CustomerDynamicInfo = 109;
	public static final int Task_LocalCustomer = 110;
	public static final int Task_CanTransferCustomer = 111;
	public static final int Task_TransferCustomer = 112;
	public static final int Task_GetTransferCustByIds = 113;
	public static final int Task_GetTransferCustByName = 114;
	public static final int Task_QueryTotalCust = 115;
	/**
	 * The advanced search codes expect params[0] to be a List of IFilterModel filters and
	 * params[1] a single IFilterModel used as the sort order.
	 */
	public static final int Task_AdvancedSearch_sub = 1997;
	public static final int Task_AdvancedSearch_all = 1998;
	
	
	public static final int SearchType_sub_name = 1;
	
	
	private int taskType;
	Context context;
	/**
	 * Starts at 0 and is sent as the "searchType" extra, together with searchIds, for the
	 * search-style types only.
	 */
	private int searchType = 0;
	private String[] searchIds;
	public CustomerTask(Context context, int taskType) {
		super(context);
		this.context = context;
		this.taskType = taskType;
	}

	@Override
	public void setAtomicity(boolean isAtomicity) {
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		CustomerService entity = new CustomerService();
		try {
			// updatetime is null on every path, so the my, related and local customer lists are
			// always requested with a null update time.
			String updatetime = null;
			switch (taskType) {
			case Task_MyCustomer:
				result = entity.getMyCustomer(updatetime);
				break;
			case Task_RelatedCustomer:
				result = entity.getMyRelatedCustomer(updatetime);
				break;
			case Task_CheckCustName:
				// Each case reads params by position; a missing or wrongly typed argument throws,
				// is caught below, and ends as a null result.
				String custName = (String) params[0];
				result = entity.checkCustName(custName);
				break;
			case Task_SearchCustomerOnline:
				String searchInfo = (String) params[0];
				result = entity.searchCustomersOnline(searchInfo);
				break;
			case Task_CustomerInfo:
				String ctid = (String) params[0];
				result = entity.customerInfo(ctid);
				break;
			case Task_CustomerDynamic:
				String custid = (String) params[0];
				String sendtime = (String) params[1];
				result = entity.customerDynamic(custid, sendtime);
				break;
			case Task_CustomerDynamicAdd:
				CustomerDynamicDALEx dalex = (CustomerDynamicDALEx) params[0];
				result = entity.customerDynamicAdd(dalex);
				break;
			case Task_CustomerDynamicInfo:
				String dynamicid = (String) params[0];
				result = entity.customerDynamicInfo(dynamicid);
				break;
			case Task_LocalCustomer:
				result = entity.getLocalCustomer(updatetime);
				break;
			case Task_CanTransferCustomer:
				result = entity.getCanTransferCustomer();
				break;
			case Task_GetTransferCustByIds:
				String custIds = (String) params[0];
				result = entity.getTransferCustByIds(custIds);
				break;
			case Task_GetTransferCustByName:
				String name = (String) params[0];
				result = entity.getTransferCustByName(name);
				break;
			case Task_AdvancedSearch_sub:
				@SuppressWarnings("unchecked")
				List<IFilterModel> subFilters = (List<IFilterModel>) params[0];
				IFilterModel subOrder = (IFilterModel) params[1];
				// The single order model is wrapped in a one-element array, since the service
				// takes an array of orders.
				result = entity.advancedSearchSub(subFilters, new IFilterModel[]{subOrder});
				break;			
			case Task_AdvancedSearch_all:
				@SuppressWarnings("unchecked")
				List<IFilterModel> filters = (List<IFilterModel>) params[0];
				IFilterModel order = (IFilterModel) params[1];
				result = entity.advancedSearchAll(filters, new IFilterModel[]{order});
				break;		
			default:
				break;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		boolean istrue;
		
		Intent i = new Intent("broadcast_customer");
		i.putExtra("taskType", taskType);
		// For these four types the receiver gets the raw response string, which is null on
		// failure, rather than a success flag.
		if (taskType == Task_CheckCustName || taskType == Task_SearchCustomerOnline || taskType == Task_QuerySubCust || taskType == Task_QueryTotalCust) {
			i.putExtra("response", result);
			i.putExtra("searchType", searchType);
			i.putExtra("searchIds", searchIds);
		} else {
			// Any non-null response counts as success, whatever its content.
			istrue = result != null;
			i.putExtra("result", istrue);
		}
		context.sendBroadcast(i);
		
		// Sent after every task type, whether it succeeded or failed.
		context.sendBroadcast(new Intent("broadcast_refresh_tab_customer"));
	}
	
	@Override
	public void startTask(Context context, Object... params) {
		// A null params becomes an empty array, so any type that reads params[0] fails with an
		// index error and reports null.
		if (null == params)
			params = new Object[] {};
		// From HONEYCOMB on, the task goes to the shared parallel pool; on older versions plain
		// execute is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
		else
			execute(params);
	}

	@Override
	public void reStart(Context context, Object[] params) {
	}

}
