/*
 * Lets the user search customers online, pick one from the results or create a new one, and
 * returns the choice as the "customer" result extra. A search starts a CustomerTask with code 105,
 * and the result comes back as a "broadcast_customer" broadcast. The receiver parses that JSON
 * into the shared list behind the adapter. At most one search task runs at a time: a new search
 * cancels the running one, and onDestroy cancels it as well. A customer created in
 * CustomerAddActivity is passed straight back as the result.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.customer.CustomerSearchNameEntity;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.ui.adapter.CustomerSelectAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.NoScrollListView;
import net.quarora.crm.widget.SearchView;

public class CustomerSelectOnlineActivity extends BasicSherlockActivity implements BasicUIEvent,Callback, OnClickListener{
	/**
	 * Message id that handleMessage treats as a confirmed selection, with the CustomerDALEx in
	 * msg.obj.
	 */
	public static final int UI_EVENT_Select = 101010101;
	
	private Button btn_create;
	private Handler handler;
	private NoScrollListView searchListView;
	private CustomerSelectAdapter searchAdapter;
	private SearchView searchView;
	private CustomerTask searchTask;

	/**
	 * The adapter holds this same list, so results are cleared and refilled in place and then
	 * notifyDataSetChanged is called.
	 */
	private List<CustomerDALEx> data_custSearch = new ArrayList<CustomerDALEx>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_customer_select);
        handler = new Handler(this);
        init();
        // The filter and receiver are field initializers, so they already exist here; the receiver
        // stays registered until onDestroy.
        filter.addAction("broadcast_customer");
        registerReceiver(receiver, filter);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		stopSearchTask();
	}
	
	/**
	 * 在线查询
	 * @param input
	 */
	private void startSearchTask(String input) {
		// An AsyncTask can run only once, so a finished task is replaced, and a running one is
		// cancelled and replaced. A task that has not started yet is reused as is.
		if (searchTask == null) {
			searchTask = new CustomerTask(this,105);
		}
		if (searchTask.getStatus() == Status.FINISHED) {
			searchTask = new CustomerTask(this,105);
		} else if (searchTask.getStatus() == Status.RUNNING) {
			searchTask.cancel(true);
			searchTask = new CustomerTask(this,105);
		}
		searchTask.startTask(this, new String[] { input });
	}
	
	private void stopSearchTask(){
		// Only a running task is cancelled; a pending or finished one is left alone.
		if (searchTask != null && searchTask.getStatus() == Status.RUNNING) {
			searchTask.cancel(true);
		}
	}
	
	IntentFilter filter = new IntentFilter();
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("broadcast_customer")) {
					// Only the 105 code used by startSearchTask is handled here, so other customer
					// broadcasts are ignored.
					int taskType = intent.getIntExtra("taskType", 0);
					switch (taskType) {
					case 105:
						actionBar_progressbar_right.setVisibility(View.GONE);
						String response = intent.getStringExtra("response");
						// An empty response is treated as a timeout. Otherwise the list is
						// replaced by the parsed detail entries, or left empty when there are
						// none. Either way, the create button appears once a search has finished.
						if (TextUtils.isEmpty(response)) {
							onToast("查询超时");
						} else {
							Gson gson = new Gson();
							CustomerSearchNameEntity entity = gson.fromJson(response,
									CustomerSearchNameEntity.class);
							data_custSearch.clear();
							if (entity.response_params.detail == null
									|| entity.response_params.detail.isEmpty())
								;
							else {
								data_custSearch.addAll(entity.response_params.detail);
							}
							searchAdapter.notifyDataSetChanged();
							btn_create.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onToast("查询异常");
			}
		}
	};
	
	private void init(){
		actionBar_img_right.setImageResource(R.drawable.actionbar_submit);
		actionBar_title.setText("选择客户");
		btn_create = (Button)findViewById(R.id.customer_select_btn_create);
		btn_create.setOnClickListener(this); 
		btn_create.setVisibility(View.GONE);
		searchAdapter = new CustomerSelectAdapter(this,data_custSearch);
		searchListView = (NoScrollListView)findViewById(R.id.customer_select_listview);
		searchView = new SearchView(this);
		// The search box is the list's header view, so it scrolls together with the results.
		searchListView.addHeaderView(searchView);
		searchListView.setAdapter(searchAdapter);
		searchView.getEditText().setHint("搜索");
		searchView.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.getEditText().setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textview, int code, KeyEvent key) {
				// The keyboard search action clears old results, hides the create button and
				// cancels any running search before starting a new one. Empty input starts no
				// search and only shows the create button. Returning false lets the editor keep
				// its default handling.
				if (code == EditorInfo.IME_ACTION_SEARCH) {
					System.out.println("search");
					btn_create.setVisibility(View.GONE);
					data_custSearch.clear();
					searchAdapter.notifyDataSetChanged();
					stopSearchTask();
					String content = searchView.getEditText().getText().toString();
					if (!TextUtils.isEmpty(content)) {
						actionBar_progressbar_right.setVisibility(View.VISIBLE);
						startSearchTask(content);
					}else{
						btn_create.setVisibility(View.VISIBLE);						
					}
				}
				return false;
			}
		});
		
		searchView.getEditText().requestFocus();
		searchView.getTextButton().setText("搜索");
		searchView.getTextButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button path hides the keyboard but, unlike the keyboard action, does not
				// clear the old results or hide the create button before searching.
				keyboardControl(false, searchView.getEditText());
				searchAdapter.notifyDataSetChanged();
				stopSearchTask();
				String content = searchView.getEditText().getText().toString();
				if (!TextUtils.isEmpty(content)) {
					actionBar_progressbar_right.setVisibility(View.VISIBLE);
					startSearchTask(content);
				}else{
					btn_create.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	/**
	 * 在线查询，确认客户
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case UI_EVENT_Select:
			// Returns the chosen customer to the caller as the "customer" extra with RESULT_OK and
			// closes.
			CustomerDALEx customer = (CustomerDALEx)msg.obj;
			Intent i = new Intent();
			i.putExtra("customer", customer);
			setResult(Activity.RESULT_OK, i);
			finish();
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
	}
	
	private void sethandleMessage(int msg,final Object obj){
		if(handler != null){
			Message localMessage = Message.obtain(handler, msg, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Request code 103 is matched in onActivityResult to pick up the newly created customer.
		case R.id.customer_select_btn_create:
			Intent i = new Intent();
			i.setClass(this, CustomerAddActivity.class);
			startActivityForResult(i, 103);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is forwarded; the created customer's extra is passed straight through
		// as this screen's result. A cancelled creation leaves this screen open.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 103:
				Intent i = new Intent();
				i.putExtra("customer", data.getSerializableExtra("customer"));
				setResult(Activity.RESULT_OK, i);
				finish();
				break;
			}
		}
	}
}
