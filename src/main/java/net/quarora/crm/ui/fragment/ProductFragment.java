/*
 * Lists the app's plugins from the local store and opens the one the user taps. A pull on the list
 * runs a PluginTask, and when it finishes the list is reloaded from the store. A
 * "broadcast_refresh_pluginlist" broadcast reloads the list the same way. A tap installs the
 * plugin first if it is absent. Then the plugin's index page opens in PluginInfoActivity, and the
 * plugin is recorded as running in the shared CordovaCache.
 */
package net.quarora.crm.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CordovaDataCollect;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.AppPluginDALEx;
import net.quarora.crm.task.PluginTask;
import net.quarora.crm.ui.PluginInfoActivity;
import net.quarora.crm.ui.adapter.AppPluginListAdapter;
import net.quarora.crm.widget.CustomListView;

public class ProductFragment extends CrmBaseFragment {

	AppPluginListAdapter adapter;
	CustomListView listview;
	/**
	 * Backing list handed to the adapter; refreshView clears and refills this same instance, so it
	 * must not be reassigned or the adapter would keep showing the old list.
	 */
	List<AppPluginDALEx> data = new ArrayList<AppPluginDALEx>();
	PluginTask task;
	public ProductFragment() {
		// Subscribes to the refresh action that onBroadCast reacts to.
		this.registerBroadCast(new String[] { "broadcast_refresh_pluginlist" });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void startTask() {
		// A new task is made only when none exists or the last one is no longer RUNNING, so a
		// second pull during a fetch starts nothing and waits for the running task.
		if (this.task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new PluginTask(activity,99) {
			      @Override  
			      protected void onPostExecute(String result) {  
					  super.onPostExecute(result);
					// The task's result string is not used: the refresh indicator is closed and
					// the list is rebuilt from whatever the task left in the local store.
					listview.onRefreshComplete();
					refreshView();
			      } 
			};
			task.startTask(activity);
		}
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanState) {
		Log.v("性能调试", getClass().getSimpleName() + " onCreateView");
		View view = inflater.inflate(R.layout.fragment_product, null);

		listview = (CustomListView)view.findViewById(R.id.product_list_plugin);
		adapter = new AppPluginListAdapter(activity, data);
		listview.setAdapter(adapter);		
		listview.setOnItemClickListener(itemClick);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			 @Override
			 public void onRefresh() {
				startTask();
			 }
		});	
		// First fill comes straight from the local store, without waiting for a pull.
		refreshView();
		return view;
	}

	@Override
	public void initFragmentActionBar() {
		if(actionBar == null) return;
		Log.v("性能调试", getClass().getSimpleName() + " initFragmentActionBar");
		LinearLayout actionBar_btn_left = (LinearLayout) actionBar
				.getCustomView().findViewById(R.id.actionbar_btn_left);
		LinearLayout actionBar_btn_right = (LinearLayout) actionBar
				.getCustomView().findViewById(R.id.actionbar_btn_right);
		TextView actionBar_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_title);
		ImageView actionBar_img_left = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_img_left);
		ImageView actionBar_img_right = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.actionbar_img_right);
		actionBar_btn_left.setVisibility(View.INVISIBLE);
		actionBar_btn_right.setVisibility(View.INVISIBLE);

		actionBar_title.setText("应用");
		actionBar_title.setVisibility(View.VISIBLE);
		actionBar_img_left.setImageResource(R.drawable.actionbar_menu);
		actionBar_img_right.setImageResource(R.drawable.actionbar_setting);

		// Both buttons are invisible, and the left one also loses its click handler.
		actionBar_btn_left.setOnClickListener(null);
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try{
				final AppPluginDALEx dalex = (AppPluginDALEx)listview.getItemAtPosition(position);
				final EventVersionControllerImpl event = new EventVersionControllerImpl(activity, dalex.getPlugin());
				// Install the plugin first if it is missing, then open its index page
				if (!event.checkPluginExsit()) {
					// Installing is asynchronous, so the page check and loadPage move into
					// onInstallComplete; both branches end in the same index-page check.
					event.installPlugin(new IEventVersionController.OnInstallListener() {
						@Override
						public void onDownloadComplete() {
						}
						
						@Override
						public void onInstallStart() {
							activity.loading("正在加载，请稍候...");
						}

						@Override
						public void onInstallFailed(String reason) {
							activity.dismissLoading();
							activity.onToastErrorMsg("加载失败");
						}

						@Override
						public void onInstallComplete() {
							activity.dismissLoading();
							if(event.checkPageExsit(dalex.getIndex())){
								loadPage(dalex);
							}else{
								activity.onToastErrorMsg("亲，该页面还未生成，请联系管理员");
							}
						}
					});				
				}else{
					if(event.checkPageExsit(dalex.getIndex())){
						loadPage(dalex);
					}else{
						activity.onToastErrorMsg("亲，该页面还未生成，请联系管理员");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void refreshView() {
		data.clear();
		// Loads every stored plugin record, replacing the list's contents in full.
		data.addAll(AppPluginDALEx.get().queryAll());
		adapter.notifyDataSetChanged();
	}
	
	private void loadPage(AppPluginDALEx dalex) {
		// Navigation starts from an empty page id with empty params; only sharedParams may carry a
		// value.
		String fromPageId = "";
		String toPageId = dalex.getIndex();
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> sharedParams = new HashMap<String, Object>();
		try {
			// The datacollect value is added only when the plugin defines one; if reading it
			// throws, the page still opens without it.
			if(!TextUtils.isEmpty(dalex.getDatacollect())){
				String datacollectValue = CordovaDataCollect.getCollectValue(dalex.getDatacollect(),null);
				sharedParams.put("datacollect",datacollectValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, sharedParams);
		intent.setClass(activity, PluginInfoActivity.class);
		activity.startActivity(intent);
		// The running plugin is recorded after the activity is started, and the business id is
		// reset to "" and 0.
		CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
		cache.setRunningPlugin(dalex.getPlugin());
		cache.setPluginBizID("", 0);
	}

	@Override
	public void onBroadCast(Intent intent) {
		// Other actions are ignored; only the refresh action reloads the list.
		if (intent.getAction().equals("broadcast_refresh_pluginlist")) {
			refreshView();
		}
	}
}
