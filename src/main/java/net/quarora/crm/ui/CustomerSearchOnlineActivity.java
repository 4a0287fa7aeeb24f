/*
 * Searches customers online by name and lists the results under a search box that sits in the list
 * header. Pressing the search button checks the network, stops any running search and starts a
 * CustomerTask of type 105 with the typed text. The results do not come back from the task
 * directly. They arrive as a "broadcast_customer" broadcast carrying taskType 105, which is parsed
 * by CustomerSearchOnlineEntity. The receiver is registered in onCreate and unregistered in
 * onDestroy, and the list data_custSearch is shared with the adapter, which reads it in place.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.customer.CustomerSearchOnlineEntity;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.ui.adapter.CustomerSearchOnlineAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.SearchView;

public class CustomerSearchOnlineActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback,View.OnClickListener {
	private SearchView searchView;
	private Handler handler;
	private CustomerSearchOnlineAdapter searchAdapter;
	private ListView searchListView;
	private CustomerTask searchTask;
	/**
	 * The adapter holds this same list, so results are written into it in place, and
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<CustomerDALEx> data_custSearch = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_customer_searchonline);
		init();
		handler = new Handler(this);
		// The receiver only hears this action, and this registration must be matched by the
		// unregisterReceiver call in onDestroy.
		filter.addAction("broadcast_customer");
		registerReceiver(receiver, filter);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops late broadcasts from touching views after the activity is gone;
		// a running search is also cancelled.
		unregisterReceiver(receiver);
		stopSearchTask();
	}
	/**
	 * Sets the loading state and then starts a search; the loading state is cleared only when a
	 * broadcast reaches the receiver.
	 */
	private void startSearchTask(String content) {
		searchView.setLoading(true);
		if (searchTask == null) {
			searchTask = new CustomerTask(this, 105);
		} else {
			// A task that has finished cannot be executed again, so a new one replaces it; a task
			// that is running is cancelled first and then replaced, and a PENDING task is kept as
			// it is.
			if (searchTask.getStatus() == AsyncTask.Status.FINISHED) {
				searchTask = new CustomerTask(this, 105);
			} else if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
				searchTask.cancel(true);
				searchTask = new CustomerTask(this, 105);
			}
		}
		searchTask.startTask(this, content);
	}
	private void stopSearchTask() {
		// Only a RUNNING task is cancelled; a PENDING or FINISHED task is left alone.
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
	}
	private void init() {
		getDefaultNavigation().setTitle("查找客户");
		searchAdapter = new CustomerSearchOnlineAdapter(this, data_custSearch);
		searchListView = (ListView) findViewById(R.id.customer_searchonline_listview);
		searchView = new SearchView(this);
		// The header is added before setAdapter, which older platform versions require.
		searchListView.addHeaderView(searchView);
		searchListView.setAdapter(searchAdapter);
		searchView.getEditText().setHint("请输入客户名称搜索");
		searchView.getEditText().requestFocus();
		searchView.setTextButton("搜索", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getContentToSearch();
			}
		});
	}
	/**
	 * If the text is empty, no new search starts, but any running search has already been stopped
	 * and the loading state is not set.
	 */
	private void getContentToSearch(){
		if (!CommonUtil.isNetworkAvailable(this)) {
			onToastErrorMsg(getString(R.string.network_failed));
		} else {
			searchAdapter.notifyDataSetChanged();
			keyboardControl(false, searchView.getEditText());
			// Stopping first means a slower earlier search cannot overwrite the results of this
			// one.
			stopSearchTask();
			String content = searchView.getEditText().getText().toString();
			if (!TextUtils.isEmpty(content)) {
				startSearchTask(content);
			}
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		// No message is handled; returning false leaves every message to the Handler's default
		// handling.
		final int what = message.what;
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
	}
	/**
	 * Does nothing while handler is null, that is, before onCreate has created it.
	 */
	private void sethandleMessage(int what, Object obj) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		}
	}
	IntentFilter filter = new IntentFilter();
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				String action = intent.getAction();
				// Loading is cleared for every broadcast received, before the action is even
				// checked.
				searchView.setLoading(false);
				if (action.equals("broadcast_customer")) {
					int tasktype = intent.getIntExtra("taskType", 0);
					// 105 matches the task type given to CustomerTask in startSearchTask, so
					// broadcasts from other task types are ignored.
					if (tasktype == 105) {
						String response = intent.getStringExtra("response");
						new CustomerSearchOnlineEntity().handleResponse(response,new ResponseEntity.OnResponseListener() {
							@Override
							public void onTimeout() {
								onToast("查询超时");
							}
							@Override
							public void onSuccess(String requestJson,ResponseEntity t) {
								CustomerSearchOnlineEntity response = (CustomerSearchOnlineEntity) t;
								// The list is cleared before the detail is checked, so a null or
								// empty result empties the list instead of keeping old rows.
								data_custSearch.clear();
								if(response.response_params.detail!=null
										&&response.response_params.detail.length!=0) {
									data_custSearch.addAll(Arrays.asList(response.response_params.detail));
								}
								searchAdapter.notifyDataSetChanged();
							}
							@Override
							public void onError(String errorCode,String errorMsg) {
								onToast(errorMsg);
							}
						});
					}
				}
			}catch (Exception e){
				e.printStackTrace();
				onToast("查询异常");
			}
		};
	};
}
