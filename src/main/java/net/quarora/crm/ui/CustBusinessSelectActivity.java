/*
 * Lists the business opportunities of the customer passed in the "customer" intent extra, and lets
 * the user open one or add a new one. init builds the list and starts a search. BusinessTask
 * fetches results in the background, and its onPostExecute replaces data_bizSearch with the
 * returned array. Pull-to-refresh and the two refresh broadcasts registered in onCreate rerun the
 * same search. onDestroy unregisters the receiver and cancels any running search.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizOpporidEntity;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.ui.adapter.CustBusinessSelectAdapter;
import net.quarora.crm.widget.CustomListView;

public class CustBusinessSelectActivity extends BasicSherlockActivity {

	private BusinessTask searchTask;
	public static final int UI_EVENT_Select = 101010101;
	
	private CustomListView searchListView;
	private CustBusinessSelectAdapter searchAdapter;
	private List<BusinessDALEx> data_bizSearch = new ArrayList<BusinessDALEx>();
	private CustomerDALEx customer; // 从前一个页面获取

	IntentFilter filter = new IntentFilter();
	/**
	 * Each broadcast first ends the list's refresh state, then reruns the search for either
	 * registered action. Exceptions, including one from a null action, are printed and shown as a
	 * query error toast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();

				searchListView.onRefreshComplete();

				if (action.equals("broadcast_refresh_business_abandon")) {
					startSearchTask();
				} else if (action.equals("broadcast_refresh_mybusiness")) {
					startSearchTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
				onToast("查询异常");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_custbusiness_select);
		// init runs before the receiver is registered, so searchListView already exists when any
		// broadcast arrives.
		init();

		filter.addAction("broadcast_refresh_business_abandon");
		filter.addAction("broadcast_refresh_mybusiness");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		stopSearchTask();
	}

	/**
	 * Cancels a search that is still running before starting a new one, so two searches never run
	 * at once from this method.
	 */
	private void startSearchTask() {
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
		searchTask = new BusinessTask(this, 116) {

			@Override
			protected void onPostExecute(String result) {
				searchListView.onRefreshComplete();
				new BizOpporidEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {

					@Override
					public void onTimeout() {
					}

					@Override
					public void onSuccess(String responseStr, ResponseEntity entity) {
						BizOpporidEntity ret = (BizOpporidEntity) entity;
						
						// The list is replaced, not appended to. It is cleared even when the
						// response holds no items, which leaves it empty.
						data_bizSearch.clear();
						if (ret.response_params.length != 0) {
							data_bizSearch.addAll(Arrays.asList(ret.response_params));
						}
						searchAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(String errorCode, String message) {
					}
				});
			}
		};
		
		// With no customer, an empty id is sent.
		searchTask.startTask(this, new String[] { 
			customer != null ? customer.getXwcustid() : "" 
		});
	}

	private void stopSearchTask() {
		if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
			searchTask.cancel(true);
		}
	}

	private void init() {
		getDefaultNavigation().setTitle("客户商机");
		getDefaultNavigation().setRightButton(R.drawable.actionbar_add,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent();
						i.setClass(CustBusinessSelectActivity.this, BusinessAddActivity.class);
						i.putExtra("customer", customer);
						// Request code 105 marks the result coming back from the add-business
						// screen.
						startActivityForResult(i, 105);
					}
				});

		searchAdapter = new CustBusinessSelectAdapter(this, data_bizSearch);
		searchListView = (CustomListView) findViewById(R.id.custbusiness_select_listview);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position is shifted by 1 to skip the list's header row; a tap on position 0
				// is ignored.
				if (position < 1) {
					return;
				}
				BusinessDALEx business = data_bizSearch.get(position - 1);
				
				Intent i = new Intent();
				i.setClass(CustBusinessSelectActivity.this, BusinessDynamicActivity.class);
				i.putExtra("business", business);
				startActivity(i);
			}
		});
		

		// Read before the first startSearchTask call below, so the initial search already uses
		// this customer's id.
		customer = (CustomerDALEx) getIntent().getSerializableExtra("customer");

		searchListView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh searches only when a customer was supplied; the initial search
				// below runs either way.
				if (customer != null) {
					startSearchTask();
				}
			}
		});

		startSearchTask();
	}

	/**
	 * Replaces the shown items in place, so the adapter's reference to the list stays valid.
	 */
	public void refreshList(List<BusinessDALEx> data) {
		data_bizSearch.clear();
		data_bizSearch.addAll(data);
		searchAdapter.notifyDataSetChanged();
	}
}
