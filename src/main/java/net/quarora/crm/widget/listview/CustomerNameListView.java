/*
 * Searches customer names in the background and lists the matches under a fixed header.
 * startSearchTask replaces any running CustomerTask with a new one. That task's callbacks hide the
 * list when the search starts, parse the reply with CheckCustNameEntity, and refill the list the
 * adapter was built on, showing it again only when matches came back. An optional
 * SearchNameResultListener receives onStart when a task begins and onResult when it ends or is
 * cancelled.
 */
package net.quarora.crm.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.customer.CheckCustNameEntity;
import net.quarora.crm.task.CustomerTask;
import net.quarora.crm.ui.adapter.CheckCustNameAdapter;
import net.quarora.crm.widget.NoScrollListView;
import net.quarora.crm.widget.fieldlabel.content.ContentLine;

/**
 * 客户名称搜索的listview
 */

public class CustomerNameListView extends NoScrollListView {
    private CheckCustNameAdapter searchAdapter;
    /**
     * The adapter holds this same list, so results are applied by clearing and refilling it in
     * place and then notifying the adapter.
     */
    private List<CheckCustNameEntity.CheckResponse> data_custNameSearch;
    /**
     * Set before the task runs, so it holds the latest query even if that search is later
     * cancelled or fails.
     */
    private String searchContent;

    private CustomerTask searchTask;
    SearchNameResultListener listener;

    public CustomerNameListView(Context context) {
        super(context);
        init();
    }

    public CustomerNameListView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        data_custNameSearch = new ArrayList<CheckCustNameEntity.CheckResponse>();
        View searchHead = LayoutInflater.from(getContext()).inflate(R.layout.layout_head_customersearch, null);
        addHeaderView(searchHead);
        searchAdapter = new CheckCustNameAdapter(getContext(), data_custNameSearch);
        setAdapter(searchAdapter);
        // A fully transparent cache colour hint keeps the list from painting a solid colour behind
        // rows while scrolling.
        setCacheColorHint(Color.parseColor("#00000000"));
        setDividerHeight(0);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_alpha);
        setSelector(drawable);
        addFooterView(new ContentLine(getContext()));
    }

    /**
     * An AsyncTask runs only once, so a new task is made when none exists, when the last one
     * finished, or after cancelling one still running; a task that is still pending is reused.
     * With two quick calls, for example, the second cancels the first if it is running and starts
     * a fresh task.
     */
    public void startSearchTask(String content) {
        if (searchTask == null) {
            initTask();
        }
        if (searchTask.getStatus() == AsyncTask.Status.FINISHED) {
            initTask();
        } else if (searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
            initTask();
        }
        this.searchContent = content;
        searchTask.startTask(getContext(), new String[]{content});
    }

    /**
     * Only a running task is cancelled; its onCancelled still reports onResult to the listener.
     */
    public void stopSearchTask() {
        if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
            searchTask.cancel(true);
        }
    }

    private void initTask() {
        searchTask = new CustomerTask(getContext(), 103) {

            @Override
            protected void onCancelled() {
                // Reporting onResult here means a cancelled search also ends with onResult after
                // its onStart.
                super.onCancelled();
                if (listener != null) {
                    listener.onResult();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (listener != null) {
                    listener.onStart();
                }
                // The list stays hidden until a successful reply with at least one match makes it
                // visible again.
                setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onResult();
                }
                // A null reply only notifies the listener and leaves the list hidden.
                if (result != null) {
                    CheckCustNameEntity entity = new CheckCustNameEntity();
                    entity.handleResponse(result, new ResponseEntity.OnResponseListener() {

                        @Override
                        public void onTimeout() {
                        }

                        @Override
                        public void onSuccess(String json, ResponseEntity entity) {
                            // The list is cleared before the empty check, so a reply with no
                            // matches empties the backing list but returns without notifying the
                            // adapter or showing the view.
                            data_custNameSearch.clear();
                            CheckCustNameEntity searchEntity = (CheckCustNameEntity) entity;
                            CheckCustNameEntity.CheckResponse[] tem = searchEntity.response_params;
                            if (tem == null || tem.length == 0) {
                                return;
                            }
                            data_custNameSearch.addAll(Arrays.asList(tem));
                            searchAdapter.notifyDataSetChanged();
                            setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                        }
                    });
                }
            }

        };
    }

    public void refresh() {
        searchAdapter.notifyDataSetChanged();
    }

    public String getLastSearchContent() {
        return searchContent;
    }

    public void setSearchNameResultListener(SearchNameResultListener listener) {
        this.listener = listener;
    }

    public interface SearchNameResultListener {
        public void onStart();

        public void onResult();
    }

}
