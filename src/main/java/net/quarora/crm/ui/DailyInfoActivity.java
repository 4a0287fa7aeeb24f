/*
 * Shows recent daily reports from one sender around a chosen report. The sender number and report
 * id come from the intent, and the chosen report's date selects the list through DailyDALEx. After
 * loading, the list scrolls to the chosen report. A receiver registered here reloads the list on
 * the "broadcast_refresh_subdaily" action until onDestroy unregisters it.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.ui.adapter.office.MyDailyListAdapter;
import net.quarora.crm.ui.adapter.office.holder.DailyViewHolder;
import net.quarora.crm.widget.DispatchTouchListView;

/**
 * 日报详情页面
 */
public class DailyInfoActivity extends BasicSherlockActivity{

	private String dailyid;
	private DispatchTouchListView listview;
	private DailyDALEx daily;
	private int xwsender;
	
	private List<DailyDALEx> data = new ArrayList<>();
	private DailyInfoAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_info);
		
		getDefaultNavigation().setTitle("日报详情");
		
		listview = (DispatchTouchListView)findViewById(R.id.dailyinfo_list);
		adapter = new DailyInfoAdapter(this, data);
		listview.setAdapter(adapter);
		
		// A missing sender extra becomes 0.
		xwsender = getIntent().getIntExtra("xwsender", 0);
		dailyid = getIntent().getStringExtra("dailyid");
		daily = DailyDALEx.get().queryById(dailyid);
		refreshDailyList();
		scrollToSelected();
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("broadcast_refresh_subdaily");
		
		registerReceiver(receiver, mFilter);
	}
	
	/**
	 * Clears and refills the list object given to the adapter, so a notifyDataSetChanged is enough
	 * to redraw.
	 */
	private void refreshDailyList(){
		data.clear();
		data.addAll(DailyDALEx.get().queryBySenderRecently(xwsender, daily.getXwdate()));
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Selects the first row whose id equals the requested one; with no match or no id the list
	 * position is left unchanged.
	 */
	private void scrollToSelected(){
		for (int i = 0; i < data.size(); i++) {
			DailyDALEx xdalex = data.get(i);
			if((dailyid != null && xdalex.getXwdailyid().equals(dailyid))){
				listview.setSelection(i);
				break;
			}
		}
	}
	
	class DailyInfoAdapter extends MyDailyListAdapter{
		public DailyInfoAdapter(Context context, List<DailyDALEx> data) {
			super(context, data);
		}
		
		/**
		 * Reuses a recycled row through the holder kept in its tag, and turns the time divider off
		 * for every row.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DailyViewHolder holder = null;
			if(view == null){
				holder = new DailyViewHolder(context);
				view = holder.getContentView();
				view.setTag(holder);
			}else{
				holder = (DailyViewHolder)view.getTag();
			}
			DailyDALEx dalex = getItem(position);
			holder.setValue(dalex);
			holder.setTimeDivide(false);
			
			return view;
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("broadcast_refresh_subdaily")){
				refreshDailyList();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
}
