/*
 * Shows the user's own customers in a local list, loading them off the main thread through
 * CustomerDALEx.queryMyCustomers with the current filter list and sort order. Filter events come
 * from a FilterEventBus joined through setBusid. They update the shared filters and filterOrder
 * fields and usually call refreshList, which starts at most one SimpleTask at a time and copies
 * its result into the inherited list and adapter. Pull-to-refresh first runs a CustomerTask, then
 * reloads the local list and sends a broadcast. initData loads only once, and detaching from the
 * window cancels a running refresh task.
 */
package net.quarora.crm.widget.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.IphoneWaitingDialog;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterOrderbyOnliveModel;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.IFilterEvent;
import net.quarora.crm.widget.filter.flb.IFilterModel;

import org.apache.cordova.LOG;

public class MyCustomerListView extends LocalCustomerListView implements IFilterEvent {

    /**
     * Active filter conditions, kept as this one list instance so the loader's loadCustomer and
     * refreshList read the same contents after clear and addAll.
     */
    private List<IFilterModel> filters = new ArrayList<>();
    /**
     * Random id per view instance, returned by getEventId and passed to the bus in clearFilter.
     */
    private String eventId = UUID.randomUUID().toString();
    private FilterEventBus eventBus;
    /**
     * Default sort order built once here; onCancel and clearFilter reset filterOrder to it.
     */
    private IFilterModel model_onlive;
    /**
     * Current sort order, read by every refresh and replaced by onOrderEvent or setFilterOrder.
     */
    private IFilterModel filterOrder;
	/**
	 * Shown in each refresh task's onPreExecute and dismissed in its onPostExecute.
	 */
	private IphoneWaitingDialog mDialog;
	/**
	 * Last refresh task started; a new refresh is skipped while it is RUNNING, and it is cancelled
	 * on detach.
	 */
	private SimpleTask refreshTask;

    /**
     * Set after the first initData so later calls do not reload.
     */
    private boolean isInit;

    public MyCustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        model_onlive = new CustomerFilterOrderbyOnliveModel(context);
        filterOrder = model_onlive;
		mDialog = new IphoneWaitingDialog(context);

        // loadCustomer and searchByFilter use the same query as refreshList, while searchCustomer
        // queries by search text alone.
        setCustomerLoader(new CustomerLoader() {

            @Override
            public List<CustomerDALEx> searchCustomer(String content) {
                return CustomerDALEx.get().queryMyCustomersBySearch(content);
            }

            @Override
            public List<CustomerDALEx> loadCustomer() {
                // Reads the outer filters and filterOrder fields at call time.
                return CustomerDALEx.get().queryMyCustomers(MyCustomerListView.this.filters, filterOrder);
            }

            @Override
            public int loadCustomerType() {
                // Type code handed to CustomerTask on pull-to-refresh.
                return 100;
            }

            @Override
            public String getHint() {
                return "请输入客户名称搜索";
            }

            @Override
            public List<CustomerDALEx> searchByFilter(List<IFilterModel> filters, IFilterModel filterOrder) {
                return CustomerDALEx.get().queryMyCustomers(filters, filterOrder);
            }
        });

        setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull state ends and the list reloads only in this task's onPostExecute, so
                // the reload starts after the CustomerTask has finished.
                CustomerTask task = new CustomerTask(getContext(),customerLoader.loadCustomerType()) {
                    @Override
                    protected void onPostExecute(String result) {
                        onRefreshComplete();
                        refreshList();
                        getContext().sendBroadcast(new Intent("broadcast_refresh_title_customer_status"));
                    }
                };
                task.startTask(getContext(), "");
            }
        });
    }

	@Override
	public void onViewShow(String viewid, boolean show) {
		// Reloads when the filter view is hidden; showing it changes nothing.
		if(!show)
			refreshList();
	}

	@Override
	public void onButtonEvent(String buttonid, boolean selected) {

	}
    @Override
    public void onSubmit(List<IFilterModel> filters) {
        // Copies into the existing list instead of swapping the reference, because the loader
        // reads this field.
        this.filters.clear();
        this.filters.addAll(filters);
        Log.d("mytestlistview", "--------------> MyCustomerListView refreshList onSubmit");
        // Passes the argument list, which holds the same elements as the field at this point; the
        // task's empty check uses this argument's size.
        refreshList(filters, filterOrder);
    }

    @Override
    public void onCancel() {
        Log.v("性能调试", getClass().getSimpleName() + " filter: onCancel ");
        filters.clear();
        // Dropping all filters also restores the default order.
        filterOrder = model_onlive;
        refreshList(filters, filterOrder);

    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void onOrderEvent(IFilterModel model) {
        filterOrder = model;
        refreshList(filters, filterOrder);
    }

    @Override
    public void refreshLocalCustomerList() {
        refreshList(filters, filterOrder);
    }

    /**
     * The logged time covers only starting the task, because the query itself runs in the
     * background.
     */
    public void refreshList() {
        long t = System.currentTimeMillis();
        Log.v("性能调试", getClass().getSimpleName() + " refreshList");
        refreshList(filters, filterOrder);
        Log.v("性能调试", getClass().getSimpleName() + " refreshList end 耗时 " + (System.currentTimeMillis() - t));
    }

    /**
     * 配合filter搜索与排序
     */
    public void refreshList(final List<IFilterModel> filters, final IFilterModel filterOrder) {
        // A call made while the previous task is RUNNING is dropped, not queued. For example, with
        // two quick onOrderEvent calls the second order is stored in filterOrder, but the list
        // keeps the first order's result until the next refresh.
        if (refreshTask== null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            Log.d("mytestlistview", "--------------> MyCustomerListView refreshList");

            refreshTask=  new SimpleTask() {
                List<CustomerDALEx> customers;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // context is cast to Activity, so this view must live in an Activity; the
                    // dialog is shown only while that Activity is not finishing.
                    if (!((Activity) context).isFinishing()) {
						mDialog.show();
					}
                }

                @Override
                protected Object doInBackground(String... params) {
                    // Runs off the main thread with the list and order passed when this task was
                    // built.
                    customers = CustomerDALEx.get().queryMyCustomers(filters, filterOrder);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // Swaps the adapter data on the main thread, then notifies the adapter.
                    listdata_localCustomer.clear();
                    listdata_localCustomer.addAll(customers);
                    adapter_localCustomer.notifyDataSetChanged();
                    // An empty result with no filters calls onEmpty, an empty result with at least
                    // one filter calls onFilterEmpty, and any rows call onNormal; a null
                    // emptyListener is skipped.
                    if (listdata_localCustomer.size() == 0) {
                        if (emptyListener != null) {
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

                    // Same finishing check as in onPreExecute before dismissing.
                    if (!((Activity) context).isFinishing()) {
                        mDialog.dismiss();
                    }
                }
            };
            refreshTask.startTask();
        }

    }

    /**
     * Fetches the bus for this id from CrmObjectCache and registers this view for its events;
     * unregisterEventBus removes it again.
     */
    public void setBusid(String busid) {
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
        // Replaces filterOrder, leaves model_onlive unchanged and does not reload.
        setFilterOrder(new CustomerFilterOrderbyOnliveModel(getContext()));
    }

    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
    }

    /**
     * Resets the local filters and order and reloads, then tells the bus to cancel and to send a
     * deselect button event for this view's event id.
     */
    public void clearFilter() {
        Log.v("性能调试", getClass().getSimpleName() + " clearFilter() ");
        filterOrder = model_onlive;
        filters.clear();
        refreshList();

        if (eventBus != null) {
            eventBus.onCancel(getEventId());
            eventBus.onButtonEvent(getEventId(), "", false);
        }
    }

    public void setFilterOrder(IFilterModel filterOrder) {
        this.filterOrder = filterOrder;
    }

    /**
     * Merges one filter by filterId: each existing entry with that id takes the new text and
     * value, and if none matches the filter is appended; no reload happens here.
     */
    @Override
    public void onSubmit(IFilterModel filter) {
        boolean isRepeat = false;
        for (IFilterModel o : filters) {
            if (o.getFilterId().equals(filter.getFilterId())) {
                isRepeat = true;
                o.setTextValue(filter.getTextValue());
                o.setValue(filter.getValue());
            }
        }

        if (!isRepeat) {
            filters.add(filter);
        }
    }

    /**
     * Removes every entry whose filterId matches, using the iterator so removal during the loop is
     * allowed, then reloads.
     */
    @Override
    public void onCancel(IFilterModel filter) {
        Iterator<IFilterModel> iterator = filters.iterator();

        while (iterator.hasNext()) {
            IFilterModel o = iterator.next();
            if (o.getFilterId().equals(filter.getFilterId())) {
                iterator.remove();
            }
        }
        refreshList(filters, filterOrder);
    }


    // 只在初始化的时候刷新一次
    @Override
    public void initData() {
        if (!isInit) {

            // Reports the normal state before the first load, so no empty state shows while the
            // query runs.
            if (emptyListener != null) {
                emptyListener.onNormal();
            }

            // Like refreshList, this measures only the time to start the task.
            long t = System.currentTimeMillis();
            LOG.v("性能调试", getClass().getSimpleName() + " initData ");
            refreshList();
            isInit = true;
            LOG.v("性能调试", getClass().getSimpleName() + " initData 耗时 " + (System.currentTimeMillis() - t));

        }

    }


    /**
     * Cancels a still-running load once the view leaves the window, so that task's onPostExecute
     * does not run.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(refreshTask!=null && refreshTask.getStatus()== AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
    }


}
