/*
 * Abstract adapter for a paged, searchable custom-form list. It adds a search header to the parent
 * list and keeps one CustomizeFormSearchBean that holds the criteria and the paging state. A
 * search click or pull-to-refresh runs startTask, which fetches the first page in the background
 * under a waiting dialog and replaces the items. Scrolling to the footer then fetches later pages
 * synchronously and appends them on the UI thread. Subclasses supply the row view holder, and the
 * setters only change the search bean, so they take effect on the next fetch.
 */
package net.quarora.crm.widget.listview.customForm;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.entity.customizeform.CustomFormListEntity;
import net.quarora.crm.data.model.customizeform.CustomizeFormItem;
import net.quarora.crm.data.model.customizeform.CustomizeFormSearchBean;
import net.quarora.crm.data.service.CustomizeFormService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.IphoneWaitingDialog;
import net.quarora.crm.widget.SearchView;
import net.quarora.crm.widget.listview.ListPage;
import net.quarora.crm.widget.listview.OnDataEmptyListener;
import net.quarora.crm.widget.listview.basic.BasicAdapter;
import net.quarora.crm.widget.listview.basic.BasicListView;

public abstract class CustomizeFormAdapter extends BasicAdapter {

    public static final String TAG = "CustOrderFormAdapter";
    /**
     * Only stored and returned here; it does not affect queries.
     */
    private int listType = 0;
    private List<CustomizeFormItem> mItems = new ArrayList<CustomizeFormItem>();
    private BasicListView mParent;
    private BasicSherlockActivity mActivity;
    /**
     * Shared by startTask and loadFromService, so the criteria and the current page set here apply
     * to both the first page and later pages.
     */
    CustomizeFormSearchBean searchBean;
    private SimpleTask task;
    private IphoneWaitingDialog dialog;
    private OnDataEmptyListener emptyListener;
    private SearchView mSearchView;

    public CustomizeFormAdapter(BasicSherlockActivity context, final BasicListView parent) {
        setScrollFootAble(true);
        setScrollHeadAble(false);
        mActivity = context;
        mParent = parent;

        searchBean = new CustomizeFormSearchBean();
        searchBean.page = new ListPage(20);

        mSearchView = new SearchView(context);
        mSearchView.setHint("请输入");
        mSearchView.setTextButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBean.keyWords = mSearchView.getEditText().getText().toString();
                // Resetting the page makes the new keyword start from the first page; startTask
                // resets it again.
                searchBean.page.pageReset();
                startTask();
            }
        });
        parent.addHeaderView(mSearchView);
    }

    private void startTask() {
        Log.d(TAG, "startTask");
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            // With cancel(false) the running query still finishes, but onCancelled runs instead of
            // onPostExecute, so the items are cleared rather than replaced by the old result.
            task.cancel(false);
        }
        searchBean.page.pageReset();
        task = new SimpleTask() {

            @Override
            protected Object doInBackground(String... params) {
                String result = CustomizeFormService.advanceSearch(searchBean);
                CustomFormListEntity.ResponseParams responseParams = CustomFormListEntity.parseJSON(result);
                return responseParams;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Detaching the footer listener keeps page loads from running while the bean is
                // reset for a new first page. It is attached again in onPostExecute, even when the
                // load fails.
                mParent.setOnScrollFootListener(null);
                if (dialog == null)
                    dialog = new IphoneWaitingDialog(mActivity);

                dialog.show("正在加载数据，请稍候...");
            }

            // Both onCancelled overloads clear the list; the overload that takes a result is
            // available only from Honeycomb onward.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                mItems.clear();
                notifyDataSetChanged();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            protected void onCancelled(Object o) {
                super.onCancelled(o);
                mItems.clear();
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                mParent.setOnScrollFootListener(CustomizeFormAdapter.this);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                mParent.onRefreshComplete();
                CustomFormListEntity.ResponseParams responseParams = (CustomFormListEntity.ResponseParams) o;
                // A null result means the reply could not be parsed, so the old items stay and the
                // footer listener is already back in place.
                if (responseParams == null) {
                    mActivity.onToast("加载失败");
                    return;
                }
                searchBean.page.pageReset();
                mParent.setOnScrollFootListener(CustomizeFormAdapter.this);
                mItems.clear();
                if (responseParams.getItems() != null) {
                    mItems.addAll(responseParams.getItems());
                }

                notifyDataSetChanged();

                // Empty results are reported as a filter miss through onFilterEmpty rather than
                // onEmpty.
                if (responseParams.getItems() == null || responseParams.getItems().size() == 0) {
                    if (emptyListener != null) {
                        emptyListener.onFilterEmpty();
                    }
                } else {
                    if (emptyListener != null) {
                        emptyListener.onNormal();
                    }
                }
                // The total is handed to the page object, which pageNext then consults before a
                // further page is fetched.
                searchBean.page.setMaxCount(responseParams.getTotalItems());
            }
        };
        task.startTask();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CustomizeFormItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row creates a holder from the subclass and stores it as the row's tag, so a
        // recycled row reuses its holder and only refreshes the values.
        if (convertView == null) {
            ViewHolder holder = createViewHolder();
            convertView = holder.getView(parent);
            holder.setFieldValue(getItem(position));
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.setFieldValue(getItem(position));
        }
        return convertView;
    }

    @Override
    public void onRefresh() {
        startTask();
    }


    @Override
    public boolean loadFromLocal() {
        return false;
    }

    @Override
    public boolean loadFromService() {
        // A page is fetched only when pageNext returns true, and it uses the same bean on the
        // calling thread. The reply is appended on the UI thread, null or empty replies are
        // ignored, and the method always returns false.
        if (searchBean.page.pageNext()) {
            String result = CustomizeFormService.advanceSearch(searchBean);
            final CustomFormListEntity.ResponseParams responseParams = CustomFormListEntity.parseJSON(result);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (responseParams != null && responseParams.getItems() != null && responseParams.getItems().size() > 0) {
                        mItems.addAll(responseParams.getItems());
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return false;
    }

    @Override
    public void onScrollHead() {
    }

    /**
     * Called for each new row view; the holder it returns becomes that row's tag.
     */
    public abstract ViewHolder createViewHolder();

    /**
     * Subclasses build a row view once and then fill it from each item bound to it.
     */
    public static abstract class ViewHolder {
        public abstract View getView(ViewGroup parent);

        public abstract void setFieldValue(CustomizeFormItem item);
    }

    public void setEntityId(String entityId) {
        searchBean.entityId = entityId;
    }

    public void setSearchTag(String searchTag) {
        searchBean.keyTag = searchTag;
    }

    public void setDuplicateIds(List<String> duplicateIds) {
        searchBean.duplicateIds = duplicateIds;
    }

    public void setDataRight(String dataRight) {
        searchBean.dataright = dataRight;
    }

    public void setOnDateEmptyListener(OnDataEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public Integer getListType() {
        return listType;
    }

    public void setSearchHint(String searchHint) {
        mSearchView.setHint(searchHint);
    }

    public CustomizeFormSearchBean getSearchBean() {
        return searchBean;
    }

    public void setOrder(String order) {
        searchBean.order = order;
    }

    public void setListType(Integer listType) {
        this.listType = listType;
    }

    public void setReduceflag(int reduceflag) {
        searchBean.reduceflag = reduceflag;
    }

    public void setKeyWord(String keyWord) {
        searchBean.keyWords = keyWord;
    }

    /**
     * Hides and removes the header, so afterwards the keyword can only come from setKeyWord.
     */
    public void hiddenSearch(){
        mSearchView.setVisibility(View.GONE);
        mParent.removeHeaderView(mSearchView);
    }

}
