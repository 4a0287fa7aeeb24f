package net.quarora.crm.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import net.quarora.crm.R;

/**
 * A pull-to-refresh list that also loads more when scrolled to its end: the foot listener first
 * tries loadFromLocal (on the UI thread), then loadFromService (off it). Its owner turns footer
 * loading off (setFootLoadingAble) once there is nothing more. It also
 * tells when the list comes to rest at its top, and when a given item scrolls past the top.
 */
public class ScrollRefreshListView extends CustomListView {

	public interface OnScrollFootListener {
		boolean loadFromLocal();

		boolean loadFromService();
	}

	public interface OnScrollHeadListener {
		void onScrollHead();
	}

	public interface OnScrollFixItemListener {
		void onScrollFixItem();

		void onLeaveFixItem();
	}

	protected boolean footLoadingAble = true;
	private boolean footLoading = false;
	private boolean userScrolled = false;
	private View footView;
	private LinearLayout footLayout;
	private View defaultFootView;

	private OnScrollFootListener scrollFootListener;
	private OnScrollHeadListener scrollHeadListener;
	private OnScrollFixItemListener scrollFixItemListener;
	private int fixItem = -1;

	/**
	 * Saved from the latest onScroll and read when the list comes to rest.
	 */
	private int first, visible, total;

	public ScrollRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public ScrollRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		footView = LayoutInflater.from(context).inflate(R.layout.layout_scrollrefresh_foot, null);
		footLayout = (LinearLayout) footView.findViewById(R.id.scrollrefresh_foot_content);
		defaultFootView = footView.findViewById(R.id.scrollrefresh_foot_default);
		footLayout.setVisibility(View.GONE);
		// Added once and not selectable. Only the inner layout hides and shows, so the footer
		// always counts in getFooterViewsCount.
		addFooterView(footView, null, false);
	}

	/**
	 * The part of the footer that shows while loading; its owner may show it for a custom footer.
	 */
	public LinearLayout getFootViewLayout() {
		return footLayout;
	}

	/**
	 * The footer's own "正在加载..." view.
	 */
	public View getDefaultFootView() {
		return defaultFootView;
	}

	/**
	 * Puts another view (a "load more" button, or the default view again) in the footer.
	 */
	public void setCustomFootView(View view) {
		// A view already in the footer stays as it is. Any other view leaves its old parent first,
		// since a view can have only one parent.
		if (view.getParent() == footLayout) return;
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		footLayout.removeAllViews();
		footLayout.addView(view);
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setOnScrollFootListener(OnScrollFootListener listener) {
		this.scrollFootListener = listener;
	}

	public void setOnScrollHeadListener(OnScrollHeadListener listener) {
		this.scrollHeadListener = listener;
	}

	public void setOnScrollFixItemListener(OnScrollFixItemListener listener) {
		this.scrollFixItemListener = listener;
	}

	/**
	 * Position of the item (not counting the refresh header) whose scrolling past the top the
	 * fix item listener hears of.
	 */
	public void setFixItem(int fixItem) {
		this.fixItem = fixItem;
	}

	public void setFootLoadingAble(boolean footLoadingAble) {
		this.footLoadingAble = footLoadingAble;
	}

	/**
	 * Ends a footer load: hides the footer so the next scroll to the end can load again.
	 */
	public void onScrollFootLoadComplete() {
		footLoading = false;
		footLayout.setVisibility(View.GONE);
	}

	private boolean atEnd() {
		// Header and footer rows do not count. For example, one header, one footer and total 2
		// give no items, so an empty list never loads. With total 12, first 5 and visible 7, 5 + 7
		// ≥ 12, so the list is at its end.
		int items = total - getHeaderViewsCount() - getFooterViewsCount();
		return items > 0 && first + visible >= total;
	}

	private void startFootLoad() {
		// Set before loading, so scroll events that arrive during the load do not start a second
		// one.
		footLoading = true;
		footLayout.setVisibility(View.VISIBLE);
		// Callers check scrollFootListener for null before calling this.
		if (scrollFootListener.loadFromLocal()) {
			onScrollFootLoadComplete();
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the UI thread, so loadFromService must not touch views.
				return scrollFootListener.loadFromService();
			}

			/**
			 * True means more may follow, false that nothing more came; either way the footer
			 * closes, and the next scroll to the end asks again unless the list's owner turned
			 * footer loading off.
			 */
			@Override
			protected void onPostExecute(Boolean more) {
				onScrollFootLoadComplete();
			}
		}.execute();
	}

	/**
	 * Footer loads start from the user's scrolling only, not from the layout that new rows cause,
	 * so a list that stays at its end does not load on and on.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState != SCROLL_STATE_IDLE) {
			// Any movement, whether a drag or a fling, counts as user scrolling.
			userScrolled = true;
			return;
		}
		// Coming to rest after only a layout change does nothing.
		if (!userScrolled) return;
		userScrolled = false;
		if (scrollFootListener != null && footLoadingAble && !footLoading && atEnd()) {
			startFootLoad();
		}
		// first counts header rows, so 0 means the refresh header is at the top.
		if (scrollHeadListener != null && first == 0) {
			scrollHeadListener.onScrollHead();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		first = firstVisibleItem;
		visible = visibleItemCount;
		total = totalItemCount;
		if (scrollFixItemListener != null && fixItem >= 0) {
			// + 1 because position 0 is the refresh header. The listener is told on every scroll
			// event, not once per crossing.
			if (firstVisibleItem >= fixItem + 1) {
				scrollFixItemListener.onScrollFixItem();
			} else {
				scrollFixItemListener.onLeaveFixItem();
			}
		}
		// A load can also start while a scroll is still moving at the end. footLoading keeps this
		// and the check made when scrolling stops from both starting one.
		if (scrollState != SCROLL_STATE_IDLE && scrollFootListener != null && footLoadingAble && !footLoading && atEnd()) {
			startFootLoad();
		}
	}
}
