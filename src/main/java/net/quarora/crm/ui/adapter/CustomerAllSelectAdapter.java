/*
 * Feeds a paged, searchable customer picker: a search runs on a background task, its JSON reply
 * fills the shared row list, and a CustomerListAdapter draws the rows. The search reply carries
 * full details for a first set of customers plus a list of further ids. Scrolling to the footer
 * calls loadFromService, which fetches the next batch of those ids and appends them. One customer
 * id can be set to be removed from each search result before it is shown. startTast has to run
 * first, because loadFromService only acts once a search reply is stored.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.customer.CustomerSearchIdsEntity;
import net.quarora.crm.data.entity.customer.CustomerSearchNameEntity;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.listview.basic.BasicAdapter;
import net.quarora.crm.widget.listview.basic.BasicListView;

public class CustomerAllSelectAdapter extends BasicAdapter{
    private CustomerListAdapter wrapped;
    private BasicListView mListView;
    /**
     * Row list shared by reference with wrapped, so clearing or appending here changes what
     * wrapped draws. notifyDataSetChanged must follow each change.
     */
    private List<CustomerDALEx> mDatas = new ArrayList<CustomerDALEx>();
    private SearchView mSearchView;
    private Context mContext;
    /**
     * Last parsed search reply, null until the first search succeeds. Its custids list is used as
     * the queue of ids still to fetch, and it shrinks as batches arrive.
     */
    private CustomerSearchNameEntity searchEntity;
    /**
     * Kept so a running search or page load is not started a second time; see the status checks
     * below.
     */
    private AsyncTask<String, Void, String> refreshTask;
    private AsyncTask<Void, Void, String> loadTask;
    /**
     * Customer id to remove from search results; null or empty turns the filter off. Set through
     * forbiddenCust(String).
     */
    String forbiddenCust;
    public CustomerAllSelectAdapter(Context context, SearchView searchField,BasicListView parent){
        wrapped = new CustomerListAdapter(context,mDatas);
        wrapped.setIgnoreNotice(true);
        mSearchView = searchField;
        mContext = context;
        // May be null here. getView picks up the list from its parent later, and every use of it
        // checks for null.
        mListView = parent;
    }
    public void startTast(String searchText) {
        // A call made while a search is still running is dropped, search text included, rather
        // than queued.
        if (refreshTask == null || refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            refreshTask = new AsyncTask<String, Void, String>() {
                protected void onPreExecute() {
                    super.onPreExecute();
                    mSearchView.setLoading(true);
                };
                @Override
                protected String doInBackground(String... params) {
                    CustomerService ms = new CustomerService();
                    // Blocking service call made on the worker thread; the JSON string it returns
                    // is parsed on the UI thread in onPostExecute.
                    return ms.querySubCustName(params[0], 2);
                }

                protected void onPostExecute(String result) {
                    if (mListView != null) {
                        mListView.onRefreshComplete();
                        mListView.onScrollFootLoadComplete();
                    }
                    mSearchView.setLoading(false);
                    // An empty reply leaves the current rows in place; only the loading state and
                    // the list's refresh and footer states are reset above.
                    if (!TextUtils.isEmpty(result)) {
                        // Rows are cleared before parsing, so a malformed reply ends with an empty
                        // list.
                        mDatas.clear();
                        Gson gson = new Gson();
                        try {
                            searchEntity = gson.fromJson(result, CustomerSearchNameEntity.class);
                            int forbbidenIndex = -1;
                            // Removes the first match of the excluded id. It looks in the detail
                            // rows first and searches the pending custids only when the id is not
                            // there. For example, with detail ids A and B and forbiddenCust B,
                            // detail becomes just A and custids is left alone.
                            if(!TextUtils.isEmpty(forbiddenCust) && searchEntity.response_params != null && searchEntity.response_params.detail != null){
                                for (int i = 0; i < searchEntity.response_params.detail.size(); i++) {
                                    if(searchEntity.response_params.detail.get(i).getXwcustid().equals(forbiddenCust)){
                                        forbbidenIndex = i;
                                        break;
                                    }
                                }
                                if(forbbidenIndex != -1){
                                    searchEntity.response_params.detail.remove(forbbidenIndex);
                                }else{
                                    for (int i = 0; i < searchEntity.response_params.custids.size(); i++) {
                                        if(searchEntity.response_params.custids.get(i).equals(forbiddenCust)){
                                            forbbidenIndex = i;
                                            break;
                                        }
                                    }
                                    if(forbbidenIndex != -1){
                                        searchEntity.response_params.custids.remove(forbbidenIndex);
                                    }
                                }
                            }
                            if(searchEntity.response_params != null && searchEntity.response_params.detail != null && searchEntity.response_params.detail.size() != 0){
                                mDatas.addAll(searchEntity.response_params.detail);
                            }
                            notifyDataSetChanged();
                            // Turns on the load-more footer once a reply is parsed, so scrolling
                            // to the end calls loadFromService.
                            if(mListView != null)
                                setScrollFootAble(true);
                        } catch (JsonSyntaxException e) {
                            // The list is refreshed even on failure so the cleared rows disappear.
                            // The toast is shown only when the context is a BasicSherlockActivity.
                            notifyDataSetChanged();
                            if (mContext instanceof BasicSherlockActivity) {
                                ((BasicSherlockActivity)mContext).onToast("获取客户列表失败");
                            }
                            e.printStackTrace();
                        }
                    }
                };
            };
            refreshTask.execute(searchText);
        }
    }
    /**
     * Pull-to-refresh clears the search box and runs the search again with an empty query.
     */
    @Override public void onRefresh() {
        mSearchView.getEditText().setText("");
        startTast("");
    }
    @Override
    public boolean loadFromLocal() {
        // There is no local source, so nothing is reported as loaded here.
        return false;
    }
    @Override
    public boolean loadFromService() {
        // Returns true when pending ids exist, whether a new batch starts or one is already
        // running. With no ids left it ends the footer load and returns false.
        if(searchEntity != null&&searchEntity.response_params != null&&searchEntity.response_params.custids != null && searchEntity.response_params.custids.size() != 0){
            if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                loadTask = new AsyncTask<Void, Void, String>() {
                    // Batch of ids sent in this request, kept so the same ids can be removed from
                    // custids when the reply arrives.
                    List<String> ids;

                    @Override
                    protected String doInBackground(Void... params) {
                        // Fewer than 20 pending ids are sent in one request; otherwise the first
                        // 19 are sent. For example, 45 ids go out as 19, then 19, then the last 7.
                        if (searchEntity.response_params.custids.size() < 20 ) {
                            ids = searchEntity.response_params.custids;
                        } else {
                            ids = new ArrayList<String>();
                            for (int i = 0; i < 19; i++) {
                                ids.add(searchEntity.response_params.custids.get(i));
                            }
                        }
                        CustomerService ms = new CustomerService();
                        // The ids are joined with commas into one request parameter.
                        return ms.querySubCustByIds(TextUtils.join(",", ids), null);
                    }

                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            CustomerSearchIdsEntity entity = null;
                            try {
                                entity = gson.fromJson(result, CustomerSearchIdsEntity.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // The sent ids are dropped from custids only when the reply parses. A
                            // failed page leaves them pending for the next scroll.
                            if (entity != null && entity.response_params != null) {
                                searchEntity.response_params.custids.removeAll(ids);
                                // Here response_params is an array of customers, and its rows are
                                // appended after the existing ones.
                                mDatas.addAll(Arrays.asList(entity.response_params));
                            }
                            if(mListView!=null){
                                mListView.onScrollFootLoadComplete();
                            }
                            notifyDataSetChanged();
                        }
                    }
                };
                loadTask.execute();
            }
            return true;
        }else{
            if(mListView!=null){
                mListView.onScrollFootLoadComplete();
            }
        }
        return false;
    }
    @Override
    public void onScrollHead() {

    }
    @Override
    public int getCount() {
        // Counts, items and ids come from wrapped, which reads the same mDatas list.
        return wrapped.getCount();
    }
    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }
    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Takes the list from the first getView call when the constructor was given none, so later
        // refresh and footer callbacks can reach it.
        if(mListView==null&&parent instanceof BasicListView) {
            mListView = (BasicListView) parent;
        }
        return wrapped.getView(position, convertView, parent);
    }
    @Override
    public void notifyDataSetChanged() {
        // Both adapters are notified: the list observes this one, and wrapped's own observers are
        // kept in step.
        super.notifyDataSetChanged();
        wrapped.notifyDataSetChanged();
    }

    /**
     * Applies only to search replies parsed after this call; rows already shown are not filtered.
     */
    public void forbiddenCust(String forbiddenCust){
        this.forbiddenCust = forbiddenCust;
    }
}
