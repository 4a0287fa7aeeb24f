/*
 * Binds repository entries to two row layouts: folders showing their child counts, and documents
 * showing metadata plus an expandable action bar. getItemViewType picks the layout from isDir, and
 * the matching holder is created once per view and then reused. The adapter remembers which row is
 * expanded, so rebinding keeps that row's operation arrow rotated. Clicking a button in DocHolder
 * can start a download and then reports the row position to the registered OnItemOperateObserver.
 */
package net.quarora.crm.widget.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.model.repository.RepositoryDir;
import net.quarora.crm.data.model.repository.RepositoryDoc;
import net.quarora.crm.data.model.repository.RepositoryFile;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.DownloadOperateUtil;

public class RepositoryFileAdapter extends BaseAdapter {
	public static final int TYPE_REPOSITORY_DIR = 0;
	public static final int TYPE_REPOSITORY_DOC = 1;

	/**
	 * Held by reference; RepositoryListView passes in its own list and edits it in place, so
	 * content changes show after notifyDataSetChanged.
	 */
	private List<RepositoryFile> files;
	/**
	 * Position of the expanded row, or -1 when no row is expanded; the owning list sets it on
	 * expand and clears it on collapse.
	 */
	private int rotationPositon = -1;
	private OnItemOperateObserver observer ;
	private BasicSherlockActivity mActivity ;
	/**
	 * Holds the adapter only through a weak reference, so queued messages do not keep the adapter
	 * alive.
	 */
	private MHandler refreshHandler ;

	public RepositoryFileAdapter(Context context, List<RepositoryFile> files) {
		this.files = files;
		this.refreshHandler = new MHandler(this) ;
		// The context must be a BasicSherlockActivity; any other type throws ClassCastException
		// here.
		this.mActivity = (BasicSherlockActivity) context ;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public RepositoryFile getItem(int position) {
		return files == null ? null : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setItems(List<RepositoryFile> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A new view is inflated for its type and its holder stored as the tag; recycled views
		// only come from rows of the same type, so the later cast matches.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			switch (type) {
			case TYPE_REPOSITORY_DIR:
				convertView = inflater.inflate(R.layout.item_repository_dir, parent, false);
				DirHolder dirHolder = new DirHolder(convertView);
				dirHolder.setValue(getItem(position));
				convertView.setTag(dirHolder);
				break;
			case TYPE_REPOSITORY_DOC:
				convertView = inflater.inflate(R.layout.item_repository_doc, parent, false);
				DocHolder docHolder = new DocHolder(convertView);
				docHolder.setValue(position, getItem(position));
				convertView.setTag(docHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_REPOSITORY_DIR:
				DirHolder dirHolder = (DirHolder) convertView.getTag();
				dirHolder.setValue(getItem(position));
				break;
			case TYPE_REPOSITORY_DOC:
				DocHolder docHolder = (DocHolder) convertView.getTag();
				docHolder.setValue(position, getItem(position));
				break;
			}
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Each entry decides its own type: folders map to 0 and documents to 1, matching the count
		// of 2 from getViewTypeCount.
		return getItem(position).isDir() ? TYPE_REPOSITORY_DIR : TYPE_REPOSITORY_DOC;
	}

	/**
	 * Called on expand so that setValue keeps the arrow rotated whenever that row is rebound.
	 */
	public void setRotationPositon(int position) {
		rotationPositon = position;
	}

	public void cleanPositon() {
		rotationPositon = -1;
	}

	public OnItemOperateObserver getObserver() {
		return observer;
	}

	public void setObserver(OnItemOperateObserver observer) {
		this.observer = observer;
	}

	@SuppressLint("NewApi")
	class DocHolder implements View.OnClickListener {
		RepositoryDoc document = null;
		View root ;
		int positon = -1 ;
		ImageView icon, mark;
		TextView name, time, size, downloadcount, praisecount;
		LinearLayout pop;
		RelativeLayout container;
		ImageView operation;
		TextView download, praise, share;
		DocHolder(View view) {
			root = view ;
			icon = (ImageView) view.findViewById(R.id.item_repository_icon);
			mark = (ImageView) view.findViewById(R.id.item_repository_mark) ;
			name = (TextView) view.findViewById(R.id.item_repository_name);
			time = (TextView) view.findViewById(R.id.item_repository_createtime);
			size = (TextView) view.findViewById(R.id.item_repository_size);
			downloadcount = (TextView) view.findViewById(R.id.item_repository_downloadcount);
			praisecount = (TextView) view.findViewById(R.id.item_repository_praisecount);
			pop = (LinearLayout) view.findViewById(R.id.item_repository_pop);
			container = (RelativeLayout) view.findViewById(R.id.item_repository_container);
			operation = (ImageView) view.findViewById(R.id.item_repository_operation);
			download = (TextView) view.findViewById(R.id.item_repository_docdownload);
			praise = (TextView) view.findViewById(R.id.item_repository_docpraise);
			share = (TextView) view.findViewById(R.id.item_repository_docshare);
			download.setOnClickListener(this);
			share.setOnClickListener(this);
			praise.setOnClickListener(this);
		}

		void setValue(int position, RepositoryFile doc) {
			// The cast holds because getView only routes entries that are not folders to this
			// holder.
			document = (RepositoryDoc) doc;
			positon = position ;
			icon.setImageResource(document.getIconResId());
			name.setText(document.getDocumentName());
			time.setText(document.getUpdateTime());
			size.setText(document.getSize());
			downloadcount.setText(String.valueOf(document.getDownloadCount()));
			praisecount.setText(String.valueOf(document.getPraiseCount()));
			// The downloaded mark shows only for download state 3.
			mark.setVisibility(document.getDownloadState() == 3 ? View.VISIBLE : View.GONE);
			// Zero-duration animations set the arrow angle instantly, so a recycled view never
			// keeps the rotation of the row it showed before; only the row at rotationPositon is
			// drawn at 180 degrees.
			if (position != rotationPositon) {
				operation.animate().rotation(0).setDuration(0);
			} else {
				operation.animate().rotation(180).setDuration(0);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_repository_docdownload:
				DownloadOperateUtil.startDownload(document.getDownloadBean(), mActivity);
			break ;
			default:
				break ;
			}
			// Every button click, including praise and share, reports the row position so the list
			// can collapse it.
			if(observer != null){
				observer.onOperate(positon);
			}
		}
	}

	class DirHolder {
		ImageView icon, operation;
		TextView dirname, dircount, doccount;

		DirHolder(View view) {
			dirname = (TextView) view.findViewById(R.id.item_repository_name);
			dircount = (TextView) view.findViewById(R.id.item_repository_dircount);
			doccount = (TextView) view.findViewById(R.id.item_repository_doccount);
		}

		void setValue(RepositoryFile dir) {
			RepositoryDir folder = (RepositoryDir) dir;
			dirname.setText(folder.getFolderName());
			dircount.setText(String.valueOf(folder.getChildDirCount()) + "个文件夹");
			doccount.setText(String.valueOf(folder.getChildDocCount()) + "个文件");
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to the adapter; on any message it refreshes the
	 * adapter.
	 */
	static class MHandler extends Handler{
		WeakReference<RepositoryFileAdapter> outerClass ;
		MHandler(RepositoryFileAdapter adapter){
			outerClass = new WeakReference<RepositoryFileAdapter>(adapter) ;
		}
		@Override
		public void handleMessage(Message msg) {
			RepositoryFileAdapter adapter = outerClass.get() ;
			adapter.notifyDataSetChanged() ;
		}
	}
	
	/**
	 * Callback for a click on one of a document row's action buttons, given that row's position.
	 */
	public interface OnItemOperateObserver{
		public void onOperate(int position) ;
	}
}
