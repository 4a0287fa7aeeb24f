/*
 * Shows daily reports in up to three tabs: the user's own reports, received reports and, for some
 * roles, all reports. The own and received tabs each keep an in-memory list that is shared with
 * its adapter and filled from the local database through DailyDALEx queries. Swipe refresh and
 * first tab selection start an OfficeTask with the getDateAfter(1) date, and the refresh
 * broadcasts this activity listens for reload the first page from the database and stop the
 * spinner. Scrolling to a list footer pages onward, using the last row's xwdate as the cursor for
 * both the service call and the local query.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.ReceiveDailyDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.ui.adapter.office.MyDailyListAdapter;
import net.quarora.crm.ui.adapter.office.ReceiveDailyListAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.filter.flb.FilterLabelContainerView;
import net.quarora.crm.widget.filter.flb.FilterLabelScrollBar;
import net.quarora.crm.widget.filter.office.OfficeFilterLabelConditionView;
import net.quarora.crm.widget.filter.office.OfficeNavigationFilterLabelButton;
import net.quarora.crm.widget.listview.office.AllDailyListView;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

public class DailyActivity extends BasicSherlockActivity {

	private NavigationTitleMenu navigation;
	//---日报列表相关变量---------------------------------------------------------------------------------------------------------------------
	private ScrollRefreshListView listview_my, listview_sub;
	private AllDailyListView listview_all;
	private MyDailyListAdapter adapter_daily_my;
	private ReceiveDailyListAdapter adapter_daily_sub;
	/**
	 * Page sizes used when a list is reloaded from its first page: 15 rows for own reports, 7 for
	 * received ones.
	 */
	private static final int Limit_loadMode_my = 15, Limit_loadMode_sub = 7;
	
	private SwipeRefreshLayout swipeLayout_my, swipeLayout_sub;
	private View layout_all;
	//---筛选标签相关变量---------------------------------------------------------------------------------------------------------------------
	private FilterLabelScrollBar filter_scrollbar;
	private FilterLabelContainerView filter_container;
	private OfficeNavigationFilterLabelButton filter_button;
	private OfficeFilterLabelConditionView filter_condition;
	
	//---数据相关变量-------------------------------------------------------------------------------------------------------------------------
	private boolean isMyDailyInit = false, isSubDailyInit = false;
	/**
	 * The adapters are built over these exact list objects, so every reload changes them in place
	 * with clear/addAll; assigning a new list here would leave the adapter showing stale rows.
	 */
	private List<DailyDALEx> data_daily_my;
	private List<ReceiveDailyDALEx> data_daily_sub;
	
	//---服务相关变量-------------------------------------------------------------------------------------------------------------------------
	private OfficeTask task_daily_my, task_daily_sub;
	
	//---其他变量-----------------------------------------------------------------------------------------------------------------------------
	private String busid = "daily";
	//---------------------------------------------------------------------------------------------------------------------------------------	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		data_daily_my = new ArrayList<DailyDALEx>();
		data_daily_sub = new ArrayList<ReceiveDailyDALEx>();
		
		setContentView(R.layout.activity_daily);
		listview_my = (ScrollRefreshListView) findViewById(R.id.daily_list_my);
		listview_sub = (ScrollRefreshListView) findViewById(R.id.daily_list_sub);
		listview_all = (AllDailyListView) findViewById(R.id.daily_list_all);
		adapter_daily_my =new MyDailyListAdapter(DailyActivity.this, data_daily_my);
		listview_my.setAdapter(adapter_daily_my);
		listview_my.setOnScrollFootListener(myScrollFootListener);
		adapter_daily_sub =new ReceiveDailyListAdapter(DailyActivity.this, data_daily_sub);
		listview_sub.setAdapter(adapter_daily_sub);
		listview_sub.setOnScrollFootListener(subScrollFootListener);
		
		swipeLayout_my = (SwipeRefreshLayout) findViewById(R.id.daily_swipe_my);
		swipeLayout_sub = (SwipeRefreshLayout) findViewById(R.id.daily_swipe_sub);
		layout_all = findViewById(R.id.daily_swipe_all);

		// The four colours are cycled by the refresh spinner.
		swipeLayout_my.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);
		swipeLayout_sub.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light,
				android.R.color.holo_red_light);

		swipeLayout_my.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh asks the service again from the getDateAfter(1) date, the same
				// starting point used for every first page in this activity.
				String tomorrow = CommonUtil.getDateAfter(1);
				startMyDailyTask(tomorrow);
			}
		});

		swipeLayout_sub.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh() {
				String tomorrow = CommonUtil.getDateAfter(1);
				startSubDailyTask(tomorrow);
			}
		});
		
		//Filter TitleMenu init
        filter_scrollbar = (FilterLabelScrollBar) findViewById(R.id.daily_list_scrollbar);
        filter_container = (FilterLabelContainerView) findViewById(R.id.daily_list_container);
        filter_button = new OfficeNavigationFilterLabelButton(this);
        filter_condition = new OfficeFilterLabelConditionView(this);
        
        // One condition view is both added to the container and set as the filter button's
        // content, so the title-bar button and the container work on the same filter conditions.
        filter_container.addContentView(filter_condition.getViewId(), filter_condition);
        filter_button.setContentView(filter_condition);
        
        // The same busid goes to the button, scrollbar, container, condition view and all-reports
        // list, so they share one business key.
        filter_button.setBusid(busid);
        filter_scrollbar.setBusid(busid);
        filter_container.setBusid(busid);
        filter_condition.setBusid(busid);
        listview_all.setBusid(busid);
        
		// Registered here and unregistered in onDestroy; these three actions are the only ones the
		// receiver handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_daily");
		filter.addAction("broadcast_refresh_subdaily");
		filter.addAction("broadcast_refresh_daily_info");
		registerReceiver(receiver, filter);

		// Only the own-reports tab is flagged as selected at the start.
		boolean isMyDefaultSelect = true;
		boolean isSubDefaultSelect = false;
		
		navigation = new NavigationTitleMenu(this)
		.addItem(new TitleMenuModel("我的日报", isMyDefaultSelect, onMyDailySegmentListener))
		.addItem(new TitleMenuModel("收到的日报", isSubDefaultSelect, onSubDailySegmentListener))
		;
		
		// The role is derived from the disabled-function list; the all-reports tab, and so
		// onAllDailyListener, exists only for BusinessManager or Leader.
		DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
		if(role == DisablefuncDALEx.Role.BusinessManager || role == DisablefuncDALEx.Role.Leader) {
			navigation.addItem(new TitleMenuModel("全部日报", false, onAllDailyListener));
		}
		
		// Called after the optional third item is added, so that item is part of the built menu.
		navigation.build();

		
		this.setNavigation(navigation);
	}
	
	/**
	 * Reloads while keeping the current row count, so pages the user already scrolled in stay
	 * visible; with an empty list it does nothing.
	 */
	private void refreshMyDaily(){
		if(data_daily_my.size() != 0){
			String tomorrow = CommonUtil.getDateAfter(1);
			refreshMyDaily(tomorrow, data_daily_my.size());
		}
	}

	private void refreshMyDaily(String xwdate, int limit){
		// Clearing before adding replaces the rows rather than appending, and keeps the list
		// instance bound to the adapter.
		data_daily_my.clear();
		data_daily_my.addAll(DailyDALEx.get().queryMyDaily(xwdate, limit));
		adapter_daily_my.notifyDataSetChanged();
	}

	/**
	 * Each row whose id matches is swapped in place for the fresh database row, so its position in
	 * the list does not change.
	 */
	private void refreshDailyInfo(String dailyid){
		for(int i=0; i<data_daily_my.size(); i++){
			DailyDALEx daily = data_daily_my.get(i);
			String tempDailyid = daily.getXwdailyid();
			if(tempDailyid.equals(dailyid)){
				data_daily_my.set(i, DailyDALEx.get().queryById(dailyid));
			}
		}
		adapter_daily_my.notifyDataSetChanged();
	}
	
	private void refreshSubDaily(String sendtime, int limit){
		// Footer loading is switched back on because the list restarts from its first page.
		listview_sub.setFootLoadingAble(true);
		data_daily_sub.clear();
		data_daily_sub.addAll(DailyDALEx.get().queryReceiveDaily(sendtime, limit));
		adapter_daily_sub.notifyDataSetChanged();
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------
	//---广播接收器------------------------------------------------------------------------------------------------------------------
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For own reports the spinner is stopped, the first 15 rows are reloaded and footer
			// paging is re-enabled, resetting any paging that had ended.
			if(intent.getAction().equals("broadcast_refresh_daily")){
				swipeLayout_my.setRefreshing(false);
				String tomorrow = CommonUtil.getDateAfter(1);
				refreshMyDaily(tomorrow, Limit_loadMode_my);
				listview_my.setFootLoadingAble(true);
			}
			//收到的日报
			else if(intent.getAction().equals("broadcast_refresh_subdaily")){
				swipeLayout_sub.setRefreshing(false);
				String tomorrow = CommonUtil.getDateAfter(1);
				refreshSubDaily(tomorrow, Limit_loadMode_sub);
				listview_sub.setFootLoadingAble(true);
			}
			else if(intent.getAction().equals("broadcast_refresh_daily_info")){
				// The broadcast carries the report id under "xwdailyid"; the own list is patched,
				// and the all-reports list is updated only when the database still has that
				// report.
				String dailyid = intent.getStringExtra("xwdailyid");
				refreshDailyInfo(dailyid);
				DailyDALEx daily = DailyDALEx.get().queryById(dailyid);
				if(daily != null) listview_all.refreshDailyEdit(daily);
			}
		}
	};

	
	//--------------------------------------------------------------------------------------------------------------------------------
	//---点击事件监听器------------------------------------------------------------------------------------------------------------
	/** 分段选择器事件监听 -------------------------------------------------------------------------------------------- */
	TitleMenuModel.TitleMenuEvent onMyDailySegmentListener = new TitleMenuModel.TitleMenuEvent() {
		@Override
		public void onSelect() {
            // The add button is set on every selection because the all-reports tab replaces the
            // right button with the filter button.
            navigation.setRightButton(R.drawable.actionbar_add,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(DailyActivity.this,DailyAddActivity.class));
                        }
                    });
			swipeLayout_my.setVisibility(View.VISIBLE);
			// On first entry, rows from the local database are shown at once and the service
			// request then follows.
			if(isMyDailyInit == false){
				String tomorrow = CommonUtil.getDateAfter(1);
				//首次进入时先从本地加载日报，再请求服务
				refreshMyDaily(tomorrow, Limit_loadMode_my);
				startMyDailyTask(tomorrow);
				isMyDailyInit = true;
			}
		}

		@Override
		public void onNormal() {
            swipeLayout_my.setVisibility(View.GONE);
		}
	};
	
	TitleMenuModel.TitleMenuEvent onSubDailySegmentListener = new TitleMenuModel.TitleMenuEvent() {
		@Override
		public void onSelect() {
			swipeLayout_sub.setVisibility(View.VISIBLE);
			if(isSubDailyInit == false){
				String tomorrow = CommonUtil.getDateAfter(1);
				//首次进入时先从本地加载收到的日报，再请求服务
				refreshSubDaily(tomorrow, Limit_loadMode_sub);
				startSubDailyTask(tomorrow);
				isSubDailyInit = true;
			}
		}

		@Override
		public void onNormal() {
            swipeLayout_sub.setVisibility(View.GONE);
		}
	};
	
	TitleMenuModel.TitleMenuEvent onAllDailyListener = new TitleMenuModel.TitleMenuEvent() {
		@Override
		public void onSelect() {
			// While this tab is shown, the title bar's right button is the filter button instead
			// of the add button.
			navigation.setCustomRightButton(filter_button);
			layout_all.setVisibility(View.VISIBLE);
			listview_all.initView();
		}

		@Override
		public void onNormal() {
			layout_all.setVisibility(View.GONE);
		}
	};
	
	/** 我的日报-滑动加载监听 ---------------------------------------------------------------------------------------------- */
	private ScrollRefreshListView.OnScrollFootListener myScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
		@Override
		public boolean loadFromService() {
			// Paging from the service: given a last row with xwdate X, the service is called with
			// X; on "200", up to 15 rows are queried from X, appended, and true is returned; if
			// none come back, false is returned.
			boolean haveMore = false;
			// Without a last row there is no cursor to page from.
			if(data_daily_my.size()==0) return haveMore;
			//取列表最后一条日报的日期
			String lastXwdate =  data_daily_my.get(data_daily_my.size()-1).getXwdate();
			//请求服务 传入lastXwdate
			String result = new OfficeService().dailylist(lastXwdate);
			if("200".equals(result)){
				//请求完服务之后 从数据库查询更多日报 更新adapter_daily_my
				
				final List<DailyDALEx> more = DailyDALEx.get().queryMyDaily(lastXwdate, Limit_loadMode_my);
				if(more.size()>0){
					// The rows are added through runOnUiThread because adapter data must change on
					// the UI thread; haveMore is already true before the posted Runnable runs.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							data_daily_my.addAll(more);
							adapter_daily_my.notifyDataSetChanged();
						}
					});
					haveMore = true;
				}
			}
			else{
				// Any result other than "200" is shown as a toast, and true is still returned.
				onToastErrorMsg(result);
				haveMore = true;
			}
			return haveMore;
		}


		@Override
		public boolean loadFromLocal() {

			// Local paging uses the same xwdate cursor; it changes the list and adapter directly,
			// without runOnUiThread, and returns false once the query yields no rows.
			boolean haveMore = false;
			if(data_daily_my.size()==0) return haveMore;
			String lastDate =  data_daily_my.get(data_daily_my.size()-1).getXwdate();
			List<DailyDALEx> more = DailyDALEx.get().queryMyDaily(lastDate, Limit_loadMode_my);
			if(more.size() == 0) return haveMore;
			else {
				data_daily_my.addAll(more);
				adapter_daily_my.notifyDataSetChanged();
				haveMore = true;
			}

			return haveMore;
		}
	};
	/** 收到的日报-滑动加载监听 ---------------------------------------------------------------------------------------------- */
	
	private ScrollRefreshListView.OnScrollFootListener subScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
		@Override
		public boolean loadFromService() {
			boolean haveMore = false;
			if(data_daily_sub.size()==0) return haveMore;
			//取列表最后一条日报的日期
			String lastUpdatetime =  data_daily_sub.get(data_daily_sub.size()-1).getXwdate();
			//请求服务 传入lastUpdatetime
			String result = new OfficeService().receiveDailyList(lastUpdatetime);
			if("200".equals(result)){
				//请求完服务之后 从数据库查询更多日报 更新adapter_daily_sub
				
				final List<ReceiveDailyDALEx> more = DailyDALEx.get().queryReceiveDaily(lastUpdatetime,  2);
				if(more.size()>0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							data_daily_sub.addAll(more);
							adapter_daily_sub.notifyDataSetChanged();
						}
					});
					haveMore = true;
				}
			}
			else{
				onToastErrorMsg(result);
				haveMore = true;
			}
			return haveMore;
		}

		@Override
		public boolean loadFromLocal() {
			boolean haveMore = false;
			if(data_daily_sub.size()==0) return haveMore;
			String lastUpdatetime =  data_daily_sub.get(data_daily_sub.size()-1).getXwdate();
			List<ReceiveDailyDALEx> more = DailyDALEx.get().queryReceiveDaily(lastUpdatetime, 7);
			if(more.size() == 0) return haveMore;
			else {
				data_daily_sub.addAll(more);
				adapter_daily_sub.notifyDataSetChanged();
				haveMore = true;
			}
			return haveMore;

		}


		
	};
	//---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered.
		if(receiver != null) unregisterReceiver(receiver);
	}

	//-----服务相关方法-------------------------------------------------------------------------------------------------------------

	private void startMyDailyTask(String xwupdatetime){
		startMyDailyTask(xwupdatetime, true);
	}

	/**
	 * With interrupt false, a running task is kept and the call returns; otherwise the running
	 * task is cancelled and a new one is started with code 106. The spinner turns on here and is
	 * turned off by the broadcast handler.
	 */
	private void startMyDailyTask(String xwupdatetime, boolean interrupt) {
		if(task_daily_my!=null && task_daily_my.getStatus() == AsyncTask.Status.RUNNING) {
			if(!interrupt) return;
			else task_daily_my.cancel(true);
		}
		task_daily_my = new OfficeTask(this, 106);
		task_daily_my.startTask(this, xwupdatetime);
		swipeLayout_my.setRefreshing(true);
	}

	private void startSubDailyTask(String updateTime){
		// Unlike the own-reports version, this always cancels a running task before starting a new
		// one with code 107.
		if(task_daily_sub!=null && task_daily_sub.getStatus() == AsyncTask.Status.RUNNING) {
			task_daily_sub.cancel(true);
		}
		task_daily_sub = new OfficeTask(this, 107);
		task_daily_sub.startTask(this, updateTime);
		swipeLayout_sub.setRefreshing(true);
	}
}
