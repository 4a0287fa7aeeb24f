/*
 * Shows the locally stored customer list with pull-to-refresh, an optional search header and an
 * empty-state callback. Rows live in listdata_localCustomer, and every refill is followed by
 * notifyDataSetChanged on its adapter. A CustomerLoader set through setCustomerLoader supplies
 * rows, search results, the hint and the sync type, so it must be set before refresh, search or
 * initData runs. Server syncs run through CustomerTask, and the host passes the task's result
 * Intent back to onTaskCustomer or onTaskCustomerInfo, which reload the list from the loader.
 */
package net.quarora.crm.widget.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.ui.adapter.CustomerListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.SearchView;

import org.apache.cordova.LOG;

public class LocalCustomerListView extends CustomListView {

    /**
     * Notified after each reload and each initData call: onEmpty when the list has no rows,
     * onNormal otherwise.
     */
    protected OnDataEmptyListener emptyListener;
    /**
     * Kept so that a second reload is not started while one runs, and so that a running one can be
     * cancelled on detach.
     */
    private SimpleTask refreshTask;
    /**
     * Makes initData start the first server sync only once per view instance.
     */
    private boolean isLocalCustomerInit = false;

    CustomerListAdapter adapter_localCustomer;
    List<CustomerDALEx> listdata_localCustomer = new ArrayList<CustomerDALEx>();
    SearchView searchView_localCustomer;

    CustomerLoader customerLoader;

    public LocalCustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        adapter_localCustomer = new CustomerListAdapter(context, listdata_localCustomer);

        searchView_localCustomer = new SearchView(context);
        searchView_localCustomer.setHint("");

        setOnItemClickListener(myCustomerItemOnClick);

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes an empty time rather than the stored "update_customer"
                // time that initData sends, and it clears the search text.
                CustomerTask task = new CustomerTask(context, customerLoader.loadCustomerType());
                task.startTask(context, new String[]{""});
                searchView_localCustomer.getEditText().setText("");
            }
        });

        searchView_localCustomer.setOnSearchListener(myCustomerSearchListener);

        RefreshUpdateDALEx inc_my = RefreshUpdateDALEx.get().queryByName("Refresh_mycustomer");
        // Shows the stored "Refresh_mycustomer" time, or an empty label when no record exists yet.
        setLastUpdateTime(inc_my == null ? "" : inc_my.getRefreshTime());

        setAdapter(adapter_localCustomer);
    }

    /**
     * 刷新本地客户列表
     */
    public void refreshLocalCustomerList() {
        // Skips the request while an earlier reload is RUNNING, so only one loader query is in
        // flight at a time.
        if (adapter_localCustomer != null && (refreshTask == null || refreshTask.getStatus() != AsyncTask.Status.RUNNING)) {
            refreshTask = new SimpleTask() {
                List<CustomerDALEx> customers;
                @Override
                protected Object doInBackground(String... params) {
                    // The loader query runs in doInBackground; the shared list is only touched
                    // afterwards in onPostExecute.
                    customers = customerLoader.loadCustomer();
                    return null;
                }
                @Override
                protected void onPostExecute(Object o) {
                    // Replaces the rows wholesale, so a search filter that was showing is
                    // discarded.
                    listdata_localCustomer.clear();
                    listdata_localCustomer.addAll(customers);
                    adapter_localCustomer.notifyDataSetChanged();
                    if (listdata_localCustomer.size() == 0) {
                        if (emptyListener != null)
                            emptyListener.onEmpty();
                    } else {
                        if (emptyListener != null)
                            emptyListener.onNormal();
                    }
                }
            };
            refreshTask.startTask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once cancelled, the pending onPostExecute does not run, so the rows are not updated
        // after the view leaves the window.
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) refreshTask.cancel(true);
    }

    public void showSearch() {
        addHeaderView(searchView_localCustomer);
    }

    public void hideSearch() {
        // Removes the search header only when at least one header view is present.
        if (getHeaderViewsCount() > 0) {
            removeHeaderView(searchView_localCustomer);
        }
    }

    public void setOnDataEmptyListener(OnDataEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void onTaskCustomer(Intent intent) {
        // Stops the refresh indicator whatever the result; only a true "result" extra updates the
        // time label and reloads.
        onRefreshComplete();
        boolean result = intent.getBooleanExtra("result", false);
        if (result) {
            RefreshUpdateDALEx inc_my = RefreshUpdateDALEx.get().queryByName("Refresh_mycustomer");
            setLastUpdateTime(inc_my == null ? "" : inc_my.getRefreshTime());
            refreshLocalCustomerList();
        }
    }

    public void onTaskCustomerInfo(Intent intent) {
        onRefreshComplete();
        boolean result = intent.getBooleanExtra("result", false);
        if (result) {
            refreshLocalCustomerList();
        }
    }

    public void onTaskRefreshLocalCustomer() {
        searchView_localCustomer.getEditText().setText("");
        refreshLocalCustomerList();
    }

    public void initData() {
        if (!isLocalCustomerInit) {
            long t = System.currentTimeMillis();
            LOG.v("性能调试", getClass().getSimpleName() + " initData ");
            isLocalCustomerInit = true;
            // Syncs from the server only when nothing is shown yet, passing the last incremental
            // update time, or an empty one if none is stored.
            if (listdata_localCustomer.size() == 0) {//首次初始化
                IncUpdateDALEx increment = IncUpdateDALEx.get().queryByName("update_customer");
                String updatetime = increment == null ? "" : increment.getUpdatetime();
                CustomerTask task = new CustomerTask(getContext(), customerLoader.loadCustomerType());
                task.startTask(getContext(), new String[]{updatetime});
            }
            LOG.v("性能调试", getClass().getSimpleName() + " initData 耗时 " + (System.currentTimeMillis() - t));
        }
        // This runs on every call, so the empty-state callback is refreshed even after the first
        // initialisation.
        if (listdata_localCustomer.size() == 0) {
            if (emptyListener != null)
                emptyListener.onEmpty();
        } else {
            if (emptyListener != null)
                emptyListener.onNormal();
        }
    }

    public void setCustomerLoader(CustomerLoader dataLoader) {
        this.customerLoader = dataLoader;
        // Needs a non-null loader, because its hint is read at once.
        searchView_localCustomer.setHint(customerLoader.getHint());
    }

    public boolean isIgnoreNotice() {
        return adapter_localCustomer.isIgnoreNotice();
    }

    public void setIgnoreNotice(boolean enable) {
        adapter_localCustomer.setIgnoreNotice(enable);
        adapter_localCustomer.notifyDataSetChanged();
    }

    public void hideTime() {
        adapter_localCustomer.hideTime();
    }

    SearchView.OnSearchListener myCustomerSearchListener = new SearchView.OnSearchListener() {

        @Override
        public void onSearchEmpty() {
            // Clearing the query restores the full list through a normal background reload.
            refreshLocalCustomerList();
        }

        @Override
        public void onSearchChange(String content) {
            // Search results are fetched on the calling thread and replace the rows directly.
            listdata_localCustomer.clear();
            listdata_localCustomer.addAll(customerLoader.searchCustomer(content));
            adapter_localCustomer.notifyDataSetChanged();
        }
    };

    private OnItemClickListener myCustomerItemOnClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The view's Context must be an Activity, because the detail screen is started for a
            // result.
            Activity activity = (Activity) getContext();
            Intent i = new Intent();

            CustomerDALEx dalex = (CustomerDALEx) getItemAtPosition(position);
            i.putExtra("customer", dalex);
            i.setClass(activity, CustomerDynamicActivity.class);
            // The clicked customer is passed under "customer", and the reply arrives in the
            // Activity's onActivityResult with request code 9501.
            activity.startActivityForResult(i, 9501);
        }
    };


}
