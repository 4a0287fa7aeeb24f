/*
 * Searches repository files as the user types in the action-bar search box and lists the matches
 * in a slide-expandable list. Each text change rebuilds the shared mDocList from a database query,
 * wraps every row as a RepositoryDoc and notifies RepositoryFileAdapter, which
 * SlideExpandableListAdapter wraps for display. Tapping a row opens a downloaded file or else
 * starts its download. Expand and collapse callbacks rotate the row's operation view and keep the
 * adapter told which position is open, and the adapter's onOperate callback closes whichever row
 * is open.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.RepositoryFileDALEx;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.util.DownloadOperateUtil;
import net.quarora.crm.widget.repository.RepositoryFileAdapter;

public class RepositorySearchActivity extends BasicSherlockActivity implements View.OnClickListener, TextWatcher, RepositoryFileAdapter.OnItemOperateObserver, AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener {

    private ListView mFileList;
    private RepositoryFileAdapter mAdapter;
    /**
     * The adapter is built with this very list instance, and onTextChanged clears and refills it
     * in place rather than reassigning the field, so notifyDataSetChanged is enough to show new
     * results.
     */
    private List<RepositoryFile> mDocList = new ArrayList<RepositoryFile>();
    /**
     * Obtained lazily, on the first non-empty query.
     */
    private RepositoryFileDALEx dao;
    private SlideExpandableListAdapter mSlideAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repository_search);
        mFileList = (ListView) findViewById(R.id.repository_filelist);
        mAdapter = new RepositoryFileAdapter(this, mDocList);
        mAdapter.setObserver(this);
        // The two ids name, inside each row, the view that toggles expansion and the panel that
        // slides open.
        mSlideAdapter = new SlideExpandableListAdapter(mAdapter, R.id.item_repository_operation, R.id.item_repository_pop);
        mFileList.setAdapter(mSlideAdapter);
        mSlideAdapter.setItemExpandCollapseListener(this);
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast to RepositoryDoc holds because onTextChanged adds nothing but
                // RepositoryDoc objects to the list.
                RepositoryFile file = (RepositoryFile) mFileList.getItemAtPosition(position);
                RepositoryDoc doc = (RepositoryDoc) file;
                // state 3: already downloaded
                if (doc.getDownloadState() == 3){
                    DownloadOperateUtil.openDownload(doc.getDownloadBean(), RepositorySearchActivity.this);
                } else{
                    DownloadOperateUtil.startDownload(doc.getDownloadBean(), RepositorySearchActivity.this);
                }
            }
        });

        setActionBar();
    }

    protected void setActionBar() {
        View actionbar_view = LayoutInflater.from(this).inflate(R.layout.actionbar_layout_search, null);
        View actionBar_btn_left = actionbar_view.findViewById(R.id.actionbar_btn_left);
        View actionBar_btn_right = actionbar_view.findViewById(R.id.actionbar_btn_right);

        actionBar_btn_left.setOnClickListener(this);
        actionBar_btn_right.setVisibility(View.GONE);

        EditText searchContent = (EditText) actionbar_view.findViewById(R.id.searchwindow_content);
        searchContent.addTextChangedListener(this);

        setNavigation(actionbar_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing first means an emptied search box leaves an empty list instead of stale
        // matches.
        mDocList.clear();
        if (!TextUtils.isEmpty(s)){
            if (dao == null) {
                dao = RepositoryFileDALEx.get();
            }
            // The whole current text is queried, not just the changed range, so each keystroke
            // replaces the previous result set.
            List<RepositoryFileDALEx> list = dao.queryFileBySearch(s.toString());
            for (RepositoryFileDALEx dalex : list){
                mDocList.add(new RepositoryDoc(dalex));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    @SuppressLint("NewApi")
    public void onExpand(View itemView, int position) {
        // getChildAt indexes only the views currently on screen, so the adapter position is made
        // relative: position 12 with first visible position 10 gives child 2.
        int visiblePos = position - mFileList.getFirstVisiblePosition();
        View oprate = mFileList.getChildAt(visiblePos).findViewById(R.id.item_repository_operation);
        oprate.animate().rotation(180).setDuration(400);
        // Stored in the adapter so the open row is remembered; onCollapse clears it with
        // cleanPositon.
        mAdapter.setRotationPositon(position);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCollapse(View itemView, int position) {
        int visiblePos = position - mFileList.getFirstVisiblePosition();
        View child = mFileList.getChildAt(visiblePos);
        // A row scrolled off screen has no child view, so only the adapter state is reset and no
        // rotation is animated.
        if (child != null) {
            View oprate = child.findViewById(R.id.item_repository_operation);
            oprate.animate().rotation(0).setDuration(400);
        }
        mAdapter.cleanPositon();
    }

    @Override
    public void onOperate(int position) {
        // Choosing an operation on an item closes the expanded row.
        mSlideAdapter.collapseLastOpen();
    }
}
