/*
 * Base list view for business records fetched from the service, with paging driven by a list of
 * pending ids. startTask runs getServiceData on a background AsyncTask behind a waiting dialog. It
 * then parses the result into queryEntity, whose detail rows fill listdata and whose opporids hold
 * the ids not yet loaded. Scrolling to the footer calls loadMoreData for the next slice of those
 * ids, appends the returned rows and removes their ids from opporids. Filters and sort order from
 * the FilterEventBus are stored for the next request; submitting a filter list starts that request
 * at once.
 */
package net.quarora.crm.widget.listview.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizQueryBCEntity;
import net.quarora.crm.data.entity.business.BusinessOnlineResponseEntity;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.IphoneWaitingDialog;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.filter.business.model.BusinessFilterOrderbyOnliveModel;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.IFilterEvent;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.listview.OnDataEmptyListener;

public abstract class AbstractOnlineBusinessListView extends ScrollRefreshListView implements IFilterEvent {
    /**
     * The last parsed response. Its opporids array shrinks as pages load, so it is the paging
     * state shared by loadFromService, loadRetainerIds and refreshTitle.
     */
    BusinessOnlineResponseEntity queryEntity;
    BusinessTask businessTask;
    BaseAdapter adapter;
    boolean isInit;
    protected List<IFilterModel> filters = new ArrayList<IFilterModel>();
    List<BusinessDALEx> listdata = new ArrayList<BusinessDALEx>();
    ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new OnScrollFootListener() {
        @Override
        public boolean loadFromLocal() {
            // Paging never reads local storage; only loadFromService fetches more.
            return false;
        }

        @Override
        public boolean loadFromService() {
            boolean canLoadMore = false;
            // Paging runs only while the last response still lists pending ids; otherwise this
            // returns false.
            if (queryEntity != null && queryEntity.response_params != null && queryEntity.response_params.opporids != null && queryEntity.response_params.opporids.length != 0) {
                if (businessTask != null && businessTask.getStatus() == AsyncTask.Status.RUNNING)
                    return true;
                canLoadMore = true;
                // While a page loads, pull-to-refresh just ends instead of starting a full
                // request. The normal listener is restored on both exit paths below.
                setOnRefreshListener(emptyRefreshListener);
                // The answer from loadMoreData is used directly on whatever thread calls this
                // method. The list change is posted to the UI thread further down.
                final String responses = loadMoreData();
                final ArrayList<String> retainIds = new ArrayList<String>();
                retainIds.addAll(Arrays.asList(queryEntity.response_params.opporids));
                final BizQueryBCEntity queryBCEntity = new Gson().fromJson(responses, BizQueryBCEntity.class);
                // An unparsable or empty answer leaves opporids unchanged and reports that there
                // is no more data.
                if (queryBCEntity == null || queryBCEntity.response_params == null) {
                    setOnRefreshListener(onRefreshListener);
                    return false;
                }

                // drop the ids that have just been loaded from the pending list
                for (BusinessDALEx contactDALEx : queryBCEntity.response_params) {
                    if (retainIds.contains(contactDALEx.getXwopporid())) {
                        String id = contactDALEx.getXwopporid();
                        retainIds.remove(id);
                    }
                }
                // If pending ids a, b and c return a row only for b, the pending ids become a and
                // c. Ids with no returned row stay pending and are requested again on the next
                // scroll.
                queryEntity.response_params.opporids = retainIds.toArray(new String[retainIds.size()]);
                Activity activity = (Activity) getContext();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listdata.addAll(Arrays.asList(queryBCEntity.response_params));
                        adapter.notifyDataSetChanged();
                    }
                });
                setOnRefreshListener(onRefreshListener);
            }
            return canLoadMore;
        }
    };

    AsyncTask<String, Integer, String> task;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BusinessDALEx dalex = (BusinessDALEx) getItemAtPosition(position);
            Intent i = new Intent();
            Activity activity = (Activity) getContext();
            i.setClass(activity, BusinessDynamicActivity.class);
            i.putExtra("business",dalex);
            activity.startActivityForResult(i, 9502);
        }
    };
    /**
     * Swapped in during paging so that a pull gesture does not start a second load.
     */
    OnRefreshListener emptyRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            onRefreshComplete();
        }
    };
    OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            startTask();

        }
    };

    private OnDataEmptyListener emptyListener;
    protected String eventId;
    protected FilterEventBus eventBus;
    protected IFilterModel model_onlive;
    protected IFilterModel filterOrder;
    private boolean hasInit;

    public boolean hasInit() {
        return hasInit;
    }

    private IphoneWaitingDialog mDialog;
    public AbstractOnlineBusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        mDialog = new IphoneWaitingDialog(getContext());
    }

    private void init(Context context) {
        eventId = UUID.randomUUID().toString();
        model_onlive = new BusinessFilterOrderbyOnliveModel(context);
        filterOrder = model_onlive;
        adapter = getListAdapter();
        setAdapter(adapter);
        setOnRefreshListener(onRefreshListener);
        setOnScrollFootListener(onScrollFootListener);
        setOnItemClickListener(itemClickListener);
    }

    public abstract BaseAdapter getListAdapter();

    public abstract String getServiceData();

    public void startTask() {
        // Only a running request is cancelled; the newer request then owns the result.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new AsyncTask<String, Integer, String>() {

            @Override
            protected void onPreExecute() {
                try {
                    // A failure to show the dialog is printed, and the request still goes ahead.
                    mDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(String result) {
                try {

                    mDialog.dismiss();

                // Each completed request re-enables footer paging and ends the refresh animation,
                // whatever the response holds.
                setFootLoadingAble(true);
                onRefreshComplete();
                getContext().sendBroadcast(new Intent("broadcast_refresh_title_business_status"));
                new BusinessOnlineResponseEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onTimeout() {

                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        // A successful response replaces the paging state and all rows. On timeout
                        // or error, the previous rows and queryEntity stay.
                        queryEntity = (BusinessOnlineResponseEntity) response;
                        listdata.clear();

                        if (queryEntity == null || queryEntity.response_params == null || queryEntity.response_params.detail == null || queryEntity.response_params.detail.length == 0) {
                            if (emptyListener != null) {
                                // With no filters the list is truly empty; otherwise the filters
                                // matched nothing.
                                if (filters.size() == 0) {
                                    emptyListener.onEmpty();
                                } else {
                                    emptyListener.onFilterEmpty();
                                }
                            }
                        } else {

                            listdata.addAll(Arrays.asList(queryEntity.response_params.detail));
                            // Subclasses update their count here only when rows came back.
                            refreshTitle(queryEntity.response_params);
                            if (emptyListener != null) {
                                emptyListener.onNormal();
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }
                });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                return getServiceData();
            }
        }.execute();
    }

    public void initData() {
        // isInit is set once the first request starts. clearFilter resets it, so the next initData
        // loads again.
        if (!isInit) {
            startTask();
            isInit = true;
        }
    }

    public void setOnDataEmptyListener(OnDataEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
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
    public void onOrderEvent(IFilterModel model) {
        // Only stores the order; it takes effect with the next request.
        this.filterOrder = model;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public void setBusid(String busid) {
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
        // Resets the filters and order, empties the rows and tells the bus to cancel for this
        // event id. No request is started here.
        this.onCancel();
        listdata.clear();
        adapter.notifyDataSetChanged();
        isInit = false;
        if (eventBus != null) {
            eventBus.onCancel(getEventId());
            eventBus.onButtonEvent(getEventId(), "", false);
        }
    }

    @Override
    public void onSubmit(List<IFilterModel> filters) {
        this.filters.clear();
        // Unlike the single-filter and cancel events, a submitted list starts a new request at
        // once.
        this.filters.addAll(filters);
        startTask();
    }

    @Override
    public void onCancel() {
        // Does not reload; the cleared state is used by the next request.
        filters.clear();
        filterOrder = model_onlive;
    }

    @Override
    public void onSubmit(IFilterModel filter) {
        boolean contains = false;
        // A model with the same filter id takes the new text and value in place. Only an unmatched
        // filter is appended, and no request starts.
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
    }

    @Override
    public void onCancel(IFilterModel filter) {
        // Removes every model with that filter id without reloading.
        Iterator<IFilterModel> it = filters.iterator();
        while (it.hasNext()) {
            IFilterModel f = it.next();
            if (f.getFilterId().equals(filter.getFilterId())) {
                it.remove();
            }
        }
    }

    protected String loadRetainerIds() {
        // With no pending ids this returns an empty string. Otherwise it passes the pending ids
        // with bounds 0 and 19 to CommonUtil.transformArrayString, and that result becomes the id
        // list for loadMoreData.
        String opporids = "";
        if (queryEntity != null && queryEntity.response_params != null && queryEntity.response_params.opporids != null && queryEntity.response_params.opporids.length != 0) {
            opporids = CommonUtil.transformArrayString(queryEntity.response_params.opporids, 0, 19);
        }
        return opporids;
    }

    /**
     * Called after a successful load with rows, when queryEntity is already set.
     */
    public abstract void refreshTitle(BusinessOnlineResponseEntity.ResponseParams reponses);

    public abstract String loadMoreData();
}
