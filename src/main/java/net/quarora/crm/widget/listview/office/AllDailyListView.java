/*
 * Shows a pull-to-refresh list of daily reports that it queries from the office service, narrowed
 * by name and time-range filters arriving through a filter event bus. Each query runs in a
 * SimpleTask that reads the current filters, empties the rows, adds the returned entities and
 * queues the returned ids from index LoadMoreLimit onward. Scrolling to the footer then fetches
 * the queued ids in batches of at most LoadMoreLimit. The filter list, row list, id queue and task
 * field are shared by the query, the footer loader and the filter callbacks.
 */
package net.quarora.crm.widget.listview.office;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.office.FetchDailyInfosEntity;
import net.quarora.crm.data.entity.office.QueryDailyInfosEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.adapter.office.AllDailyListAdapter;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.IphoneWaitingDialog;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.filter.flb.FilterEventBus;
import net.quarora.crm.widget.filter.flb.IFilterEvent;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.office.model.OfficeFilterNameModel;
import net.quarora.crm.widget.filter.office.model.OfficeFilterPeriodstimeModel;
import net.quarora.crm.widget.listview.OnDataEmptyListener;

public class AllDailyListView extends ScrollRefreshListView implements IFilterEvent {
    /**
     * Does two jobs. Ids at reply positions below it are not queued, and it caps how many queued
     * ids one footer fetch sends. With 120 ids returned, 70 are queued and fetched as 50, then 20.
     */
    private static final int LoadMoreLimit = 50;

    /**
     * A random value per instance, so the bus can tell this view apart. It is sent to the bus in
     * clearFilter and returned by getEventId.
     */
    protected String eventId;

    protected FilterEventBus eventBus;

    /**
     * The filters collected so far. doInBackground reads them on each query, so a change only
     * takes effect on the next startTask.
     */
    protected List<IFilterModel> filters = new ArrayList<IFilterModel>();

    AllDailyListAdapter adapter;

    /**
     * Ids still to fetch on scroll. Each query reply refills this queue and loadFromService drains
     * it.
     */
    List<String> loadmoreIds = new ArrayList<String>();
    /**
     * The rows handed to the adapter in init. Every change to this list here is followed by
     * notifyDataSetChanged.
     */
    List<DailyDALEx> listdata = new ArrayList<DailyDALEx>();
    private OnDataEmptyListener emptyListener;
    IphoneWaitingDialog dialog;
    /**
     * The latest query task. The footer loader compares against it to drop replies that a newer
     * query has overtaken.
     */
    SimpleTask task;
    /**
     * Set after the first initView, so the initial load happens once per instance.
     */
    boolean init = false;

    public AllDailyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Wires the adapter, the pull-to-refresh action (which reruns the query with the current
     * filters) and the footer loader.
     */
    private void init(Context context) {
        eventId = UUID.randomUUID().toString();
        adapter = new AllDailyListAdapter(context, listdata);
        this.setAdapter(adapter);

        setOnRefreshListener(new CustomListView.OnRefreshListener() {
            public void onRefresh() {
                startTask();
            }
        });

        setOnScrollFootListener(onScrollFootListener);        
    }

    /**
     * Only the first call loads; later calls do nothing, so use refreshView to force a reload.
     */
    public void initView(){
        if(!init){
            refreshView();
            init = true;
        }
    }
    /**
     * Empties the rows and asks the bus to cancel this view's filters before the new query starts.
     */
    public void refreshView(){
        clearFilter();
        startTask();
    }

    //刷新listview中的每日数据
    public void refreshDailyEdit(DailyDALEx daily){
        // Every row with the edited report's id is replaced, not only the first. The adapter is
        // notified only if a row matched, so an unknown id changes nothing.
        boolean hasChange=false;
        for(int i=0;i<listdata.size();i++){
            DailyDALEx dalex = listdata.get(i);
            if(dalex.getXwdailyid().equals(daily.getXwdailyid())){
                listdata.set(i, daily);
                hasChange=true;
            }
        }
        if ( hasChange )adapter.notifyDataSetChanged();
    }

    private void startTask(){
        // A still-running query is cancelled before the field is replaced, so the field always
        // points at the newest query.
        if ( task!=null && task.getStatus()== AsyncTask.Status.RUNNING ){
            task.cancel(true);
        }
        task = new SimpleTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built on the first query and reused by later ones.
                if ( dialog==null ){
                    dialog = new IphoneWaitingDialog(getContext());
                }

                dialog.show("正在加载数据，请稍候...");
            }

            @Override
            protected String doInBackground(String... params) {
                // These stay empty when no filter of that kind is present. If there are several of
                // one kind, the last in the list wins.
                String sendname = "";
                String starttime = "";
                String endtime = "";

                for(IFilterModel filter : filters){
                    if ( filter instanceof OfficeFilterNameModel ){
                        sendname = filter.getValue();
                    }
                    if ( filter instanceof OfficeFilterPeriodstimeModel ){
                        String value = filter.getValue();
                        if (!TextUtils.isEmpty(value) ){
                            // A value without a comma sets both ends to that value; "a,b" gives
                            // start a and end b. Because split drops trailing empty parts, "a,"
                            // also has length 1 and gives a for both ends. Any parts after the
                            // second are ignored.
                            if (value.split(",").length == 1){
                                starttime = value;
                                endtime = value;
                            }else
                            {
                                starttime = value.split(",")[0];
                                endtime = value.split(",")[1];
                            }
                        }
                    }
                }
                String result = ServiceFactory.OfficeService.queryDailyInfos(sendname, starttime, endtime);
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                try{
                    if ( dialog!=null ){
                        dialog.dismiss();
                    }
                    // Stops the refresh indicator, then clears the rows before parsing, so an
                    // error or timeout reply leaves an empty list rather than the old results.
                    onRefreshComplete();
                    listdata.clear();
                    adapter.notifyDataSetChanged();

                    String result = (String) o;
                    ResponseEntity responseEntity = new QueryDailyInfosEntity();
                    responseEntity.handleResponse(result, new ResponseEntity.OnResponseListener() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                        }

                        @Override
                        public void onSuccess(String json, ResponseEntity response) {
                            QueryDailyInfosEntity queryDailyInfosEntity = (QueryDailyInfosEntity) response;
                            // If the entity list is null, the rows stay empty, but the id queue is
                            // still rebuilt below.
                            if( queryDailyInfosEntity.response_params.dailyentities != null){
                                listdata.addAll(queryDailyInfosEntity.response_params.dailyentities);
                                adapter.notifyDataSetChanged();
                            }
                            // The queue is reset on each successful reply. With 30 ids nothing is
                            // queued; with 51 ids only the last one is.
                            loadmoreIds.clear();
                            for(int i = 0;queryDailyInfosEntity.response_params.dailyids != null && i < queryDailyInfosEntity.response_params.dailyids.size();i++){
                                if ( i >= LoadMoreLimit ){
                                    loadmoreIds.add(queryDailyInfosEntity.response_params.dailyids.get(i));
                                }
                            }
                        }

                        @Override
                        public void onTimeout() {
                        }
                    });
                }
                catch (Exception e){e.printStackTrace();}
            }
        };
        task.startTask();
    }

    public void setOnDataEmptyListener(OnDataEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * -----------------------------------------筛选的接口方法------------------------------------------
     */
    @Override
    public void onViewShow(String viewid, boolean show) {
        // Closing the filter panel hides the soft keyboard and reruns the query with whatever
        // filters onSubmit has gathered.
        if ( !show ){
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(),0);
            startTask();
        }
    }

    @Override
    public void onButtonEvent(String buttonid, boolean selected) {

    }

    //控件值改变的回调--为filter返回model,后面添加到add里面
    @Override
    public void onSubmit(IFilterModel filter) {
        // When a filter's id is already stored, its text and value are copied onto the stored
        // model instead of adding a duplicate. No query starts here.
        boolean contains = false;
        for(IFilterModel f : filters){
            if( f.getFilterId().equals(filter.getFilterId()) ){
                contains = true;
                f.setTextValue(filter.getTextValue());
                f.setValue(filter.getValue());
            }
        }
        if ( !contains ){
            filters.add(filter);
        }
    }

    @Override
    public void onSubmit(List<IFilterModel> filters){
        // Replaces the whole filter list with the submitted one and queries at once.
        this.filters.clear();
        this.filters.addAll(filters);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(),0);

        startTask();
    }

    @Override
    public void onCancel(IFilterModel filter) {
        // Removes entries through the iterator so that deleting inside the loop does not throw
        // ConcurrentModificationException. Every entry with that id is removed.
        Iterator it = filters.iterator();
        while(it.hasNext()){
            IFilterModel f = (IFilterModel) it.next();
            if( f.getFilterId().equals(filter.getFilterId()) ){
                it.remove();
            }
        }

    }

    @Override
    public void onCancel() {
        // Clears only the local filters; no query is started.
        filters.clear();
    }

    @Override
    public void onOrderEvent(IFilterModel model) {
        //排序事件

    }

    @Override
    public String getEventId() {
        return eventId;
    }

    public void setBusid(String busid) {
        // Looks up the shared bus by id and registers this view. Until this runs, eventBus is null
        // and clearFilter skips the bus calls.
        eventBus = CrmObjectCache.getInstance().getFilterEventBus(busid);
        eventBus.registerEvent(this);
    }

    public void clearFilter() {
        listdata.clear();
        adapter.notifyDataSetChanged();
        if ( eventBus!=null ){
            eventBus.onCancel(getEventId());
            eventBus.onButtonEvent(getEventId(), "", false);
        }
    }

    public String loadMore(List<String> ids) {
        return "";
    }

//----------------------------------- 加载方法 -----------------------------------------------

    ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new ScrollRefreshListView.OnScrollFootListener() {
        @Override
        public boolean loadFromLocal() {
            return false;
        }

        @Override
        public boolean loadFromService() {
            // Returns true whenever ids are queued, even when a running query means no fetch is
            // made. Returns false once the queue is empty.
            if ( loadmoreIds.size()!=0 ){
                // A running query will rebuild the queue, so no batch is fetched until it
                // finishes.
                if ( task==null || task.getStatus()!=AsyncTask.Status.RUNNING ){
                    final List<String> requestIds = new ArrayList<String>();
                    // Records which query this batch belongs to, for the check in the UI-thread
                    // runnable.
                    final SimpleTask requestTask = task;
                    // Takes up to LoadMoreLimit ids from the front of the queue. They stay queued
                    // until the reply is applied, so a failed fetch leaves them for the next
                    // scroll.
                    for(int i=0;i<LoadMoreLimit&&i < loadmoreIds.size();i++){
                        requestIds.add(loadmoreIds.get(i));
                    }

                    String response = ServiceFactory.OfficeService.fetchDailyInfos(requestIds);
                    final ResponseEntity responseEntity = new FetchDailyInfosEntity();
                    responseEntity.handleResponse(response, new ResponseEntity.OnResponseListener() {
                        @Override
                        public void onError(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onSuccess(String json, ResponseEntity response) {
                            final FetchDailyInfosEntity entity = (FetchDailyInfosEntity)response;
                            // The context must be an Activity. Ids are removed and rows are added
                            // on the UI thread because the queue and the adapter's list are
                            // changed there.
                            Activity activity = (Activity)getContext();
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A query started since this request replaced the list.
                                    if ( requestTask != task ){
                                        return;
                                    }
                                    // 移除对应的 id
                                    loadmoreIds.removeAll(requestIds);
                                    listdata.addAll(entity.response_params);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onTimeout() {

                        }
                    });
                }

                return true;
            }
            return false;
        }

    };
}
