/*
 * Shows a customer's dynamic entries in a scrolling list, fills it from a local store and pages in
 * more entries when the user reaches the foot. It also shows or hides a separate tab bar as a
 * fixed item scrolls in and out. Callers set the header views, tab layouts and customer first,
 * then call init, because init adds the headers and wires the listeners from those fields. Every
 * path edits the one data list the adapter was built on, then calls notifyDataSetChanged. Paging
 * passes the send time of the last entry in the list and a limit of 20 to queryByLimit.
 */
package net.quarora.crm.widget.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.CustomerDynamicListAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.ScrollRefreshListView;

public class CustomerDynamicListView extends ScrollRefreshListView {

    protected CustomerDynamicListAdapter adapter;
    protected List<CustomerDynamicDALEx> data = new ArrayList<CustomerDynamicDALEx>();
    protected CustomerDALEx customer;
    protected CustomerFixTabLayout fixTablayout;
    protected CustomerFixTabLayout headview_tab;
    protected CustomerHeaderLayout headview_top;
    /**
     * Tracks whether fixTablayout is shown, so visibility changes only on a real transition; it
     * stays false while fixTablayout is null.
     */
    private boolean isFixVisable = false;

    public CustomerDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, Handler handler) {
        if (headview_top != null) {
            addHeaderView(headview_top);
        }
        if (headview_tab != null) {
            addHeaderView(headview_tab);
        }
        setOnScrollFootListener(scrollFootListener);
        setOnScrollFixItemListener(onScrollFixItemListener);
        // Position 1 is the second list row; with both headers set, that row is headview_tab,
        // because headview_top is added first.
        setFixItem(1);
        // The adapter wraps the same data list that every loader mutates, so init must run before
        // addDynamic, refreshList or any foot load, since they all call adapter.
        adapter = new CustomerDynamicListAdapter(context, data, handler);
        setAdapter(adapter);
    }

    public void setCustomer(CustomerDALEx customer) {
        this.customer = customer;
    }

    public void setFixTabLayout(CustomerFixTabLayout headview_tab, CustomerFixTabLayout fixTabLayout) {
        this.headview_tab = headview_tab;
        this.fixTablayout = fixTabLayout;
    }

    public void setHeaderView(CustomerHeaderLayout headerLayout) {
        this.headview_top = headerLayout;
    }

    /**
     * Replaces the entry with the same dynamic id in place, or puts a new one at the top. Example:
     * for [A, B], an edited B stays at index 1, giving [A, B']; a new C gives [C, A, B].
     */
    public void addDynamic(CustomerDynamicDALEx dynamic) {
        boolean isContains = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getXwcustdynamicid().equals(dynamic.getXwcustdynamicid())) {
                data.set(i, dynamic);
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            data.add(0, dynamic);
        }
        adapter.notifyDataSetChanged();
    }

    ScrollRefreshListView.OnScrollFixItemListener onScrollFixItemListener = new ScrollRefreshListView.OnScrollFixItemListener() {

        @Override
        public void onScrollFixItem() {
            if (!isFixVisable) {
                if (fixTablayout != null) {
                    fixTablayout.setVisibility(View.VISIBLE);
                    isFixVisable = true;
                }
            }
        }

        @Override
        public void onLeaveFixItem() {
            if (isFixVisable) {
                if (fixTablayout != null) {
                    fixTablayout.setVisibility(View.INVISIBLE);
                    isFixVisable = false;
                }
            }
        }
    };

    private net.quarora.crm.widget.ScrollRefreshListView.OnScrollFootListener scrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
        @Override
        public boolean loadFromService() {
            // An empty list has no last send time to page from, so the loader reports that nothing
            // was loaded.
            if (data.size() == 0) {
                return false;
            } else {
                final String time = data.get(data.size() - 1).getXwsendtime();
                // customer must already be set, here and in loadFromLocal and refreshList.
                final String custid = customer.getXwcustid();
                final String result = new CustomerService().customerDynamic(custid, time);
                if ("200".equals(result)) {
                    // On a 200 reply, the list is re-read from the local store rather than from
                    // the reply, using the same time and limit as loadFromLocal.
                    final List<CustomerDynamicDALEx> newData = CustomerDynamicDALEx.get().queryByLimit(custid, time, 20);
                    // The append is posted to the UI thread, so it may happen after this method
                    // has already returned true; the host context must be an Activity.
                    if (newData.size() > 0) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.addAll(newData);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Any reply other than "200" is treated as a message and toasted if non-empty,
                    // which requires the host to be a BasicSherlockActivity.
                    final BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(result)) {
                                activity.onToast(result);
                            }
                        }
                    });
                    return true;
                }
            }
        }

        @Override
        public boolean loadFromLocal() {
            if (data.size() == 0) {
                return false;
            } else {
                final String time = data.get(data.size() - 1).getXwsendtime();
                final String custid = customer.getXwcustid();
                // Unlike loadFromService, this path changes the list and notifies the adapter
                // directly on the calling thread.
                List<CustomerDynamicDALEx> newData = CustomerDynamicDALEx.get().queryByLimit(custid, time, 20);
                if (newData.size() == 0) {
                    return false;
                } else {
                    data.addAll(newData);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
    };

    /**
     * Drops every current entry and reloads the first page from the local store, with the time
     * from CommonUtil.getTime as the cursor.
     */
    public void refreshList() {
        this.data.clear();
        this.data.addAll(CustomerDynamicDALEx.get().queryByLimit(customer.getXwcustid(), CommonUtil.getTime(), 20));
        adapter.notifyDataSetChanged();
    }
}
