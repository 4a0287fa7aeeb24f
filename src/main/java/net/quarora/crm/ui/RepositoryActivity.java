/*
 * Shows a document repository as a browsable folder list with a breadcrumb navigation bar, and
 * opens or downloads documents when they are tapped. onCreate builds the action bar and list, then
 * either loads the repository through a UICore event task or shows an existing root. Choosing a
 * folder, either in the list or in the bar, goes through rootDirChange, which loads the children
 * on an AsyncTask and hands them to the list. A shared loading flag stops a second folder change
 * while one is running. A registered receiver and onResume keep the download-count badge and the
 * list's download states current.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.RepositoryDir;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.data.model.repository.RepositoryTree;
import net.quarora.crm.data.service.RepositoryService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.repository.NavigateAble;
import net.quarora.crm.widget.repository.NavigationBar;
import net.quarora.crm.widget.repository.RepositoryListView;

public class RepositoryActivity extends BasicSherlockActivity implements View.OnClickListener,
        NavigationBar.OnNavigationListener, BasicUIEvent, Handler.Callback {

    /**
     * Used both as the event id given to UICore.eventTask and as the Message.what that execute
     * posts back, so handleMessage can tell the load result apart from other messages.
     */
    private static final int UIEvent_loadData = 101013;

    private NavigationBar mNavigation;
    private RepositoryListView mFileList;

    private RepositoryTree mRepository;

    /**
     * True from the moment a folder change starts until its AsyncTask finishes in onPostExecute.
     * Clicks and navigation selects that arrive in between are ignored.
     */
    private boolean loading = false;

    private Handler mHandler;

    private TextView actionBar_tv_right;
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_repository);
        setActionBar();
        mRepository = new RepositoryTree();

        mFileList = (RepositoryListView) findViewById(R.id.repository_filelist);
        mNavigation = (NavigationBar) findViewById(R.id.repository_navigationbar);
        mNavigation.setOnNavigationListener(this);
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List items are RepositoryFile objects. Folders are cast to RepositoryDir and all
                // other items to RepositoryDoc.
                RepositoryFile file = (RepositoryFile) mFileList.getItemAtPosition(position);
                if (file.isDir()){
                    if (!loading){
                        loading = true;
                        // The folder is pushed onto the navigation bar before its children load,
                        // so the breadcrumb moves ahead of the list contents.
                        mNavigation.addNavigationItem((RepositoryDir) file);
                        rootDirChange((RepositoryDir) file);
                    }
                }else{
                    RepositoryDoc doc = (RepositoryDoc) file;
                    // 如果可打开 打开，否则开始下载
                    if(doc.getDownloadState() == 3) {
                        DownloadOperateUtil.openDownload(doc.getDownloadBean(), RepositoryActivity.this);
                    }else{
                        DownloadOperateUtil.startDownload(doc.getDownloadBean(), RepositoryActivity.this);
                    }
                }
            }
        });
        // Created on the main thread, so messages sent from execute are handled on the UI thread
        // where views may be touched.
        mHandler = new Handler(this);

        // A root that is already present is shown at once. Without one, the repository is fetched
        // through an event task that later reports back via mHandler.
        if(mRepository.getRoot() == null){
            UICore.eventTask(this, this, UIEvent_loadData, "数据加载中,请稍候...", null);
        }else{
            mNavigation.addNavigationItem(mRepository.getRoot());
            rootDirChange(mRepository.getRoot());
        }

        // Paired with unRegister in onDestroy so the receiver is registered exactly once for the
        // activity's life.
        register();
    }

    CountObserver observer = new CountObserver();

    public void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWNLOAD_STATE_CHANGE");
        registerReceiver(observer, filter);
    }

    public void unRegister() {
        unregisterReceiver(observer);
    }

    protected void setActionBar(){
        View actionbar_view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout_repository, null);
        View actionBar_btn_left = actionbar_view.findViewById(R.id.actionbar_btn_left);
        View actionBar_btn_right = actionbar_view.findViewById(R.id.actionbar_btn_right);
        View actionBar_btn_right2 = actionbar_view.findViewById(R.id.actionbar_btn_right2);
        actionBar_tv_right = (TextView) actionbar_view.findViewById(R.id.actionbar_tv_right);
        actionBar_btn_left.setOnClickListener(this);
        actionBar_btn_right.setOnClickListener(this);
        actionBar_btn_right2.setOnClickListener(this);
        // Must run after actionBar_tv_right is assigned two lines above, because refreshCount
        // dereferences it.
        refreshCount();
        setNavigation(actionbar_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCount();
        // Redraws rows so download states changed in other screens show up on return.
        mFileList.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    @Override
    public void onNavigationItemSelect(NavigateAble item) {
        if (!loading){
            loading = true;
            RepositoryDir newRoot = (RepositoryDir) item;
            rootDirChange(newRoot);
        }
    }

    /**
     * The root is switched right away, but the list keeps its old contents until the background
     * load completes.
     */
    private void rootDirChange(final RepositoryDir newRoot){
        mRepository.changeRoot(newRoot);
        new AsyncTask<Void, Void, Void>() {
            List<RepositoryFile> list;

            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread; the result is kept in the task's field for
                // onPostExecute.
                list = newRoot.loadChildFiles();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clears the guard before updating the list, so the user can navigate again as
                // soon as the new folder is shown.
                loading = false;
                mFileList.setFiles(newRoot,list);
                mFileList.notifyDataSetChanged();
            }
        }.execute();
    }



    @Override
    public void execute(int mes, Object obj) {
        switch (mes){
            case UIEvent_loadData:
                // The return value is not kept; a fresh RepositoryTree is built afterwards, and
                // handleMessage checks its root.
                new RepositoryService().repositoryList("", "");
                mRepository = new RepositoryTree();
                mHandler.sendMessage(Message.obtain(mHandler, UIEvent_loadData, null));
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // For the load event, a missing root shows a connection-failure toast instead of opening
        // anything. Every other message only refreshes the badge.
        if(msg.what == UIEvent_loadData){
            if(mRepository.getRoot() != null){
                mNavigation.addNavigationItem(mRepository.getRoot());
                rootDirChange(mRepository.getRoot());
            }else{
                onToast("连接服务器失败，请检查您的网络");
            }
        }else {
            refreshCount();
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    private void refreshCount(){
        // The badge is hidden at zero. For example, 2 live tasks makes it visible with the text
        // "2".
        int count = DownloadBeanDALEx.get().countLiveTasks();
        if (count == 0){
            actionBar_tv_right.setVisibility(View.GONE);
        }else{
            actionBar_tv_right.setVisibility(View.VISIBLE);
            actionBar_tv_right.setText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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

    /**
     * Listens for DOWNLOAD_STATE_CHANGE broadcasts and refreshes both the badge count and the list
     * rows.
     */
    class CountObserver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCount();
            mFileList.notifyDataSetChanged();
        }
    }
}
