/*
 * Shows one list of messages, filtered by the int array of message types passed in the launching
 * intent. On creation it resets the shared MessageService, then a dialog task syncs unread items
 * and updates their read status in the background before initAfter fills the adapter from the
 * service's view models. Later pages come from the footer button or the adapter's loadFromLocal
 * hook, which both call loadMore. Broadcasts carrying one or several record ids make the service
 * reset those messages, and the list is then redrawn.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.data.service.MessageService;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.basic.BasicListView;
import net.quarora.crm.widget.message.MessageAdapter;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

/**
 * @Description 消息中心(单个页面)
 */
public class MessageActivity extends BasicSherlockActivity {

    /**
     * Intent extra for the navigation title; if it is absent or empty, setNavigation is not
     * called.
     */
    public static final String MSG_TITLE = "msg_title";
    public static final String MSG_TYPE = "msg_type";
    /**
     * Footer inflated in onCreate and attached only when the first sync already produced models;
     * clicking it loads the next page and swaps in the list's default footer with foot loading
     * enabled.
     */
    View messageButtonLoadmore;

    /**
     * 声明变量
     */
    @Bind(R.id.message_listview)
    BasicListView messageListview; // ListView控件
    @Bind(R.id.message_container)
    View messageContainer; // 消息正文父容器
    @Bind(R.id.message_loading)
    View loadingView; // 数据初始化状态
    @Bind(R.id.message_empty)
    ListViewEmptyLayout emptyLayout; // 无数据状态

    /**
     * Its loadFromLocal override returns the result of loadMore, which is true only when the
     * service holds models after loading.
     */
    private MessageAdapter mMessageAdapter;

    MessageService service;
    private SimpleDialogTask dataInitTask;
    /**
     * Read from the MSG_TYPE extra and passed unchanged to every service call; it is null if the
     * extra is missing.
     */
    private int[] mMsgType;

    // 更新数据广播
    public static final String RECORD_ID = "recordId";
    public static final String RECORD_IDS = "recordIds";
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    ResetReceiver mReceiver = new ResetReceiver();

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        service = MessageService.get();
        String title = getIntent().getStringExtra(MSG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            NavigationContainer navigation = new NavigationText(this).setTitle(title);
            setNavigation(navigation);
        }
        setContentView(R.layout.activity_message);
        // Must follow setContentView, because the binder looks the views up in the layout that is
        // already set.
        ButterKnife.bind(this);

        emptyLayout.setSearchEmpty("亲，没有相关数据");
        mMsgType = getIntent().getIntArrayExtra(MSG_TYPE);
        loadingView.setVisibility(View.GONE);

        // set adapter
        messageButtonLoadmore = LayoutInflater.from(this).inflate(R.layout.layout_message_more, null);
        messageButtonLoadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
                // loadMore runs before the footer swap, so the first page is already in the
                // adapter when the default loading footer takes over from the button.
                messageListview.setCustomFootView(messageListview.getDefaultFootView());
                messageListview.setFootLoadingAble(true);
                messageListview.getFootViewLayout().setVisibility(View.GONE);
            }
        });
        mMessageAdapter = new MessageAdapter(this) {
            @Override
            public boolean loadFromLocal() {
                return loadMore();
            }
        };
        messageListview.setAdapter(mMessageAdapter);
        // reset is called before init, so the sync and every later page start from the service's
        // reset state.
        service.reset();
        init();

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_message_info");
        // The receiver treats any action other than the single-record one as the multi-record
        // action.
        filter.addAction("broadcast_refresh_message_infos");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Cancels the init task only while it is running; passing true lets AsyncTask interrupt
        // its worker thread.
        if (dataInitTask != null && dataInitTask.getStatus() == AsyncTask.Status.RUNNING)
            dataInitTask.cancel(true);
    }

    /**
     * @Description 初始化
     */
    private void init() {
        dataInitTask = new SimpleDialogTask(this) {
            @Override
            public Object onAsync() {
                // Syncing comes before the read-status update, and initAfter runs only after both
                // have finished.
                service.syncUnreadList(mMsgType);
                service.updateReadStatus(mMsgType);
                return null;
            }

            @Override
            public void onResult(Object obj) {
                initAfter();
            }
        };
        dataInitTask.startTask("正在加载数据，请稍候...");
    }

    private void initAfter() {
        // Unread observers are notified at once; the server-side read-status update runs on its
        // own task, and its result is ignored.
        MessageObserver.notifyUnread(this);
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                service.updateServiceReadStatus(mMsgType);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
            }
        }.startTask();
        // If the sync gave data, it is shown with the "more" footer and foot loading off;
        // otherwise the first page is loaded and foot loading is turned on.
        if (!service.isViewModelEmpty()) {
            mMessageAdapter.resetData(service.getViewModels());
            mMessageAdapter.notifyDataSetChanged();

            // 设置查看更多
            messageListview.setCustomFootView(messageButtonLoadmore);
            messageListview.setFootLoadingAble(false);
            messageListview.getFootViewLayout().setVisibility(View.VISIBLE);
        } else {
            loadMore();
            messageListview.setFootLoadingAble(true);
        }
    }

    /**
     * 加载下一页
     */
    private boolean loadMore() {
        service.loadMore(mMsgType);
        // The check runs after loading, so an empty result means the service holds no models at
        // all, not merely that the new page was empty.
        boolean loadMoreEmpty = service.isViewModelEmpty();
        boolean result;
        if (loadMoreEmpty) {
            messageListview.setEmptyView(emptyLayout);
            result = false;
        } else {
            // The adapter gets the service's whole model list rather than the new page appended.
            mMessageAdapter.resetData(service.getViewModels());
            mMessageAdapter.notifyDataSetChanged();
            result = true;
        }
        return result;
    }

    class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The single-record action carries one id under RECORD_ID; the other action carries a
            // string array under RECORD_IDS.
            if (intent.getAction().equals("broadcast_refresh_message_info")) {
                service.resetMessage(intent.getStringExtra(RECORD_ID));
            } else {
                service.resetMessages(intent.getStringArrayExtra(RECORD_IDS));
            }
            // Adapter data is not replaced, only redrawn, so the changes reset made to the
            // existing models become visible.
            mMessageAdapter.notifyDataSetChanged();
        }
    }
}
