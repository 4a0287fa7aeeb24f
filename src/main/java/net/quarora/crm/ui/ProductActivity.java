/*
 * Lists the app plugins stored locally and opens a chosen one in PluginInfoActivity.
 * Pull-to-refresh runs a PluginTask and then reloads the list from the store. A
 * "broadcast_refresh_pluginlist" broadcast also reloads it. A tap ensures the plugin is installed
 * and its index page exists, then starts the page with a navigation intent and records the plugin
 * as running in the cordova cache.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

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
import net.quarora.crm.ui.adapter.AppPluginListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.navigation.NavigationText;

public class ProductActivity extends MultiMediaActivity {

	AppPluginListAdapter adapter;
	CustomListView listview;
	PluginTask task;
	/**
	 * The adapter holds this same list object; refreshView refills it in place, so
	 * notifyDataSetChanged sees the new rows.
	 */
	List<AppPluginDALEx> data = new ArrayList<AppPluginDALEx>();
	/**
	 * Set once by registerBroadCast; onDestroy unregisters it and resets it to null.
	 */
	BroadcastReceiver receiver = null;
	String[] BroadCastFilter = { "broadcast_refresh_pluginlist" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		registerBroadCast(BroadCastFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void initView() {
		Log.v("性能调试", getClass().getSimpleName() + " onCreateView");
		setContentView(R.layout.fragment_product);
		listview = (CustomListView) findViewById(R.id.product_list_plugin);
		adapter = new AppPluginListAdapter(this, data);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClick);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				startTask();
			}
		});
		setNavigation(new NavigationText(this).setTitle("应用"));
		// The first fill comes from the local store; the network task runs only on
		// pull-to-refresh.
		refreshView();
	}

	private void registerBroadCast(String[] actions) {

		// The null check keeps a second call from registering another receiver.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(final Context context, final Intent intent) {
					// Any exception while handling the broadcast is printed rather than thrown out
					// of onReceive.
					try {
						String action = intent.getAction();
						if (action.equals("broadcast_refresh_pluginlist")) {
							refreshView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			for (int i = 0; i < actions.length; i++) {
				filter.addAction(actions[i]);
			}
			registerReceiver(receiver, filter);
		}
	}

	private void refreshView() {
		// Clearing and re-adding, instead of replacing the list, keeps the adapter's reference
		// valid.
		data.clear();
		data.addAll(AppPluginDALEx.get().queryAll());
		adapter.notifyDataSetChanged();
	}

	private void startTask() {
		// A new task starts only when there is none or the last one is no longer running, so
		// repeated pull gestures do not overlap.
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new PluginTask(this, 99) {
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Ends the refresh indicator and reloads from the store whatever the task
					// returned.
					listview.onRefreshComplete();
					refreshView();
				}
			};
			task.startTask(this);
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@SuppressWarnings({ "rawtypes" })
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
				AppPluginDALEx dalex = (AppPluginDALEx) listview.getItemAtPosition(position);
				// The version controller is built per tap for the tapped item's plugin.
				final EventVersionControllerImpl event = new EventVersionControllerImpl(getApplicationContext(), dalex.getPlugin());
				if (!event.checkPluginExsit()) {
					event.installPlugin(new IEventVersionController.OnInstallListener() {
						@Override
						public void onInstallStart() {
							loading("正在加载，请稍候...");
						}

						@Override
						public void onDownloadComplete() {

						}

						@Override
						public void onInstallFailed(String message) {
							dismissLoading();
							onToastErrorMsg("加载失败");
						}

						@Override
						public void onInstallComplete() {
							dismissLoading();
							// The index page is checked only once the install has completed.
							if (!event.checkPageExsit(dalex.getIndex())) {
								onToastErrorMsg("亲，该页面还未生成，请联系管理员");
							} else {
								loadPage(dalex);
							}
						}
					});
				} else {
					if (!event.checkPageExsit(dalex.getIndex())) {
						onToastErrorMsg("亲，该页面还未生成，请联系管理员");
					} else {
						loadPage(dalex);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void loadPage(AppPluginDALEx dalex) {
		// The navigation starts at the plugin's index page with no source page, so the source id
		// is empty and no page params are passed.
		String fromPageId = "";
		String toPageId = dalex.getIndex();
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> sharedParams = new HashMap<String, Object>();
		try {
			// Shared data is added only when the item has a datacollect setting. If computing it
			// fails, the page still opens without it.
			if (!TextUtils.isEmpty(dalex.getDatacollect())) {
				String datacollectValue = CordovaDataCollect.getCollectValue(dalex.getDatacollect(), null);
				sharedParams.put("datacollect", datacollectValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = CordovaIntentUtil.makeNavigationIntent(
				fromPageId,
				toPageId,
				params,
				sharedParams
				);
		intent.setClass(this, PluginInfoActivity.class);
		startActivity(intent);
		// The cache is updated after startActivity. Because Android launches the activity later,
		// PluginInfoActivity's onCreate still finds this plugin as the running one. The business
		// id is reset to an empty id and 0.
		CordovaCache cache =CrmObjectCache.getInstance().getCordovaCache();
		cache.setRunningPlugin(dalex.getPlugin());
		cache.setPluginBizID("", 0);
	}
}
