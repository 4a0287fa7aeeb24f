/*
 * Shows a scrolling list of activity records ("dynamics") for one BusinessDALEx, with up to three
 * header views stacked above them. Callers hand in the header, stage and tab views and the
 * business before calling init, which adds the headers, wires the scroll listeners and binds the
 * adapter to the shared data list. refreshList reloads the newest 20 records from local storage,
 * and addDynamic replaces or prepends a single record. The foot listener pages older records,
 * using the send time of the last item as the cutoff, either from local storage or through the
 * service. When the list scrolls past the fixed item, a separate floating tab layout is shown;
 * when it leaves that item, the layout is hidden again.
 */
package net.quarora.crm.widget.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.BusinessDynamicListAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollRefreshListView;

/**
 * 页面：商机动态
 * 
 */
public class BusinessDynamicListView extends ScrollRefreshListView {

	/**
	 * Backing list shared with the adapter; every change made here is followed by
	 * notifyDataSetChanged, so list and adapter stay in step.
	 */
	protected List<BizDynamicDALEx> data = new ArrayList<BizDynamicDALEx>();
	protected BusinessDynamicListAdapter adapter;

	protected BusinessDALEx business;
	
	// 头一屏内容
	protected BusinessHeaderLayout headview_top; // 头部
	protected View headview_stage; // 状态 
	protected BusinessFixTabLayout headview_tab; // 头部的拦截层
	
	// 拦截层
	protected BusinessFixTabLayout fixTablayout; // 头部的拦截层
	/**
	 * Remembers whether fixTablayout is showing, so visibility is changed only when the state
	 * actually flips and not on every scroll callback.
	 */
	protected boolean isFixVisable = false;
	
	public BusinessDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Headers are added only if they were set before this call, in the order top, stage, tab;
	 * views set afterwards are never added. The adapter is built only once, so calling init again
	 * reuses it and the same data list.
	 */
	public void init(Context context, Handler handler) { // handler为ListAdapter中的handler

		// 添加头部
		if(headview_top != null){
			this.addHeaderView(headview_top);
		}
		if(headview_stage != null){
			this.addHeaderView(headview_stage);
		}
		if(headview_tab != null){
			this.addHeaderView(headview_tab);
		}
		
		// 添加拦截层 
		setOnScrollFootListener(scrollFootListener);
		setOnScrollFixItemListener(onScrollFixItemListener);
		setFixItem(2);
		
		// 设置Adapter
		if(adapter == null){
			adapter = new BusinessDynamicListAdapter(context, data, handler);
		}
		setAdapter(adapter);
	}

	public void setBusiness(BusinessDALEx business){
		this.business = business;
	}
	
	public void setFixTabLayout(BusinessFixTabLayout headview_tab,
			BusinessFixTabLayout fixTabLayout) {
		this.headview_tab = headview_tab;
		this.fixTablayout = fixTabLayout;
	}
	public void setHeaderView(BusinessHeaderLayout headerLayout) {
		this.headview_top = headerLayout;
	}
	public void setStageView(View stageView) {
		this.headview_stage = stageView;
	}

	/**
	 * Matches records by activity id. A record whose id is already listed replaces the first match
	 * in place and keeps its position; a new id goes to the top at index 0. The adapter exists
	 * only after init, so init must run first.
	 */
	public void addDynamic(BizDynamicDALEx dynamic){
		boolean isContains = false;
		for (int i = 0; i < data.size(); i++) {
			if(data.get(i).getXwoppor_activityid().equals(dynamic.getXwoppor_activityid())){
				data.set(i, dynamic); // 包含，则替换..
				isContains = true;
				break;
			}
		}
		if(!isContains){
			data.add(0, dynamic);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Needs setBusiness and init beforehand, because it reads business and notifies adapter.
	 */
	public void refreshList() {
		Log.d("businessDynamic", "refreshList");
		data.clear();
		// Uses the current time as the cutoff, so the list holds at most the 20 records sent
		// before now, replacing everything loaded so far.
		data.addAll(BizDynamicDALEx.get().queryByLimit(business.getXwopporid(), CommonUtil.getTime(), 20));
		adapter.notifyDataSetChanged();
	}
	
	//---------------------------------------------------------------------------------------------------------
	
	ScrollRefreshListView.OnScrollFixItemListener onScrollFixItemListener = new ScrollRefreshListView.OnScrollFixItemListener(){
		@Override
		public void onScrollFixItem() {
			// Both callbacks need fixTablayout, so setFixTabLayout must supply a non-null view
			// before scrolling reaches the fixed item.
			if(!isFixVisable){
				fixTablayout.setVisibility(View.VISIBLE);
				isFixVisable = true;
			}
		}
		@Override
		public void onLeaveFixItem() {
			if(isFixVisable){
				fixTablayout.setVisibility(View.INVISIBLE);
				isFixVisable = false;
			}
		}};



	/**
	 * Both callbacks page backwards from the send time of the last loaded record; each returns
	 * false when nothing more could be loaded.
	 */
	private ScrollRefreshListView.OnScrollFootListener scrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {

		@Override
		public boolean loadFromLocal() {
			// With an empty list there is no last send time to page from, so paging stops here;
			// refreshList has to fill the list first.
			if (data.size() == 0)
				return false;

			String lastTime = data.get(data.size() - 1).getXwsendtime();
			String opporid = business.getXwopporid();

			// Asks for up to 20 records older than the last one shown and appends them at the end,
			// so the list stays in newest-first order.
			List<BizDynamicDALEx> more = BizDynamicDALEx.get().queryByLimit(opporid, lastTime, 20);

			if (more.size() == 0)
				return false;

			data.addAll(more);
			adapter.notifyDataSetChanged();
			return true;
		}

		@Override
		public boolean loadFromService() {
			if (data.size() == 0)
				return false;

			String lastTime = data.get(data.size() - 1).getXwsendtime();
			String opporid = business.getXwopporid();

			// A result of "200" counts as success, after which the same local query runs again
			// with the same cutoff to pick up any new records.
			final String result = ServiceFactory.BusinessService.bizActivityList(opporid, lastTime);
			if ("200".equals(result)) {

				final List<BizDynamicDALEx> more = BizDynamicDALEx.get().queryByLimit(opporid, lastTime, 20);

				if (more.size() == 0)
					return false;

				((Activity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list change is posted to the activity's UI thread, so this method
						// can be called off the UI thread without touching the adapter there.
						data.addAll(more);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				// Any result other than "200" is shown as a toast unless it is empty. The context
				// must be a BasicSherlockActivity for this cast to work.
				final BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(result)) {
							activity.onToast(result);
						}
					}
				});
			}
			// Reached both after a successful load and after a non-200 result, so true here does
			// not mean new records were added.
			return true;
		}
	};

}
