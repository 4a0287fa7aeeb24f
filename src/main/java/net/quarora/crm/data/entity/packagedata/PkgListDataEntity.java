/*
 * Downloads package list data changed since a given time (chat groups, business opportunities and
 * customers) and saves each kind locally. request stores three values in fields: the caller's
 * time, the request start time by the local clock, and a millisecond start mark. It posts the time
 * and passes the reply to handleResponse with this object as listener. onSuccess then saves
 * groups, business and customers in that order, logging the milliseconds since the request started
 * after each. dealBusiness and dealCustomer also record refresh times, and dealCustomer moves the
 * customer sync timestamp.
 */
package net.quarora.crm.data.entity.packagedata;

import android.util.Log;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgListDataEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{

	ResponseParams response_params;
	String customer_updatetime;
	/**
	 * Set in request and read by onSuccess, so the times logged there include the network wait.
	 */
	long startTime;
	// Taken when the request starts, so a change the server takes during the download is fetched
	// again by the next incremental sync.
	String requesttime;
	
	public String request(String customer_updatetime) {
		this.customer_updatetime = customer_updatetime; 
		this.requesttime = CommonUtil.getTime();
		String url = CrmAppContext.Api.API_PackageData_ListData;
		String args = createArgs(customer_updatetime);		
		String json = null;
		try {	
			String username = CrmAppContext.getInstance().getLastAccount();
			String sessionId= CrmAppContext.getInstance().getLastSession();
			startTime= System.currentTimeMillis();  
			Log.d("pkgListData", " getServerData 0");
			json = HttpUtil.interactPostWithServer(url, args,UUID.fromString(sessionId),username,"");
			Log.d("pkgListData", " getServerData "+(System.currentTimeMillis()-startTime));
			json = handleResponse(json, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(String updatetime){
		  JSONObject jb = new JSONObject();
		  try {
			// Only this one value is sent; the chat group and business sets have no time of their
			// own in the request.
			jb.put("updatetime", updatetime);
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		return jb.toString();
	}

	@Override
	public void onTimeout() {
	

	}

	@Override
	public void onSuccess(String responseObject, ResponseEntity responseEntity) {
		PkgListDataEntity pkgentity=(PkgListDataEntity)responseEntity;
		ChatGroupDALEx.get().save(pkgentity.response_params.groupinfo);
		Log.d("pkgListData", " dealData ChatGroup "+(System.currentTimeMillis()-startTime));
		dealBusiness(pkgentity.response_params.opporinfo);
		Log.d("pkgListData", " dealData Business "+(System.currentTimeMillis()-startTime));
		dealCustomer(pkgentity.response_params.customerinfo, customer_updatetime);
		Log.d("pkgListData", " dealData Customer "+(System.currentTimeMillis()-startTime));
	}

	@Override
	public void onError(String responseObject, String responseEntity) {
	
		
	}
	
	class ResponseParams{
		BusinessDALEx[] opporinfo;
		CustomerDALEx[] customerinfo;
		ChatGroupDALEx[] groupinfo;
	}
	
	/**
	 * A null array is ignored. An empty array is still passed to save but leaves the refresh time
	 * as it is. For example, three opportunities set Refresh_mybusiness to now, while zero do not.
	 */
	private void dealBusiness(BusinessDALEx[] business){
		if(business!=null){
			BusinessDALEx.get().save(business);
			if(business.length!=0){
				RefreshUpdateDALEx refreshtime = RefreshUpdateDALEx.get();
				refreshtime.setIncrementname("Refresh_mybusiness");
				refreshtime.setRefreshtime(CommonUtil.getTime());
				RefreshUpdateDALEx.get().save(refreshtime);
			}	
		}
	}
	
	/**
	 * Customers arriving updates both the incremental-sync timestamp, to the request's start, and
	 * the list refresh time, both by the local clock rather than a server time. The updatetime
	 * parameter is not read here.
	 */
	private void dealCustomer(CustomerDALEx[] customer,String updatetime){
		if(customer!=null){
			CustomerDALEx.get().save(customer);
			// With an empty customer array the sync timestamp stays where it was, so the next
			// request asks again from the same time.
			if(customer.length!=0){
				IncUpdateDALEx enter = IncUpdateDALEx.get();
				enter.setIncrementname("update_customer");
				enter.setUpdatetime(requesttime);
				IncUpdateDALEx.get().save(enter);
				RefreshUpdateDALEx refreshtime = new RefreshUpdateDALEx();
				refreshtime.setIncrementname("Refresh_mycustomer");
				refreshtime.setRefreshtime(CommonUtil.getTime());
				RefreshUpdateDALEx.get().save(refreshtime);
			}	
		}
				
	}
}
