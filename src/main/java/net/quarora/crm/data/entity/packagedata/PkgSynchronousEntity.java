/*
 * Runs the incremental sync: one request carries the last business-data and basic-data times. The
 * reply's increment data, business data and leave messages are stored, followed by refresh
 * broadcasts. onSuccess either starts a full config change, or saves the basic-data timestamp and
 * queues three background tasks on this object's single-thread pool, one per reply part. It then
 * shuts the pool down. Each task's onPostExecute sends the broadcasts for the screens its data
 * feeds, and some actions are sent by more than one task.
 */
package net.quarora.crm.data.entity.packagedata;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BasicDataDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.basicdata.IncrementdataEntity;
import net.quarora.crm.data.entity.chatmessage.LeaveMessageEntity;
import net.quarora.crm.data.entity.datarecord.BusinessDataEntity;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgSynchronousEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{
	
	public ResponseParams response_params;
	/**
	 * Created per instance and shut down at the end of onSuccess. After that the pool accepts no
	 * new tasks, so an instance can run one sync.
	 */
	ExecutorService pool = Executors.newSingleThreadExecutor();
	
	public String request() {
		String url = CrmAppContext.Api.API_PackageData_SynchronousData;
		String args = createArgs();		
		String json = null;
		try {	
			String username = CrmAppContext.getInstance().getLastAccount();
			String sessionId= CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args,UUID.fromString(sessionId),username,"");
			System.out.println("pkgSynchronous:"+json);
			json = handleResponse(json, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private String createArgs(){
		// update_basicdatainfo is the same key the basic-data package request reads and writes, so
		// both requests advance one shared timestamp.
		String business_updatetime=IncUpdateDALEx.get().getTimeByName("update_businessdata");
		String increment_updatetime=IncUpdateDALEx.get().getTimeByName("update_basicdatainfo");
		JSONObject jb = new JSONObject();
		try {
			jb.put("business_updatetime", business_updatetime);
			jb.put("increment_updatetime",increment_updatetime);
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
		final PkgSynchronousEntity pkgentity=(PkgSynchronousEntity)responseEntity;
		// A changed expand-info config on an existing install triggers a full config change instead
		if(!ExpandinfoDALEx.get().isTableEmpty()&&pkgentity.response_params.incrementdata!=null&&pkgentity.response_params.incrementdata.getExpandinfo()!=null){
			// In this branch no timestamp is saved, and the business data and leave messages in
			// the reply are not processed.
			new SystemLogicHelper().runConfigChange();
		}else{
			// This branch also runs when incrementdata is null; the basic data timestamp is then
			// left as it is.
			if(pkgentity.response_params.incrementdata!=null){
				IncUpdateDALEx dalex =IncUpdateDALEx.get();
				dalex.setIncrementname("update_basicdatainfo");
				// Saved on the calling thread, before the background task below has handled the
				// increment data itself.
				dalex.setUpdatetime(pkgentity.response_params.incrementdata.getServicetime());
				IncUpdateDALEx.get().save(dalex);
			}
			// Taken once here so the three anonymous tasks share the same final reference.
			final Context context = CrmAppContext.getContext();
			new SimpleTask(){
				@Override
				protected Object doInBackground(String... params) {
					// The task is queued even with no increment data, so its title broadcasts
					// still go out.
					if(pkgentity.response_params.incrementdata!=null){
						new IncrementdataEntity().dealResponse(pkgentity.response_params.incrementdata);
					}
					return null;
				}
				@Override
				protected void onPostExecute(Object result){
					context.sendBroadcast(new Intent("broadcast_refresh_title_business"));
					context.sendBroadcast(new Intent("broadcast_refresh_title_customer"));
				}
			}.startTask(pool);
			
			new SimpleTask(){
				@Override
				protected Object doInBackground(String... params) {
					new BusinessDataEntity().dealResponse(pkgentity.response_params.businessdata);
					return null;
				}
				@Override
				protected void onPostExecute(Object result){
					context.sendBroadcast(new Intent("broadcast_refresh_tab_business"));
					context.sendBroadcast(new Intent("broadcast_refresh_tab_customer"));
					context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
					context.sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
					context.sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
					context.sendBroadcast(new Intent("broadcast_refresh_recently"));
					context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
				}
			}.startTask(pool);
			
			new SimpleTask(){
				@Override
				protected Object doInBackground(String... params) {
					new LeaveMessageEntity().dealResponse(pkgentity.response_params.leavemessage);
					return null;
				}
				@Override
				protected void onPostExecute(Object result){
					context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
					context.sendBroadcast(new Intent("broadcast_refresh_recently"));
					context.sendBroadcast(new Intent("broadcast_refresh_tab_business"));
					context.sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
				}
			}.startTask(pool);

			
		}
		// Tasks already queued still run after shutdown; the worker thread then ends.
		pool.shutdown();
	}

	/**
	 * Empty, like onTimeout, so nothing is saved and no broadcast is sent when the sync fails.
	 */
	@Override
	public void onError(String responseObject, String responseEntity) {
	 
	}
	
	/**
	 * Gson maps incrementdata, businessdata and leavemessage from the reply's response_params by
	 * field name. onSuccess passes each part to a different handler.
	 */
	public class ResponseParams{
		public BasicDataDALEx   incrementdata;
		public BusinessDataEntity.ResponseParams[] businessdata;
		public LeaveMessageEntity.ResponseParams leavemessage;
	
	}

}
