/*
 * Shows a customer list that a CustomerTask fills, pages in more rows by customer id, and reacts
 * to filter events from a shared FilterEventBus. startTask runs the task with the current filters
 * and sort order. Its result replaces the list and is kept in searchEntity, whose id array the
 * footer listener then uses up twenty ids at a time. Among the filter callbacks, only onSubmit
 * with a list and onViewShow with show false start a new load; the others just change filters or
 * filterOrder for the next one. Bus events reach this view only after setBusid registers it.
 */
package net.quarora.crm.widget.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.customer.CustomerAdvancedSearchEntity;
import net.quarora.crm.data.entity.customer.CustomerSearchIdsEntity;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.ui.adapter.CustomerSubListAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.IphoneWaitingDialog;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterOrderbyOnliveModel;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.IFilterEvent;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class SubCustomerListView extends ScrollRefreshListView implements IFilterEvent {

    private FilterEventBus eventBus;
    /**
     * Random UUID made per instance; returned by getEventId and passed to the bus in clearFilter.
     */
    private String eventId;
    /**
     * Makes initData load only once; clearFilter resets it so the next initData loads again.
     */
    private boolean isInit = false;
    CustomerSubListAdapter adapter;
    CustomerTask task;
    /**
     * Last parsed task result; its custids shrink as footer loads use them up, and null means
     * there is nothing more to page.
     */
    CustomerAdvancedSearchEntity searchEntity;
    private IphoneWaitingDialog mDialog;
    private OnDataEmptyListener emptyListener;
    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    List<CustomerDALEx> listdata = new ArrayList<CustomerDALEx>();
    /**
     * Filter models sent with each task; whether it is empty decides between onEmpty and
     * onFilterEmpty.
     */
    private List<IFilterModel> filters = new ArrayList<>();
    private IFilterModel filterOrder;
    protected int queryType;

    public SubCustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eventId = UUID.randomUUID().toString();
        filterOrder = new CustomerFilterOrderbyOnliveModel(context);
        // Passed to every CustomerTask that startTask creates.
        this.queryType = 1997;
        initView(context);
        mDialog = new IphoneWaitingDialog(context);
    }

    private void initView(Context ctx) {
        adapter = new CustomerSubListAdapter(ctx, listdata);
        setOnItemClickListener(itemOnClick);
        setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTask();
            }
        });
        setOnScrollFootListener(onScrollFootListener);
        setAdapter(adapter);
    }

    /**
     * Opens CustomerDynamicActivity for the tapped customer with request code 9501; the context
     * must be an Activity or the cast fails.
     */
    private OnItemClickListener itemOnClick = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            Activity activity = (Activity) getContext();
            Intent i = new Intent();
            CustomerDALEx dalex = (CustomerDALEx) getItemAtPosition(position);
            i.putExtra("customer", dalex);
            i.setClass(activity, CustomerDynamicActivity.class);
            activity.startActivityForResult(i, 9501);
        }
    };

    /**
     * Does nothing while a previous task is still running, so refreshes or filter submits made
     * during a load are dropped, not queued.
     */
    public void startTask() {
        if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new CustomerTask(getContext(), queryType) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The dialog is shown and dismissed only while the activity is not finishing,
                    // which avoids window errors on a finishing activity.
                    if (!((Activity) SubCustomerListView.this.context).isFinishing()) mDialog.show();
                }

                @Override
                protected void onPostExecute(String result) {
                    // Ends both the refresh and the footer loading states and re-enables footer
                    // loading before the list is rebuilt.
                    onRefreshComplete();
                    onScrollFootLoadComplete();
                    setFootLoadingAble(true);
                    getContext().sendBroadcast(new Intent("broadcast_refresh_title_customer_status"));

                    // The list is cleared before parsing, so a failed or empty response leaves the
                    // view empty rather than showing stale rows.
                    listdata.clear();
                    try {
                        // JSON that cannot be parsed is treated as an empty result.
                        searchEntity = new Gson().fromJson(result, CustomerAdvancedSearchEntity.class);
                    } catch (Exception e) {
                        searchEntity = null;
                    }
                    // Empty means no entity, no params, no detail array, or a zero-length one; the
                    // listener is then told whether filters were active.
                    if (searchEntity == null || searchEntity.response_params == null || searchEntity.response_params.detail == null || searchEntity.response_params.detail.length == 0) {
                        if (emptyListener != null) {
                            if (filters.size() == 0) {
                                emptyListener.onEmpty();
                            } else {
                                emptyListener.onFilterEmpty();
                            }
                        }
                    } else {
                        if (emptyListener != null) emptyListener.onNormal();
                        listdata.addAll(Arrays.asList(searchEntity.response_params.detail));
                    }
                    if (!((Activity) SubCustomerListView.this.context).isFinishing()) mDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    ((BasicSherlockActivity) getContext()).dismissLoading();
                    getContext().sendBroadcast(new Intent("broadcast_refresh_title_customer_status"));
                }
            };
            // The task receives the live filters list and the current order object, not copies.
            Activity activity = (Activity) getContext();
            task.startTask(activity, new Object[]{filters, filterOrder});
        }
    }

    ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new OnScrollFootListener() {
        @Override
        public boolean loadFromLocal() {
            return false;
        }

        @Override
        public boolean loadFromService() {
            // Without stored ids there is nothing more to page, so the footer is closed and false
            // is returned.
            if (searchEntity == null || searchEntity.response_params == null || searchEntity.response_params.custids == null || searchEntity.response_params.custids.length == 0) {
                onScrollFootLoadComplete();
                return false;
            }

            // While the main task is running, no page is fetched and true is returned.
            if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
                // Load details for the next batch of at most 20 remaining ids
                final String[] ids;
                // Takes at most 20 ids. With 45 ids, successive loads take 20, then 20, then all
                // 5, and the next call finds none left.
                if (searchEntity.response_params.custids.length < 20) {
                    ids = searchEntity.response_params.custids;
                } else {
                    ids = new String[20];
                    System.arraycopy(searchEntity.response_params.custids, 0, ids, 0, 20);
                }
                CustomerService customerService = new CustomerService();
                // The service call runs inside this callback, not in the CustomerTask.
                String response = customerService.querySubCustByIds(CommonUtil.transformArrayString(ids, 0, 19), filterOrder);
                // A null entity is allowed; the append below is then skipped.
                final CustomerSearchIdsEntity entity = new Gson().fromJson(response, CustomerSearchIdsEntity.class);
                // Stores the rows shown so far as detail on the kept entity.
                searchEntity.response_params.detail = listdata.toArray(new CustomerDALEx[listdata.size()]);

                // Drops every occurrence of the fetched ids so the next page starts after them;
                // the remaining ids keep their order.
                List<String> retainIds = new ArrayList<>();
                List<String> schIds = Arrays.asList(ids);
                for (String id : searchEntity.response_params.custids) {
                    if (!schIds.contains(id)) {
                        retainIds.add(id);
                    }
                }
                searchEntity.response_params.custids = retainIds.toArray(new String[retainIds.size()]);

                Activity activity = (Activity) getContext();
                // The append and notify are posted to the UI thread, where the adapter's list has
                // to change.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (entity != null && entity.response_params != null) {
                            listdata.addAll(Arrays.asList(entity.response_params));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
            return true;
        }
    };

    public void setOnDataEmptyListener(OnDataEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Entry point for the first load; later calls do nothing until clearFilter resets isInit.
     */
    public void initData() {
        if (!isInit) {
            startTask();
            isInit = true;
        }
    }

    @Override
    public void onViewShow(String viewid, boolean show) {
        if (!show) {
            startTask();
        }
    }

    @Override
    public void onButtonEvent(String buttonid, boolean selected) {
    }

    @Override
    public void onSubmit(List<IFilterModel> items) {
        filters.clear();
        filters.addAll(items);
        startTask();
    }

    @Override
    public void onCancel() {
        filters.clear();
        filterOrder = new CustomerFilterOrderbyOnliveModel(getContext());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onOrderEvent(IFilterModel orderModel) {
        Log.v("bug调试", getClass().getSimpleName() + " 接收到排序筛选： " + orderModel.getFilterId());
        filterOrder = orderModel;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    /**
     * Looks up the bus by id in CrmObjectCache and registers this view on it.
     */
    public void setBusid(String busid) {
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
    }

    public void unregisterEventBus() {
        if (eventBus != null) eventBus.unRegisterEvent(this);
    }

    /**
     * Resets filters, order and rows, and lets initData load again. It then sends the bus a cancel
     * and an empty, unselected button event for this view's event id.
     */
    public void clearFilter() {
        onCancel();
        listdata.clear();
        adapter.notifyDataSetChanged();
        isInit = false;
        if (eventBus != null) {
            eventBus.onCancel(getEventId());
            eventBus.onButtonEvent(getEventId(), "", false);
        }
    }

    @Override
    public void onSubmit(IFilterModel item) {
        boolean flag = false;
        for (IFilterModel model : filters) {
            if (model.getFilterId().equals(item.getFilterId())) {
                flag = true;
                model.setTextValue(item.getTextValue());
                model.setValue(item.getValue());
            }
        }
        if (!flag) {
            filters.add(item);
        }
    }

    @Override
    public void onCancel(IFilterModel item) {
        Iterator<IFilterModel> it = filters.iterator();
        while (it.hasNext()) {
            IFilterModel model = it.next();
            if (model.getFilterId().equals(item.getFilterId())) {
                it.remove();
            }
        }
    }
}
