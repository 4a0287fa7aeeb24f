/*
 * Shows the send queue as two lists, one for items not yet sent and one for sent items, switched
 * by a two-entry title menu. Each menu entry's event shows its own list when selected and hides it
 * otherwise, so only one list is visible at a time. A receiver registered in onCreate for the
 * refresh broadcast reloads both lists together, and onDestroy unregisters it.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationTitleMenu;
import net.quarora.crm.widget.sendqueue.SendQueueListView;
import net.quarora.crm.widget.sendqueue.SendQueueSuccessListView;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

public class SendQueueListActivity extends BasicSherlockActivity {
	
	SendQueueListView sendingListView;
	SendQueueSuccessListView sendingSuccessListView;
	
	/**
	 * The action is matched against the same literal string added to the filter in onCreate, so
	 * both must change together.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("broadcast_refresh_sendqueue")){
				refreshView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_sendqueue_list);
		sendingListView = (SendQueueListView)findViewById(R.id.sendqueue_list_sending);
		sendingSuccessListView = (SendQueueSuccessListView)findViewById(R.id.sendqueue_list_success);
		// The unsent entry is passed true and the sent entry false, and the listeners below decide
		// which list each entry shows or hides.
		NavigationContainer navigation = new NavigationTitleMenu(SendQueueListActivity.this)
				.addItem(new TitleMenuModel("未发送",true,listener_sending))
				.addItem(new TitleMenuModel("已发送",false,listener_success))
				.build();
		setNavigation(navigation);
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_sendqueue");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Both lists reload whichever one is visible, so switching tabs afterwards shows current data.
	 */
	private void refreshView(){
		sendingListView.refresh();
		sendingSuccessListView.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	/**
	 * onSelect shows the unsent list and onNormal hides it; listener_success does the same for the
	 * sent list.
	 */
	TitleMenuModel.TitleMenuEvent listener_sending = new TitleMenuModel.TitleMenuEvent() {
		@Override
		public void onSelect() {
			sendingListView.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		public void onNormal() {
			sendingListView.setVisibility(View.GONE);
			
		}
	};
	
	TitleMenuModel.TitleMenuEvent listener_success = new TitleMenuModel.TitleMenuEvent() {
		@Override
		public void onSelect() {
			sendingSuccessListView.setVisibility(View.VISIBLE);
			
		}
		
		@Override
		public void onNormal() {
			sendingSuccessListView.setVisibility(View.GONE);
			
		}
	};

}
