/*
 * Feeds a download-manager list with two sections, rows still transferring and rows already
 * finished, each introduced by a header row. syncDatas rebuilds the whole list from the download
 * table and inserts placeholder beans with an empty bean id as section headers. getItemViewType
 * tells headers from files by that empty id, and getView binds a TagHolder or a DocHolder to
 * match. Once register has been called, DownloadObserver either patches progress in place or
 * triggers a full resync on state broadcasts. operate maps a row's download state to pause,
 * resume, open or retry, and check mode swaps the state icon for a checkbox.
 */
package net.quarora.crm.widget.repository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.model.repository.DocType;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.DownloadOperateUtil;

public class DownloadStateAdapter extends BaseAdapter {

	/**
	 * Sort keys passed to queryFilesByStates: ORDER_START for the in-progress section and
	 * ORDER_FINISH for the finished one.
	 */
	public static final int ORDER_START = 0;
	public static final int ORDER_FINISH = 1;

	/**
	 * View types returned by getItemViewType; getView compares against the literals 0 and 1, so
	 * these values must stay as they are.
	 */
	private static final int TYPE_TAG = 0;
	private static final int TYPE_ITEM = 1;
	/**
	 * Read by DocHolder.setValue at bind time; true shows the checkbox and hides the state icon.
	 */
	private boolean isCheckMode = false;
	private Context mContext;
	/**
	 * Loaded once in the constructor and shared by every row for the downloading, paused and
	 * failed states.
	 */
	private Drawable ingIcon, pauseIcon , errorIcon ;
	/**
	 * A flat list that mixes header beans (empty bean id) with file beans; an index in this list
	 * is the adapter position.
	 */
	private List<DownloadBeanDALEx> downloadBeans = new ArrayList<DownloadBeanDALEx>();
	private DownloadObserver observer = new DownloadObserver();

	public DownloadStateAdapter(Context context) {
		mContext = context;
		Resources rs = mContext.getResources();
		ingIcon = rs.getDrawable(R.drawable.repository_downloading) ;
		pauseIcon = rs.getDrawable(R.drawable.repository_download_pause); 
		errorIcon = rs.getDrawable(R.drawable.repository_download_error) ;
		// Fills the list right away, so the adapter shows database content before any broadcast
		// arrives.
		syncDatas();
	}

	/**
	 * 同步数据库数据
	 */
	private synchronized void syncDatas() {	
		// Clears and rebuilds the list; being synchronized with deleteItemsAtPosition means a
		// deletion pass never walks a half-rebuilt list.
		downloadBeans.clear();
		// Header placeholder: the empty bean id is what makes getItemViewType return TYPE_TAG for
		// this row.
		DownloadBeanDALEx documentTag = new DownloadBeanDALEx();
		documentTag.setBeanId("");
		documentTag.setXwname("正在下载");
		downloadBeans.add(documentTag);
		// States 1, 2 and 4 form the in-progress section, and DocHolder renders them as
		// downloading, paused and failed. Example: if three such rows come back, positions 1 to 3
		// hold them and the second header lands at position 4.
		List<DownloadBeanDALEx> documentsIng = DownloadBeanDALEx.get().queryFilesByStates(
				new Integer[] { 1, 2, 4 }, DownloadStateAdapter.ORDER_START);
		downloadBeans.addAll(documentsIng);
		// 已下载部分
		DownloadBeanDALEx documentTag2 = new DownloadBeanDALEx();
		documentTag2.setBeanId("");
		documentTag2.setXwname("已下载");
		downloadBeans.add(documentTag2);
		// Only state 3, a finished download, goes under the second header.
		List<DownloadBeanDALEx> documentsDone = DownloadBeanDALEx.get().queryFilesByStates(
				new Integer[] { 3 }, DownloadStateAdapter.ORDER_FINISH);
		downloadBeans.addAll(documentsDone);
		// Notifies the attached list, so this must run on the UI thread; broadcast receivers are
		// called there by default.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return downloadBeans == null ? 0 : downloadBeans.size();
	}

	@Override
	public DownloadBeanDALEx getItem(int position) {
		return downloadBeans == null ? null : downloadBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Replaces the backing list reference; a later syncDatas clears and refills whatever list was
	 * passed here.
	 */
	public void setItems(List<DownloadBeanDALEx> files) {
		this.downloadBeans = files;
		notifyDataSetChanged();
	}

	
	@Override
	public int getItemViewType(int position) {
		// An empty or null bean id marks a header row, since TextUtils.isEmpty treats both alike.
		return TextUtils.isEmpty(getItem(position).getBeanId()) ? TYPE_TAG : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Collects the beans whose adapter position is true in the array and hands them to
	 * DownloadOperateUtil in a single call; this method does not remove them from the list itself.
	 */
	public synchronized void deleteItemsAtPosition(SparseBooleanArray array) {
		List<DownloadBeanDALEx> deletedItems = new ArrayList<DownloadBeanDALEx>();
		for (int i = 0; i<downloadBeans.size(); i++) {
			// SparseBooleanArray.get returns false for absent keys, so unchecked positions and
			// positions never touched are skipped alike.
			if (array.get(i)) {
				DownloadBeanDALEx doc = getItem(i);
				deletedItems.add(doc);
			}
		}
		DownloadOperateUtil.deleteDownloads(deletedItems);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only recycles a view into a row of the same view type, so the tag cast below
		// matches the holder set when that view was created.
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_repository_downloadtag, parent, false);
				TagHolder holder = new TagHolder(convertView);
				holder.setValue(getItem(position));
				convertView.setTag(holder);
			} else {
				TagHolder holder = (TagHolder) convertView.getTag();
				holder.setValue(getItem(position));
			}
		} else if (getItemViewType(position) == 1) {
			if (convertView == null) {
				// File rows use CheckAbleView so that the row root itself implements Checkable.
				convertView = new CheckAbleView(mContext);
				DocHolder docHolder = new DocHolder(convertView);
				docHolder.setValue(getItem(position));
				convertView.setTag(docHolder);
			} else {
				DocHolder docHolder = (DocHolder) convertView.getTag();
				docHolder.setValue(getItem(position));
			}
		}
		return convertView;
	}

	/**
	 * Row root that forwards Checkable calls to its inner checkbox, so a ListView in choice mode
	 * can mark rows through setChecked.
	 */
	class CheckAbleView extends RelativeLayout implements Checkable {

		CheckBox cb;

		public CheckAbleView(Context context) {
			super(context);
			initView();
		}

		public CheckAbleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView();
		}

		private void initView() {
			// Inflates the row layout into this view and keeps its checkbox; DocHolder later finds
			// the same checkbox by id.
			cb = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_repository_docdownloading, this).findViewById(R.id.item_repository_cbselect);
			cb.setBackgroundResource(R.drawable.checkbox_selector);
		}

		@Override
		public void setChecked(boolean checked) {
			cb.setChecked(checked);
		}

		@Override
		public boolean isChecked() {
			return cb.isChecked();
		}

		@Override
		public void toggle() {
			cb.toggle();
		}

	}

	class DocHolder {
		DownloadBeanDALEx doc = null;
		ImageView icon, state;
		TextView name, time, size , progress ;
		CheckBox cb;

		DocHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.item_repository_icon);
			state = (ImageView) view.findViewById(R.id.item_repository_state) ;
			name = (TextView) view.findViewById(R.id.item_repository_name);
			time = (TextView) view.findViewById(R.id.item_repository_createtime);
			size = (TextView) view.findViewById(R.id.item_repository_size);
			progress = (TextView) view.findViewById(R.id.item_repository_progress) ;
			cb = (CheckBox) view.findViewById(R.id.item_repository_cbselect);
		}

		/**
		 * Rebinds every field because views are recycled; each branch sets visibility explicitly
		 * so nothing from the previously shown bean carries over.
		 */
		void setValue(DownloadBeanDALEx file) {
			this.doc = file;
			icon.setImageResource(DocType.ofType(file.getXwextension()).getResId());
			name.setText(doc.getXwname());
			if (!TextUtils.isEmpty(doc.getStartTime())) {
				// Keeps only the text before the first space, so a start time made of a date part
				// and a time part shows just the date part.
				time.setText(doc.getStartTime().split(" ")[0]);
			} else {
				time.setText("");
			}
			size.setText(doc.getXwsize());
			// Check mode takes priority over the state icon: the switch below only shows the icon
			// again when check mode is off.
			if (isCheckMode) {
				state.setVisibility(View.GONE);
				cb.setVisibility(View.VISIBLE);
			} else {
				state.setVisibility(View.VISIBLE);
				cb.setVisibility(View.GONE);
			}
			// 根据不同状态设置不同界面
			switch (doc.getDownloadstate()) {
			case 1:
				progress.setVisibility(View.VISIBLE);
				progress.setText(doc.getProgress() + "%");
				if (!isCheckMode) {
					state.setVisibility(View.VISIBLE);
					state.setImageDrawable(ingIcon);
				}
				break;
			case 2:
				progress.setVisibility(View.VISIBLE);
				progress.setText(doc.getProgress() + "%");
				if (!isCheckMode) {
					state.setVisibility(View.VISIBLE);
					state.setImageDrawable(pauseIcon);
				}
				break ;
			// Finished downloads hide both the progress text and the icon, whether or not check
			// mode is on.
			case 3:
				progress.setVisibility(View.GONE);
				state.setVisibility(View.GONE);
				break;
			case 4:
				progress.setVisibility(View.VISIBLE);
				progress.setText("下载失败");
				if (!isCheckMode) {
					state.setVisibility(View.VISIBLE);
					state.setImageDrawable(errorIcon);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Chooses the action from the row's state: 1 pauses, 2 resumes, 3 opens the file and 4
	 * retries. The context must be a BasicSherlockActivity, otherwise the cast throws
	 * ClassCastException.
	 */
	public void operate(int position) {
		DownloadBeanDALEx doc = downloadBeans.get(position);
		if (doc != null) {
			switch (doc.getDownloadstate()) {
			case 1:
				DownloadOperateUtil.pauseDownload(doc, (BasicSherlockActivity) mContext);
				break;
			case 2:
				DownloadOperateUtil.resumeDownload(doc, (BasicSherlockActivity) mContext);
				break;
			case 3:
				DownloadOperateUtil.openDownload(doc, (BasicSherlockActivity) mContext);
				break;
			case 4 : 
				DownloadOperateUtil.retryDownload(doc, (BasicSherlockActivity) mContext);
			default:
				break;
			}
		}
	}

	class TagHolder {
		TextView tag;

		TagHolder(View view) {
			tag = (TextView) view.findViewById(R.id.repository_download_tag);
		}

		void setValue(DownloadBeanDALEx file) {
			tag.setText(file.getXwname());
		}
	}

	/**
	 * Only stores the flag; visible rows change after the next notifyDataSetChanged or rebind.
	 */
	public void setCheckMode(boolean isCheckMode) {
		this.isCheckMode = isCheckMode;
	}

	/**
	 * Must be paired with unRegister; unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	public void register(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD_STATE_CHANGE") ;
		filter.addAction("DOWNLOAD_PROGRESS_CHANGE") ;
		mContext.registerReceiver(observer, filter) ;
	}
	
	public void unRegister(){
		mContext.unregisterReceiver(observer) ;
	}
	
	//下载队列改变时更新下载界面
	class DownloadObserver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A progress update patches one bean in place and refreshes the list without a
			// database query; the first bean whose id equals the id extra is the one updated.
			if (intent.getAction().equals("DOWNLOAD_PROGRESS_CHANGE")) {
				for (DownloadBeanDALEx bean : downloadBeans) {
					String beanId = intent.getStringExtra("id");
					int progress = intent.getIntExtra("progress", 0);
					// Header beans have empty ids and are skipped, so an empty id extra never
					// matches any row.
					if (!TextUtils.isEmpty(bean.getBeanId()) && bean.getBeanId().equals(beanId)) {
						bean.setProgress(progress);
						notifyDataSetChanged();
						break;
					}
				}
			} else if (intent.getAction().equals("DOWNLOAD_STATE_CHANGE")
					|| intent.getAction().equals("DOWNLOAD_STATE_DONE")
					|| intent.getAction().equals("DOWNLOAD_STATE_ING")
					|| intent.getAction().equals("DOWNLOAD_STATE_PAUSE")
					|| intent.getAction().equals("DOWNLOAD_STATE_ERROR")
					|| intent.getAction().equals("STATE_DOWNLOAD_NOTSTART")
					) {
				// A state change rebuilds both sections, because a bean may move from one section
				// to the other. Of the state actions checked above, register subscribes only to
				// DOWNLOAD_STATE_CHANGE.
				syncDatas();
			}
		}
	}
}
