/*
 * Lists the documents attached to one business record, chosen by a record id and an integer kind
 * passed in the launching intent, and lets the user open or download each one. On create, a
 * background dialog task calls the service, and its result handler then reloads rows from the
 * local store into a list that the adapter reads directly. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. It listens for download state changes, updates the
 * live-task counter in the action bar and redraws the rows. Tapping a row opens a finished
 * download or starts a new one.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BizDocumentDALEx;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.BizDocument;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.widget.listview.basic.BasicAdapter;
import net.quarora.crm.widget.listview.basic.BasicListView;

public class BusinessDocListActivity extends BasicSherlockActivity implements View.OnClickListener {
    /**
     * Intent extra keys; BIZ_TYPE carries one of the TYPE_ constants below and falls back to
     * TYPE_CUSTOMER when the extra is absent.
     */
    public static final String BIZ_ID = "biz_id",
            BIZ_TYPE = "biz_type";
    public static final int TYPE_CONTRACT = 3,
            TYPE_BIZ = 4,
            TYPE_CUSTOMER = 5,
            TYPE_MARKET = 6;

    BasicListView mDocList;
    DocAdapter mDocAdapter;
    /**
     * The adapter holds this same list instance, so reloadDocs mutates it in place; reassigning
     * the field would leave the adapter showing a detached list.
     */
    List<BizDocument> docs = new ArrayList<BizDocument>();
    CountObserver observer = new CountObserver();
    private String bizId;
    private int type;
    private TextView actionBar_tv_right;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // Must run before refreshCount, because actionBar_tv_right is assigned only inside
        // setActionBar and refreshCount dereferences it.
        setActionBar();
        setContentView(R.layout.activity_bizdoc_list);
        mDocList = (BasicListView) findViewById(R.id.doc_list);
        mDocAdapter = new DocAdapter(docs);
        mDocAdapter.setScrollFootAble(false);
        mDocAdapter.setScrollHeadAble(false);
        mDocList.setAdapter(mDocAdapter);
        bizId = getIntent().getStringExtra(BIZ_ID);
        type = getIntent().getIntExtra(BIZ_TYPE, TYPE_CUSTOMER);
        // Asynchronous: the list stays empty until the task's onResult calls reloadDocs.
        refreshDocs();
        refreshCount();
        register();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    private void reloadDocs() {
        // Clearing first keeps repeated refreshes from duplicating rows.
        docs.clear();
        // Rows come from the local store keyed by bizId alone; type is used only in the service
        // call.
        List<BizDocumentDALEx> list = BizDocumentDALEx.get().queryAllEntityDoc(bizId);
        for (BizDocumentDALEx dalex : list) {
            docs.add(new BizDocument(dalex));
        }
        mDocAdapter.notifyDataSetChanged();
    }

    private void refreshDocs() {
        new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                // The returned value is ignored; onResult reads the documents back through
                // reloadDocs instead.
                return ServiceFactory.BusinessService.BizDoc(bizId, type);
            }

            @Override
            public void onResult(Object obj) {
                reloadDocs();
            }
        }.startTask("请稍候");
    }

    protected void setActionBar() {
        View actionbar_view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout_repository, null);
        View actionBar_btn_left = actionbar_view.findViewById(R.id.actionbar_btn_left),
                actionBar_btn_right = actionbar_view.findViewById(R.id.actionbar_btn_right),
                actionBar_btn_right2 = actionbar_view.findViewById(R.id.actionbar_btn_right2);
        actionBar_btn_right2.setVisibility(View.GONE);
        ((TextView) actionbar_view.findViewById(R.id.actionbar_title)).setText("文档");
        actionBar_tv_right = (TextView) actionbar_view.findViewById(R.id.actionbar_tv_right);
        // The counter label starts hidden and is shown only when refreshCount finds at least one
        // live download task.
        actionBar_tv_right.setVisibility(View.GONE);
        actionBar_btn_left.setOnClickListener(this);
        actionBar_btn_right.setOnClickListener(this);
        actionBar_btn_right2.setOnClickListener(this);
        setNavigation(actionbar_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                finish();
                break;
            case R.id.actionbar_btn_right:
                startActivity(new Intent(this, DownloadActivity.class));
                break;
            case R.id.actionbar_btn_right2:
                startActivity(new Intent(this, RepositorySearchActivity.class));
                break;
            default:
                break;
        }
    }

    private class DocAdapter extends BasicAdapter {

        List<BizDocument> docs;

        public DocAdapter(List<BizDocument> docs) {
            this.docs = docs;
        }

        @Override
        public int getCount() {
            return docs.size();
        }

        @Override
        public BizDocument getItem(int position) {
            return docs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in the view tag; setValue runs in both
            // branches so a reused row is rebound to its new position.
            DocHolder docHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_doc, parent, false);
                docHolder = new DocHolder(convertView);
                docHolder.setValue(getItem(position));
                convertView.setTag(docHolder);
            } else {
                docHolder = (DocHolder) convertView.getTag();
                docHolder.setValue(getItem(position));
            }
            return convertView;
        }

        @Override
        public void onRefresh() {
            refreshDocs();
            // Called right after starting the asynchronous task, so the refresh indicator closes
            // before the new data arrives.
            mDocList.onRefreshComplete();
        }

        @Override
        public void onScrollHead() {

        }

        @Override
        public boolean loadFromLocal() {
            return false;
        }

        @Override
        public boolean loadFromService() {
            return false;
        }
    }

    private void refreshCount() {
        // The count is queried twice; for example, 2 live tasks shows the label with text "2",
        // while 0 hides it.
        if (DownloadBeanDALEx.get().countLiveTasks() == 0) {
            actionBar_tv_right.setVisibility(View.GONE);
        } else {
            actionBar_tv_right.setVisibility(View.VISIBLE);
            actionBar_tv_right.setText(String.valueOf(DownloadBeanDALEx.get().countLiveTasks()));
        }
    }


    public void register() {
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying exactly this action string reach the observer.
        filter.addAction("DOWNLOAD_STATE_CHANGE");
        registerReceiver(observer, filter);
    }

    public void unRegister() {
        // Must pair with register in onCreate; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterReceiver(observer);
    }

    class CountObserver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCount();
            // Redrawing the visible rows runs setValue again, so each row's mark and click
            // behaviour reflect the current download state.
            mDocAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views and the document last bound to it; the click listener covers the
     * whole row.
     */
    class DocHolder implements View.OnClickListener {
        ImageView icon, mark;
        TextView name, time, size, uploader, downloadCount;
        BizDocument document = null;

        DocHolder(View view) {
            view.setOnClickListener(this);
            icon = (ImageView) view.findViewById(R.id.item_bizdoc_icon);
            mark = (ImageView) view.findViewById(R.id.item_bizdoc_mark);
            name = (TextView) view.findViewById(R.id.item_bizdoc_name);
            time = (TextView) view.findViewById(R.id.item_bizdoc_createtime);
            size = (TextView) view.findViewById(R.id.item_bizdoc_size);
            uploader = (TextView) view.findViewById(R.id.item_bizdoc_uploader);
            downloadCount = (TextView) view.findViewById(R.id.item_bizdoc_downloadcount);
        }

        void setValue(BizDocument doc) {
            document = doc;
            icon.setImageResource(document.getIconResId());
            name.setText(document.getDocumentName());
            time.setText(document.getUpdateTime());
            size.setText(String.valueOf(document.getSize()));
            downloadCount.setText(String.valueOf(document.getDownloadCount()));
            uploader.setText(document.getUploader());
            // State 3 shows the mark; the same value decides in onClick whether a tap opens or
            // downloads.
            mark.setVisibility(document.getDownloadState() == 3 ? View.VISIBLE : View.GONE);
        }

        /**
         * document is non-null here because getView calls setValue immediately after constructing
         * the holder and before returning the row.
         */
        @Override
        public void onClick(View v) {
            // state 3: already downloaded, open it; otherwise start downloading
            if (document.getDownloadState() == 3) {
                DownloadOperateUtil.openDownload(document.getDownloadBean(), BusinessDocListActivity.this);
            } else {
                DownloadOperateUtil.startDownload(document.getDownloadBean(), BusinessDocListActivity.this);
            }
        }

    }

}
