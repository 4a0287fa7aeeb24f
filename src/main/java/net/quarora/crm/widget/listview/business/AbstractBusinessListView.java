/*
 * Base list view that shows business records read from local storage. Subclasses supply the query,
 * the sync task type and a hook that runs after sync. Pull-to-refresh runs a BusinessTask and
 * re-reads the local rows when it finishes. Filter and sort events arrive through the
 * FilterEventBus the view registers on, and most of them start the same re-read. Each re-read runs
 * queryByFilter on a background AsyncTask, replaces the data list the adapter wraps, and tells the
 * listener whether the result is empty, filter-empty or normal.
 */
package net.quarora.crm.widget.listview.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.adapter.BusinessListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.filter.business.model.BusinessFilterOrderbyOnliveModel;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.IFilterEvent;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.listview.OnDataEmptyListener;

import org.apache.cordova.LOG;

public abstract class AbstractBusinessListView extends CustomListView implements IFilterEvent {
	BusinessListAdapter adapter;
	BusinessTask task;
	protected FilterEventBus eventBus;
	protected IFilterModel model_onlive;
	protected IFilterModel filterOrder;
	protected List<IFilterModel> filters = new ArrayList<IFilterModel>();
	List<BusinessDALEx> data = new ArrayList<BusinessDALEx>();

	boolean inited = false;

	/**
	 * Opens BusinessDynamicActivity for the tapped record, passing it as the "business" extra with
	 * request code 9502. If the context is not an Activity, the cast throws and the exception is
	 * only printed.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				BusinessDALEx dalex = (BusinessDALEx) getItemAtPosition(position);
				Activity activity = (Activity) getContext();
				Intent i = new Intent();
				i.setClass(activity, BusinessDynamicActivity.class);
                i.putExtra("business",dalex);
                activity.startActivityForResult(i, 9502);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};
	private OnDataEmptyListener emptyListener;

	/**
	 * A random id for each instance, used as this view's identity on the filter event bus.
	 */
	protected String eventId = UUID.randomUUID().toString();

	public AbstractBusinessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		model_onlive = new BusinessFilterOrderbyOnliveModel(context);
		filterOrder = model_onlive;
		adapter = new BusinessListAdapter(context, data);
		setAdapter(adapter);
		// Pull-to-refresh syncs with the service rather than only re-reading local rows.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				startTask();
			}
		});
		setOnItemClickListener(itemClick);
	}

	public void initData() {
		if (!inited) {
			LOG.v("性能调试", getClass().getSimpleName() + " initData ");
			refreshList();
		}
	}

	public void refreshList() {
		Log.v("性能调试", getClass().getSimpleName() + " refreshList");
		// Ends any pull-to-refresh animation before re-reading with the stored filters and order.
		onRefreshComplete();
		refreshList(filters, filterOrder);
	}

	public void refreshList(final List<IFilterModel> filters, final IFilterModel order) {
		new AsyncTask<Void, Integer, Void>() {
			List<BusinessDALEx> list = null;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs on a background thread. The result is applied in onPostExecute on the UI
				// thread, so data and the adapter notification change together.
				list = queryByFilter(filters, order);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A null result leaves the current rows in place and sends no broadcast.
				if (list != null) {
					data.clear();
					data.addAll(list);
					adapter.notifyDataSetChanged();
					if (data.size() == 0) {
						if (emptyListener != null) {
							// Checks the filters passed in: with no filters the list is truly
							// empty, otherwise the filters matched nothing.
							if (filters.size() == 0) {
								emptyListener.onEmpty();
							} else {
								emptyListener.onFilterEmpty();
							}
						}
					} else {
						if (emptyListener != null) {
							emptyListener.onNormal();
						}
					}
					getContext().sendBroadcast(new Intent("broadcast_refresh_tab_business"));
				}
			}

		}.execute();
	}

	public void setOnDataEmptyListener(OnDataEmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	public abstract List<BusinessDALEx> queryByFilter(List<IFilterModel> filters, IFilterModel order);

	public abstract int getTaskType();

	public abstract void onServiceComplete();

	public void startTask() {
		// Only a running task is cancelled; a finished one is simply replaced.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = new BusinessTask(getContext(), getTaskType()) {
			@Override
			protected void onPostExecute(String result) {
				// After the sync, re-reads the local rows, broadcasts title and tab refreshes,
				// then lets the subclass react in onServiceComplete.
				onRefreshComplete();
				refreshList();
				getContext().sendBroadcast(new Intent("broadcast_refresh_title_business_status"));
				getContext().sendBroadcast(new Intent("broadcast_refresh_tab_business"));
				onServiceComplete();
			}
		};
		task.startTask(getContext());
	}

	@Override
	public void onViewShow(String viewid, boolean show) {
		if (!show) {
			refreshList();
		}
	}


	@Override
	public void onButtonEvent(String buttonid, boolean selected) {

	}


	@Override
	public void onOrderEvent(IFilterModel model) {
		LOG.v("性能调试", getClass().getSimpleName() + " onOrderEvent(IFilterModel model) ");
		filterOrder = model;
		refreshList(filters, filterOrder);
	}

	@Override
	public String getEventId() {
		return eventId;
	}

	public void setBusid(String busid) {
		// Looks up the shared bus by id in CrmObjectCache and registers this view; pair this call
		// with unregisterEventBus.
		eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
		eventBus.registerEvent(this);
		filterOrder = model_onlive;
	}

	public void unregisterEventBus() {
		if (eventBus != null) {
			eventBus.unRegisterEvent(this);
		}

	}

	public void clearFilter() {
		Log.v("性能调试", getClass().getSimpleName() + " clearFilter() ");
		filterOrder = model_onlive;
		filters.clear();
		refreshList();
		// Tells the bus to cancel for this event id and clears the button selection.
		if (eventBus != null) {
			eventBus.onCancel(getEventId());
			eventBus.onButtonEvent(getEventId(), "", false);
		}
	}

	@Override
	public void onSubmit(final List<IFilterModel> filters) {
		LOG.v("性能调试", getClass().getSimpleName() + " onSubmit(final List<IFilterModel> filters) ");
		this.filters.clear();
		this.filters.addAll(filters);
		refreshList(filters, filterOrder);
	}

	@Override
	public void onCancel() {
		Log.v("性能调试", getClass().getSimpleName() + " filter: onCancel ");
		filters.clear();
		filterOrder = model_onlive;
		refreshList(filters, filterOrder);
	}

	@Override
	public void onSubmit(IFilterModel filter) {
		LOG.v("性能调试", getClass().getSimpleName() + " onSubmit(IFilterModel filter) ");
		boolean contains = false;
		// Merges by filter id. A matching model takes the new text and value in place, so
		// resubmitting a status filter keeps the list at one entry. Only an unmatched filter is
		// appended.
		for (IFilterModel f : filters) {
			if (f.getFilterId().equals(filter.getFilterId())) {
				contains = true;
				f.setTextValue(filter.getTextValue());
				f.setValue(filter.getValue());
			}
		}
		if (!contains) {
			filters.add(filter);
		}
		refreshList(filters, filterOrder);
	}

	@Override
	public void onCancel(IFilterModel filter) {
		LOG.v("性能调试", getClass().getSimpleName() + " onCancel(IFilterModel filter) ");
		// Removes every model with the same filter id; this starts no reload.
		Iterator<IFilterModel> it = filters.iterator();
		while (it.hasNext()) {
			IFilterModel f = it.next();
			if (f.getFilterId().equals(filter.getFilterId())) {
				it.remove();
			}
		}
	}
}
