/*
 * Lists notices from the local database in pages of 20, with a search box as the list header.
 * Pull-to-refresh and an empty first load start a NoticeTask fetch, and its broadcast reloads the
 * first page. Scrolling to the foot pages on through stored rows, or through rows synced by
 * NoticeService, using the last shown notice's send time and index as the cursor. data is the one
 * list the adapter shows, so every refresh clears it or appends to it and then notifies the
 * adapter.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.service.NoticeService;
import net.quarora.crm.task.NoticeTask;
import net.quarora.crm.ui.adapter.NoticeListAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.SearchView;

public class NoticeListActivity extends BasicSherlockActivity implements
		View.OnClickListener, BasicUIEvent, Handler.Callback{
	protected ScrollRefreshListView listview;
	protected NoticeListAdapter adapter;
	protected SearchView searchView;
	protected Handler handler;
	protected LinearLayout emptyLayout;
	protected NoticeTask task,scrollFoottask;
	/**
	 * Shared with the adapter by reference, so it is changed in place rather than replaced.
	 */
	protected List<NoticeDALEx> data = new ArrayList<NoticeDALEx>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		handler = new Handler(this);
		setContentView(R.layout.activity_notice);
		getDefaultNavigation().setTitle("公告通知");
		emptyLayout = (LinearLayout) findViewById(R.id.notice_empty);
		searchView = new SearchView(this);
		searchView.setOnSearchListener(onSearchListener);
		searchView.setMaxLength(20);
		listview = (ScrollRefreshListView) findViewById(R.id.notice_list);
		adapter = new NoticeListAdapter(this, data);
		listview.addHeaderView(searchView);
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The search text is cleared before the fetch, matching the unfiltered list that
				// the fetch broadcast reloads.
				searchView.getEditText().setText("");
				startTask(CommonUtil.getTime());
			}
		});
		listview.setOnScrollFootListener(onScrollFootListener);
		// Stored notices are shown first; a fetch starts only when none are stored.
		refreshListView(20);
		if(data.size() == 0){
			startTask(CommonUtil.getTime());
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_notice");
		filter.addAction("broadcast_refresh_notice_foot");
		filter.addAction("broadcast_refresh_notice_info");
		registerReceiver(receiver, filter);	
	 }
	
	/**
	 * Reloads as many rows as are shown, so pages already loaded stay; for example, 45 shown means
	 * 45 reloaded. With an empty list it does nothing.
	 */
	private void refreshListView(){
		if(data.size() != 0){
			refreshListView(data.size());
		}
	}
	
	private void refreshListView(int limit){
		// Foot loading is turned back on because search mode turns it off.
		listview.setFootLoadingAble(true);
		data.clear();
		// Starts from the current time with index -1, whereas loadMoreData passes the last row's
		// send time and index.
		data.addAll(NoticeDALEx.get().queryByLimit(CommonUtil.getTime(),-1, limit));
		adapter.notifyDataSetChanged();
		if(data.size() == 0){
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private void refreshBySearch(String content){
		// Search results come back in one query, so foot paging stays off until the list returns
		// to paged mode.
		listview.setFootLoadingAble(false);
		data.clear();
		data.addAll(NoticeDALEx.get().queryBySearch(content));
		adapter.notifyDataSetChanged();
	}
	
	private void refreshMore(List<NoticeDALEx> more){
		data.addAll(more);
		adapter.notifyDataSetChanged();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A fetch resets the list to the first 20 rows, even if more pages were shown.
			if(action.equals("broadcast_refresh_notice")){
				listview.onRefreshComplete();
				refreshListView(20);
			}else if(action.equals("broadcast_refresh_notice_info")){
				listview.onRefreshComplete();
				// A detail-page update keeps the current mode: the search is rerun if text is
				// present; otherwise the loaded rows are reloaded.
				String searchContent = searchView.getEditText().getText().toString();
				if(TextUtils.isEmpty(searchContent)){
					refreshListView();
				}else{
					refreshBySearch(searchContent);
				}
			}
		}
	};
	
	private SearchView.OnSearchListener onSearchListener = new SearchView.OnSearchListener() {
		
		@Override
		public void onSearchEmpty() {
			listview.setFootLoadingAble(true);
			refreshListView(20);
		}
		
		@Override
		public void onSearchChange(String content) {
			listview.setFootLoadingAble(false);
			refreshBySearch(content);
		}
	};
	
	ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
		
		@Override
		public boolean loadFromLocal() {
			// Returns true only when stored rows after the last shown one were appended.
			boolean status = false;
			if(data.size() != 0){
				NoticeDALEx lastNotice = data.get(data.size()-1);
				String lastSendtime = lastNotice.getXwsendtime();
				int lastNoticeIndex = lastNotice.getIndexId();
				List<NoticeDALEx> more = loadMoreData(lastSendtime,lastNoticeIndex);
				if(more.size() != 0){
					refreshMore(more);
					status = true;
				}
			}
			return status;
		}
		
		@Override
		public boolean loadFromService() {
			boolean status = false;
			if(data.size() != 0){
				NoticeDALEx lastNotice = data.get(data.size()-1);
				String lastSendtime = lastNotice.getXwsendtime();
				String lastNoticeid = lastNotice.getXwnoticeid();
				//网络获取
				int lastNoticeIndex = lastNotice.getIndexId();
				// Syncs notices after the last shown one from the server, then reads the next 20
				// from the local database with the same cursor; only "200" counts as success.
				String result = new NoticeService().receiverNotice(lastNoticeid,lastSendtime);
				if("200".equals(result)){
					final List<NoticeDALEx> scrollFooter = loadMoreData(lastSendtime,lastNoticeIndex);
					if(scrollFooter.size() > 0){
						// The append is posted to the UI thread, because the adapter's list should
						// change only there.
						runOnUiThread(new Runnable() {
							public void run() {
								refreshMore(scrollFooter);
							}
						});
						status = true;
					}
				}else{
					// A failure shows a toast and still returns true.
					onToastErrorMsg("同步数据出错");
					return true;
				}
			}
			return status;
		}
	};
	
	private List<NoticeDALEx> loadMoreData(String xwsendtime,int indexid){
		return NoticeDALEx.get().queryByLimit(xwsendtime,indexid, 20);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null)
			unregisterReceiver(receiver);
		// Unread is cleared before the two broadcasts, so the screens they refresh read the new
		// unread state.
		NoticeDALEx.get().clearUnread();
		sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
		sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
		checkTask(task, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	/**
	 * 获取公告通知
	 * @param xwsendtime 
	 */
	private void startTask(String xwsendtime){
		if(checkTask(task,true)){
			task = new NoticeTask(this, 100);
			task.startTask(this, xwsendtime);
		}
	}
		
	@Override
	public boolean handleMessage(Message msg) {
		try {
			int what = msg.what;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//-------------------task----------------------
	@Override
	public void execute(int what, Object value) {
	}
	
	private void sethandleMessage(int what,Object value){
		if (handler != null){
			Message localMessage = Message.obtain(handler, what, value);
			handler.sendMessage(localMessage);
		}
	}
	
}
