package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CRMTeamMessageStatusDALEx;
import net.quarora.crm.data.service.CRMTeamMessageService;
import net.quarora.crm.receiver.BroadcastConstants;
import net.quarora.crm.receiver.CRMTeamObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.CRMTeamListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;

/**
 * The team posts that came as messages ("U客团队" of the message list), from the device: the
 * unread ones, or the latest read ones when none is unread; pulling down loads older ones.
 * Opening the screen marks them read, and posts that come while it is open are added and read.
 */
public class CRMTeamMessageActivity extends BasicSherlockActivity {

	protected ScrollRefreshListView listview;
	protected LinearLayout emptyLayout;
	protected CRMTeamListAdapter adapter;
	protected CRMTeamMessageService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crmteam);
		getDefaultNavigation().setTitle("U客团队");
		getDefaultNavigation().getRightButton().hide();
		emptyLayout = (LinearLayout) findViewById(R.id.crmteam_empty);
		listview = (ScrollRefreshListView) findViewById(R.id.crmteam_list);
		listview.setFootLoadingAble(false);

		service = CRMTeamMessageService.getInstance();
		service.clearData();
		service.syncUnreadList();
		if (service.isDataListEmpty()) {
			service.loadMore();
		}
		adapter = new CRMTeamListAdapter(this, service.getList());
		listview.setAdapter(adapter);
		listview.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMore();
			}
		});
		refreshEmpty();
		markRead();

		IntentFilter filter = new IntentFilter(BroadcastConstants.REFRESH_MESSAGE_CRMTEAM);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		service.clearData();
	}

	private void refreshEmpty() {
		emptyLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Older posts, put before the ones shown; the list keeps its place.
	 */
	private void loadMore() {
		new SimpleTask() {
			@Override
			protected Object doInBackground(String... params) {
				return service.loadMore();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				listview.onRefreshComplete();
				int added = result == null ? 0 : (Integer) result;
				adapter.notifyDataSetChanged();
				if (added > 0) {
					listview.setSelection(added + listview.getHeaderViewsCount());
				}
				refreshEmpty();
			}
		}.startTask();
	}

	/**
	 * All team messages read: the message tab and the message list count again.
	 */
	private void markRead() {
		CRMTeamMessageStatusDALEx.get().updateReadStatus();
		CRMTeamObserver.notifyMessageTab(this);
		CRMTeamObserver.notifyMessageUnreadNum(this);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// markRead sends this action too; only new posts make it go round again
			if (service.syncUnreadList() > 0) {
				adapter.notifyDataSetChanged();
				listview.setSelection(0);
				refreshEmpty();
				markRead();
			}
		}
	};
}
