/*
 * Lets the user pick a business opportunity linked to a customer and returns it as the activity
 * result. When a "customer" extra is present, init runs a BusinessTask with code 115. Its JSON
 * reply is parsed into BizRelatedChanceEntity and replaces the list shared with the adapter.
 * Tapping a row posts UI_EVENT_Select through the Handler, and handleMessage returns that business
 * with RESULT_OK and finishes. The create button opens BusinessAddActivity with request 105, and a
 * business it returns is passed back the same way.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.business.BizRelatedChanceEntity;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.ui.adapter.BusinessSelectAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.NoScrollListView;

public class BusinessSelectActivity extends BasicSherlockActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {

	/**
	 * Only needs to differ from the other what codes handled by this activity's Handler.
	 */
	public static final int UI_EVENT_Select = 101010101;

	private Handler handler;

	private CustomerDALEx customer;
	private Button btn_create;
	private BusinessSelectAdapter searchAdapter;
	private NoScrollListView searchListView;
	private BusinessTask searchTask;
	/**
	 * The adapter holds this same list, so clearing and refilling it followed by
	 * notifyDataSetChanged updates the rows.
	 */
	private List<BusinessDALEx> data_bizSearch = new ArrayList<BusinessDALEx>();
	private BizRelatedChanceEntity relatedChanceEntity;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_business_select);
		handler = new Handler(this);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with AsyncTask's cancel stops onPostExecute from running, so a late reply
		// never touches a destroyed screen.
		stopSearchTask();
	}

	private void startSearchTask() {
		// 取消正在执行的查询
		if (searchTask != null) {
			if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
				searchTask.cancel(true);
			}
		}
		searchTask = new BusinessTask(this, 115) {
			@Override
			protected void onPostExecute(String t) {
				// A null or empty reply shows "查询异常" and leaves the current list as it is.
				if (TextUtils.isEmpty(t)) {
					onToast("查询异常");
				} else {
					relatedChanceEntity = new Gson().fromJson(t,BizRelatedChanceEntity.class);
					data_bizSearch.clear();
					// An empty result array still clears the list, so old matches disappear.
					if (relatedChanceEntity.response_params.length != 0) {
						data_bizSearch.addAll(Arrays.asList(relatedChanceEntity.response_params));
					}
					searchAdapter.notifyDataSetChanged();
				}
			}
		};
		// The customer id is the only argument; an empty string would be sent without a customer,
		// though init starts the search only when a customer is present.
		searchTask.startTask(BusinessSelectActivity.this,new String[] { customer != null ? customer
				.getXwcustid() : "" });
	}

	private void stopSearchTask() {
		if (searchTask != null) {
			if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
				searchTask.cancel(true);
			}
		}
	}

	private void init() {
		getDefaultNavigation().setTitle("关联商机");
		
		btn_create = (Button) findViewById(R.id.business_select_btn_create);
		btn_create.setOnClickListener(this);
		
		searchAdapter = new BusinessSelectAdapter(this,data_bizSearch);
		searchListView = (NoScrollListView) findViewById(R.id.business_select_listview);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				BusinessDALEx dalex = data_bizSearch.get(position);
				// The tap is routed through the Handler, so returning the result happens in
				// handleMessage.
				Message message = new Message();
				message.what = UI_EVENT_Select;
				message.obj = dalex;
				handler.sendMessage(message);
			}
		});
		customer = (CustomerDALEx) getIntent().getSerializableExtra("customer");
		if(customer != null){
			startSearchTask();
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case UI_EVENT_Select:
			BusinessDALEx business = (BusinessDALEx) message.obj;
			Intent i = new Intent();
			i.putExtra("business", business);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_select_btn_create:
			Intent i = new Intent();
			i.setClass(this, BusinessAddActivity.class);
			i.putExtra("customer", customer);
			startActivityForResult(i, 105);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled creation leaves this screen open on its current
		// list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 105:
				// The business created on the add screen is returned to the caller directly, the
				// same way a selected row is.
				BusinessDALEx business = (BusinessDALEx) data.getSerializableExtra("business");
				Intent i = new Intent();
				i.putExtra("business", business);
				setResult(RESULT_OK, i);
				finish();
				break;
			}
		}
	}
}
