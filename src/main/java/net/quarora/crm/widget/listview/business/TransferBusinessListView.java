/*
 * Lists business records for transfer selection, fetched online, with a search header and
 * pull-to-refresh. A full load or a keyword search runs as a BusinessTask, and starting one
 * cancels any task that is still running. Both end in onSearchAfter, which replaces the list and
 * keeps the response so that its opporids array serves as the queue of ids not yet loaded.
 * Scrolling to the footer fetches details for the front of that queue, removes the returned ids
 * from it and appends the records on the UI thread. Selected records are read back through the
 * adapter.
 */
package net.quarora.crm.widget.listview.business;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BusinessOnlineResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.adapter.BusinessTransefSelectAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.listview.OnDataEmptyListener;

public class TransferBusinessListView extends ScrollRefreshListView {

    BusinessTransefSelectAdapter adapter;
    List<BusinessDALEx> listdata = new ArrayList<BusinessDALEx>();
    SearchView searchView;
    BusinessTask businessTask;
    /**
     * Text of the last search started; every full load resets it to empty.
     */
    String searchContent ="";
    /**
     * Last successful response. Its opporids array is replaced by a shorter one as footer pages
     * arrive, and it is the only source of ids for paging.
     */
    BusinessOnlineResponseEntity queryEntity;
    /**
     * initData starts a load only while this is false.
     */
    boolean hasInit;

    private OnDataEmptyListener emptyListener;
    ScrollRefreshListView.OnScrollFootListener onScrollFootListener = new OnScrollFootListener() {
        @Override
        public boolean loadFromLocal() {
            return false;
        }

        // Runs off the UI thread, since list changes are posted back with runOnUiThread. Returns
        // false when no ids remain or the reply cannot be parsed, and true when a page was added
        // or a task is still running.
        @Override
        public boolean loadFromService() {
            boolean needMoreData = false;
            if (queryEntity == null || queryEntity.response_params == null || queryEntity.response_params.opporids == null ||
                    queryEntity.response_params.opporids.length==0) {
            } else if (businessTask != null && businessTask.getStatus() == AsyncTask.Status.RUNNING) {
                needMoreData = true;
            } else {
                // Builds the request from the front of the pending ids with bounds 0 and 19, and
                // uses the search box text as a filter.
                String opporids = CommonUtil.transformArrayString(queryEntity.response_params.opporids ,0, 19);
                String content = searchView.getEditText().getText().toString();
                String responses = ServiceFactory.BusinessService.searchTransferOppor(opporids,content);
                final ArrayList<String> retainIds = new ArrayList<String>();
                retainIds.addAll(Arrays.asList(queryEntity.response_params.opporids));
                final BusinessOnlineResponseEntity entity = (new Gson()).fromJson(responses,BusinessOnlineResponseEntity.class);
                if (entity == null || entity.response_params == null || entity.response_params.detail == null) {
                    return false;
                }
                // Drops each returned id from the pending ids so the next scroll asks for later
                // ones; requested ids the server did not return stay pending. For example, 25
                // pending ids with 20 returned leave 5.
                for (BusinessDALEx dalEx: entity.response_params.detail){
                    if (retainIds.contains(dalEx.getXwopporid())){
                        String id = dalEx.getXwopporid();
                        retainIds.remove(id);
                    }
                }
                queryEntity.response_params.opporids = retainIds.toArray(new String[retainIds.size()]);
                // The view's context must be an Activity, both for this cast and for posting the
                // update.
                Activity context = (Activity)getContext();
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listdata.addAll(Arrays.asList(entity.response_params.detail));
                        adapter.notifyDataSetChanged();
                    }
                });
                needMoreData = true;
            }
            return needMoreData;
        }
    };


    public TransferBusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        searchView = new SearchView(context);
        addHeaderView(searchView);
        adapter = new BusinessTransefSelectAdapter(context, listdata);
        setAdapter(adapter);
        setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startInitTask();
            }
        });
        searchView.getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textview, int code, KeyEvent key) {
                if (code == EditorInfo.IME_ACTION_SEARCH) {
                    startSearchTask();
                }
                // Returning false lets the editor's default action handling continue after the
                // search starts.
                return false;
            }
        });
        searchView.setHint("搜索");
        searchView.setTextButton("搜索", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startSearchTask();
            }
        });
        setOnScrollFootListener(onScrollFootListener);
    }

    public void initData() {
        if (!hasInit) startInitTask();
    }

    /**
     * Cancels a running task so its result is not delivered over this one, then loads with task
     * code 127 and clears the search box.
     */
    public void startInitTask() {
        if (businessTask!=null && businessTask.getStatus()== AsyncTask.Status.RUNNING){
            businessTask.cancel(true);
        }
        businessTask = new BusinessTask(getContext(), 127) {
            @Override
            protected void onPostExecute(String status) {
                onSearchAfter(status);
            }
        };
        businessTask.startTask(getContext());
        searchContent = "";
        searchView.getEditText().setText(searchContent);
    }

    public void startSearchTask() {
        searchContent  = searchView.getEditText().getText().toString();
        // Empty search text falls back to a full load. Otherwise the keyboard is hidden, which
        // requires the context to be a BasicSherlockActivity.
        if (!TextUtils.isEmpty(searchContent)) {
            BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
            activity.keyboardControl(false, searchView.getEditText());
            if (businessTask != null && businessTask.getStatus() == AsyncTask.Status.RUNNING) {
                businessTask.cancel(true);
            }
            businessTask = new BusinessTask(getContext(), 126) {
                @Override
                protected void onPostExecute(String status) {
                    onSearchAfter(status);
                }
            };
            // Searches with task code 126, passing an empty string and the search text; the
            // loading state stays on until onSearchAfter.
            businessTask.startTask(getContext(),"",searchContent);
            searchView.setLoading(true);
        }else startInitTask();

    }

    public void onSearchAfter(String status){
        searchView.setLoading(false);
        // The list is cleared before the reply is handled, so a timeout or error leaves it empty
        // while the listener still gets onNormal.
        listdata.clear();
        onRefreshComplete();
        onScrollFootLoadComplete();
        BusinessOnlineResponseEntity businessOnlineResponseEntity = new BusinessOnlineResponseEntity();
        businessOnlineResponseEntity.handleResponse(status, new ResponseEntity.OnResponseListener() {
            @Override
            public void onTimeout() {
                if (emptyListener != null) {
                    emptyListener.onNormal();
                }
            }

            @Override
            public void onSuccess(String responseString, ResponseEntity responseEntity) {
                // Replacing queryEntity restarts footer paging from this response's pending ids.
                queryEntity = (BusinessOnlineResponseEntity) responseEntity;
                if (queryEntity.response_params.detail.length != 0) {
                    listdata.addAll(Arrays.asList(queryEntity.response_params.detail));
                    if (emptyListener != null) {
                        emptyListener.onNormal();
                    }
                } else {
                    if (emptyListener != null) {
                        emptyListener.onEmpty();
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (emptyListener != null) {
                    emptyListener.onNormal();
                }
            }
        });
        adapter.notifyDataSetChanged();
        // Re-enables footer loading for the new result set.
        setFootLoadingAble(true);
    }

    public void setOnDataEmptyListener(OnDataEmptyListener emptyListener){
        this.emptyListener = emptyListener;
    }

    public List<BusinessDALEx> getSelected(){
        return adapter.getSelected();
    }
}
