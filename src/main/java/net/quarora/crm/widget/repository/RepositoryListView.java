/*
 * A pull-to-refresh list of one repository folder's contents that wraps RepositoryFileAdapter in a
 * SlideExpandableListAdapter, so tapping a row's operation arrow slides open its action bar. A
 * refresh asks RepositoryService for the folder listing in the background and, on a result of 200,
 * reloads the children of mRoot into the shared list. Expand and collapse callbacks animate the
 * arrow and keep the file adapter's rotation position in step, and clicking an action collapses
 * the open row.
 */
package net.quarora.crm.widget.repository;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.tjerkw.slideexpandable.library.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.repository.RepositoryDir;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.data.service.RepositoryService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.CustomListView;

public class RepositoryListView extends CustomListView implements CustomListView.OnRefreshListener,
		RepositoryFileAdapter.OnItemOperateObserver, AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener {
	/**
	 * The same list object the file adapter reads; setFiles refills it in place instead of
	 * replacing it.
	 */
	private List<RepositoryFile> mFiles = new ArrayList<RepositoryFile>();
	private RepositoryDir mRoot;
	/**
	 * Refreshes the rows when a download finishes, so the downloaded mark appears without a
	 * reload; it is registered only while the view is attached to a window.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mFileAdapter.notifyDataSetChanged();
		}
	};
	private RepositoryFileAdapter mFileAdapter;
	private SlideExpandableListAdapter mSlideAdapter;

	public RepositoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFileAdapter = new RepositoryFileAdapter(getContext(), mFiles);
		// The arrow view acts as the toggle, and the pop view is the part that slides open.
		mSlideAdapter = new SlideExpandableListAdapter(mFileAdapter, R.id.item_repository_operation,
				R.id.item_repository_pop);
		setAdapter(mSlideAdapter);
		mSlideAdapter.setItemExpandCollapseListener(this);
		setOnRefreshListener(this);
	}

	/**
	 * 重新设置Listview数据
	 * 
	 * @param root
	 * @param leafs
	 */
	public void setFiles(RepositoryDir root, List<RepositoryFile> leafs) {
		// Does not notify the adapter; callers refresh it afterwards, as onPostExecute does.
		mRoot = root;
		mFiles.clear();
		mFiles.addAll(leafs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_STATE_DONE");
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public void onRefresh() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Without a root there is nothing to request, so the refresh ends as a failure and
				// the failure toast is shown.
				if (mRoot == null) {
					return false;
				} else {
					RepositoryService service = new RepositoryService();
					String result = service.repositoryList(mRoot.getXwid(), "");
					// Only the exact string "200" counts as success.
					return "200".equals(result) ? true : false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					setFiles(mRoot, mRoot.loadChildFiles());
					mFileAdapter.notifyDataSetChanged();
				} else {
					if (getContext() instanceof BasicSherlockActivity) {
						((BasicSherlockActivity) getContext()).onToast("请求失败");
					}
				}
				// Runs on both outcomes, so the refresh indicator always stops.
				onRefreshComplete();
			}

		}.execute();
	}
	
	public void notifyDataSetChanged(){
		mFileAdapter.notifyDataSetChanged() ;
	}

	@Override
	@SuppressLint("NewApi")
	public void onExpand(View itemView, int position) { // 伸开时候的动画
		// Turns the adapter position into a child index by subtracting the first visible position
		// and adding one. Example: position 7 with a first visible position of 5 gives child 3.
		int visiblePos = position - getFirstVisiblePosition() + 1;
		View oprate = getChildAt(visiblePos).findViewById(R.id.item_repository_operation);
		oprate.animate().rotation(180).setDuration(400);
		// Recorded so the rotation survives when setValue rebinds the row.
		mFileAdapter.setRotationPositon(position);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCollapse(View itemView, int position) { // 收缩的时候动画
		int visiblePos = position - getFirstVisiblePosition() + 1;
		View child = getChildAt(visiblePos);
		// The row may be scrolled off screen; in that case its arrow is reset when it is next
		// bound, because rotationPositon is cleared below.
		if (child != null) {
			View oprate = child.findViewById(R.id.item_repository_operation);
			oprate.animate().rotation(0).setDuration(400);
		}
		mFileAdapter.cleanPositon();
	}

	@Override
	public void onOperate(int position) { // 当按钮点击后收缩item
		// Closes the expanded row after any action button click.
		mSlideAdapter.collapseLastOpen();
	}

}
