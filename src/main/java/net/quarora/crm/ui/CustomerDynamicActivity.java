/*
 * Customer home page: shows a header, tab bars and a list of dynamics for the customer passed in
 * the "customer" extra. init swaps in the locally stored copy of that customer, wires the views,
 * registers a broadcast receiver and starts a refresh. A refresh runs CustomerTask with type 107
 * and also sends the UI_Event_customerInfo event. The task's completion comes back as
 * "broadcast_customer" with taskType 107, which stops the spinner and reloads the list. The
 * customer-info result reaches handleMessage through execute and sethandleMessage. The customer
 * field is shared by the receiver, execute, handleMessage and startDynamicTask, and
 * refreshCustomerInfo pushes each new copy to all five views.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.receiver.CustomerObserver;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.dynamic.CustomerDynamicListView;
import net.quarora.crm.widget.dynamic.CustomerFixTabLayout;
import net.quarora.crm.widget.dynamic.CustomerHeaderLayout;
import net.quarora.crm.widget.dynamic.CustomerTabMenuContainer;

public class CustomerDynamicActivity extends BasicSherlockActivity
		implements BasicUIEvent, Handler.Callback, View.OnClickListener,
				SwipeRefreshLayout.OnRefreshListener {

	private Handler handler;
	private CustomerDALEx customer;
	private SwipeRefreshLayout swipeLayout;
	private CustomerFixTabLayout fixTablayout;
	private CustomerTabMenuContainer layout_tabmenu;
	private CustomerDynamicListView listview;
	private CustomerHeaderLayout headview_icon;
	private CustomerFixTabLayout headview_tab;

	private CustomerTask task;
	/**
	 * registerReceiver runs only when a customer extra exists. This flag stops onDestroy from
	 * unregistering a receiver that was never registered, which throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Event code shared by execute and handleMessage for the customer-info request.
	 */
	private static final int UI_Event_customerInfo=10102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_customer_dynamic);
		handler = new Handler(this);
		init();
	}

	@Override
	public void activityHasInStackTree() {
		super.activityHasInStackTree();
		CrmObjectCache cache = CrmObjectCache.getInstance();
		Activity customedDynamicActivity = cache.getActivityInTree(CustomerDynamicActivity.class.getName());
		Activity custBusinessSelectActivity = cache.getActivityInTree(CustBusinessSelectActivity.class.getName());
		Activity businessDynamicActivity = cache.getActivityInTree(BusinessDynamicActivity.class.getName());
		if(customedDynamicActivity != null){
			customedDynamicActivity.finish();
			CrmObjectCache.getInstance().removeActivityInTree(customedDynamicActivity.getClass().getName());
		}

		if(custBusinessSelectActivity != null){
			custBusinessSelectActivity.finish();
			CrmObjectCache.getInstance().removeActivityInTree(custBusinessSelectActivity.getClass().getName());
		}

		if(businessDynamicActivity != null){
			businessDynamicActivity.finish();
			CrmObjectCache.getInstance().removeActivityInTree(businessDynamicActivity.getClass().getName());
		}

	}

	@Override
	protected void onDestroy() {
		if(customer!=null) {
			// Reports unread state for the customer shown, once the screen goes away.
			CustomerObserver.notifyUnread(this, customer);
		}
		if(receiver != null && receiverRegistered) unregisterReceiver(receiver);
		// Cancels a CustomerTask that is still running, with interruption, so it does not keep
		// working after the screen is destroyed.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		super.onDestroy();
	}

	private void init(){
		getDefaultNavigation().setTitle("客户主页");
		getDefaultNavigation().setRightButton(R.drawable.actionbar_add,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right action-bar button toggles the tab menu.
				if(layout_tabmenu.isShown()){
					layout_tabmenu.dismiss();
				}else{
					layout_tabmenu.show();
				}
			}
		});
		layout_tabmenu = (CustomerTabMenuContainer) findViewById(R.id.customer_dynamic_tabmenu);

		customer = (CustomerDALEx) getIntent().getSerializableExtra("customer");
		if(customer != null){
			// The local record replaces the passed object when one exists; otherwise the intent's
			// copy is kept.
			CustomerDALEx c = CustomerDALEx.get().queryById(customer.getXwcustid());
			if(c != null) customer = c;

			swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			swipeLayout.setOnRefreshListener(this);
			swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
					android.R.color.holo_orange_light,
					android.R.color.holo_green_light,
					android.R.color.holo_red_light);
			headview_icon = new CustomerHeaderLayout(this);
			headview_tab = new CustomerFixTabLayout(this);
			fixTablayout = (CustomerFixTabLayout) findViewById(R.id.customer_dynamic_fixlayout);
			// The fixed tab bar starts hidden, and the list receives it together with the header
			// tab copy.
			fixTablayout.setVisibility(View.GONE);

			boolean isSimpleLogin=UserDALEx.get().isSimpleLogin(CrmAppContext.getInstance().getLastAccount());
			// In simple-login mode, both tab bars switch to simple mode.
			if (isSimpleLogin) {
				fixTablayout.changeSimpleMode();
				headview_tab.changeSimpleMode();
			}

			listview = (CustomerDynamicListView) findViewById(R.id.customer_dynamic_listview);
			listview.setHeaderView(headview_icon);
			listview.setFixTabLayout(headview_tab, fixTablayout);
			listview.init(this, handler);
			listview.setHeaderDividersEnabled(false);
			listview.setFooterDividersEnabled(false);

			// Called only after the menu, both tab layouts, the header and the list exist, because
			// it calls setCustomer on each of them.
			refreshCustomerInfo(customer);
			listview.refreshList();

			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast_customer");
			filter.addAction("broadcast_refresh_customerdynamic");
			filter.addAction("broadcast_refresh_customerdynamic_list");
			filter.addAction("broadcast_refresh_customerinfo");
			filter.addAction("broadcast_refresh_business_transfer");
			registerReceiver(receiver, filter);
			receiverRegistered = true;
			startDynamicTask();
		}
	}

	private void refreshCustomerInfo(CustomerDALEx customer){
		layout_tabmenu.setCustomer(customer);
		fixTablayout.setCustomer(customer);
		headview_tab.setCustomer(customer);
		headview_icon.setCustomer(customer);
		listview.setCustomer(customer);
	}

	//列表刷新完成,通知刷新
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("broadcast_customer")){
				boolean result=intent.getBooleanExtra("result", false);
				int task = intent.getIntExtra("taskType", 0);
				// 107 is the task type passed to CustomerTask in startDynamicTask. The spinner
				// stops whether the task succeeded or not, and the list reloads only on success.
				if(task == 107){
					swipeLayout.setRefreshing(false);
					if(result) listview.refreshList();
				}
			}else if(action.equals("broadcast_refresh_customerdynamic_list")){
				listview.refreshList();
			}else if(action.equals("broadcast_refresh_customerdynamic")){
				CustomerDynamicDALEx dynamic = (CustomerDynamicDALEx) intent.getSerializableExtra("dynamic");
				// Only dynamics belonging to this customer are inserted. For example, a contract
				// dynamic for another customer id is ignored.
				if(customer != null&& dynamic!= null && dynamic.getXwcustid().equals(customer.getXwcustid())){
					listview.addDynamic(dynamic);
				}
			}else if(action.equals("broadcast_refresh_customerinfo")){
				if(customer != null){
					// A customer carried in the broadcast is used directly. Without one, the
					// record is reloaded from the local database, and the view refreshes only if
					// it is found.
					CustomerDALEx newCustomer = (CustomerDALEx) intent.getSerializableExtra("customer");
					if(newCustomer!=null){
						customer=newCustomer;
						refreshCustomerInfo(customer);
					}else{
						CustomerDALEx local = CustomerDALEx.get().queryById(customer.getXwcustid());
						if(local!=null){
							customer = local;
							refreshCustomerInfo(customer);
						}
					}
				}
			}else if(action.equals("broadcast_refresh_business_transfer")){
				// After a business transfer, the customer info is requested again through the same
				// event as a normal refresh.
				UICore.eventTask(CustomerDynamicActivity.this, CustomerDynamicActivity.this, UI_Event_customerInfo, null, null);
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case UI_Event_customerInfo:
				try{
					String result = (String) msg.obj;
					// A null result leaves the screen unchanged.
					if(result == null){

					}else if(result.equals("200")){
						// On "200" the customer is reloaded from the local database. The broadcast
						// carries no "customer" extra, so this screen's own receiver also takes
						// the local-reload path.
						customer = CustomerDALEx.get().queryById(customer.getXwcustid());
						refreshCustomerInfo(customer);
						sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
					}else{
						onToast(result);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
		}
		// Returns false, meaning the message was not marked as handled.
		return false;
	}

	@Override
	public void execute(int what, Object arg) {
		CustomerService entity = new CustomerService();
		switch (what) {
			case UI_Event_customerInfo:
				// Fetches customer info for the current id, then posts the returned string to the
				// handler as UI_Event_customerInfo.
				sethandleMessage(UI_Event_customerInfo,  entity.customerInfo(customer.getXwcustid()));
				break;
		}
	}

	private void sethandleMessage(int what, Object obj) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onRefresh() {
		startDynamicTask();
	}

	private void startDynamicTask(){
		// Any running task is cancelled before a new one starts, so the task field tracks only the
		// latest refresh.
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING){
			task.cancel(true);
		}
		// Without a customer id, nothing is fetched and the pull-to-refresh spinner is just
		// stopped.
		if(customer != null && customer.getXwcustid() != null){
			task = new CustomerTask(this, 107);
			// The task gets the customer id and the current time from CommonUtil.getTime.
			task.startTask(this, new String[]{customer.getXwcustid(), CommonUtil.getTime()});
			UICore.eventTask(this, this, UI_Event_customerInfo, null, null);
			swipeLayout.setRefreshing(true);
		}else{
			swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back closes an open tab menu first and consumes the key; otherwise it goes to
				// the default handling.
				if(layout_tabmenu.isShown()) {
					layout_tabmenu.dismiss();
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
