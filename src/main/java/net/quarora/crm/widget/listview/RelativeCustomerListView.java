/*
 * Shows related customers in a local list through CustomerDALEx.queryRelatedCustomers, reloading
 * on a background SimpleTask with the shared filters and filterOrder fields. Filter-bus events set
 * through setBusid change those fields and mostly trigger refreshList, which skips a new load
 * while one is running. Pull-to-refresh runs a CustomerTask first, then reloads and sends a
 * broadcast. Unlike MyCustomerListView, no waiting dialog is shown during loads.
 */
package net.quarora.crm.widget.listview;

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
import net.quarora.crm.widget.filter.customer.model.CustomerFilterOrderbyOnliveModel;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.IFilterEvent;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class RelativeCustomerListView extends LocalCustomerListView implements IFilterEvent {

    /**
     * Read by both the loader and refreshList, and updated in place so both see the same list.
     */
    private List<IFilterModel> filters = new ArrayList<>();
    /**
     * Unique per instance; identifies this view to the bus.
     */
    private String eventId = UUID.randomUUID().toString();
    private FilterEventBus eventBus;
    /**
     * Default order, restored by onCancel and clearFilter.
     */
    private IFilterModel model_onlive;
    private IFilterModel filterOrder;
    /**
     * Guards against overlapping loads and is cancelled on detach.
     */
    private SimpleTask refreshTask;


    public RelativeCustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        model_onlive = new CustomerFilterOrderbyOnliveModel(context);
        filterOrder = model_onlive;
        setCustomerLoader(new CustomerLoader() {
            @Override
            public List<CustomerDALEx> searchCustomer(String content) {
                return CustomerDALEx.get().queryRelatedCustomersBySearch(content);
            }

            @Override
            public List<CustomerDALEx> loadCustomer() {
                // Reads the outer fields at call time.
                return CustomerDALEx.get().queryRelatedCustomers(filters, filterOrder);
            }

            @Override
            public int loadCustomerType() {
                // Type code passed to CustomerTask on pull-to-refresh.
                return 101;
            }

			@Override
			public String getHint() {
				return "请输入客户名称搜索";
			}

            @Override
            public List<CustomerDALEx> searchByFilter(List<IFilterModel> filters, IFilterModel filterOrder) {
                return CustomerDALEx.get().queryRelatedCustomers(filters, filterOrder);
            }
        });

        setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload and broadcast wait for this CustomerTask's onPostExecute.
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
		// Reloads only when the filter view is hidden.
		if(!show)
			refreshList();
	}

	@Override
	public void onButtonEvent(String buttonid, boolean selected) {

	}

    @Override
    public void onSubmit(List<IFilterModel> filters) {
        // Copies in place instead of replacing the reference, so the loader still sees the same
        // list.
        this.filters.clear();
        this.filters.addAll(filters);
        refreshList(filters, filterOrder);
    }

    @Override
    public void onCancel() {
        filters.clear();
        // Clearing all filters also resets the order to the default.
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
        // Passes model directly, which is the same value just stored in filterOrder.
        refreshList(filters, model);
    }

    @Override
    public void refreshLocalCustomerList() {
        refreshList(filters, filterOrder);
    }

    public void refreshList() {
        Log.v("性能调试", getClass().getSimpleName() + " refreshList");
        // Uses the current field values.
        refreshList(filters, filterOrder);
    }

    /**
     * 配合filter搜索与排序
     */
    public void refreshList(final List<IFilterModel> filters, final IFilterModel filterOrder) {
        // Dropped while a load is RUNNING. For example, onSubmit during a running load stores the
        // new filters, but the list keeps the old result until a later refresh.
        if (refreshTask== null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            Log.d("mytestlistview", "--------------> RelativeCustomerListView refreshList");
            refreshTask =new SimpleTask() {
                List<CustomerDALEx> customers;

                @Override
                protected Object doInBackground(String... params) {
                    // Background query using the list and order passed when this task was built.
                    customers = CustomerDALEx.get().queryRelatedCustomers(filters, filterOrder);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Replaces the adapter data on the main thread and notifies the adapter.
                    listdata_localCustomer.clear();
                    listdata_localCustomer.addAll(customers);
                    adapter_localCustomer.notifyDataSetChanged();
                    // No rows and no filters calls onEmpty, no rows with filters calls
                    // onFilterEmpty, and any rows call onNormal.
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

                }
            };
            refreshTask.startTask();

        }

    }


    /**
     * Registers this view on the bus that CrmObjectCache holds for busid; pair this call with
     * unregisterEventBus.
     */
    public void setBusid(String busid) {
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
        // Sets a fresh default order without reloading.
        setFilterOrder(new CustomerFilterOrderbyOnliveModel(getContext()));
    }

    public void unregisterEventBus() {
        if (eventBus != null) {
            eventBus.unRegisterEvent(this);
        }
    }

    public void clearFilter() {

        Log.v("性能调试", getClass().getSimpleName() + " clearFilter() ");
        // Resets locally and reloads, then tells the bus to cancel and deselect for this event id.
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
     * Each entry with the same filterId takes the new text and value; if none matches, the filter
     * is appended; the list is not reloaded here.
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
     * Removes every entry with the same filterId through the iterator; the list is not reloaded
     * here.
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
    }

    /**
     * 初始化刷新
     */
    private boolean isInit = false;
    /**
     * Runs only once, because isInit is set after the first load starts.
     */
    @Override
    public void initData() {
        if(!isInit) {

            // Reports the normal state before the load starts.
            if (emptyListener != null) {
                emptyListener.onNormal();
            }

            refreshList();
            isInit = true;
            // Classifies the list contents as they stand when this line runs.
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
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a running load when the view leaves the window, so its onPostExecute is skipped.
        if(refreshTask!=null && refreshTask.getStatus()== AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
    }

}
