/*
 * Registers itself as the ListView's own scroll listener and passes both callbacks on to any
 * listener the app sets, so it reacts to scroll state first; a DataSetObserver on a
 * ScrollListViewAdapter reloads visible images after each data change. List positions, which count
 * header rows, are converted to adapter positions.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose ScrollListViewAdapter loads row images only for the rows in view: it is busy while
 * the list flings, and loads the visible rows' images when the list comes to rest and when its
 * data change. The app's refreshing lists build on it.
 */
public class DynamicScrollListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Last scroll state seen; subclasses read it.
	 */
	protected int scrollState = SCROLL_STATE_IDLE;
	private OnScrollListener outerScrollListener;

	private final DataSetObserver imageObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Posted so the reload runs after the list has laid out the new data and its visible
			// positions are current.
			post(new Runnable() {
				@Override
				public void run() {
					loadVisibleImages();
				}
			});
		}
	};

	public DynamicScrollListView(Context context) {
		super(context);
		// super is called because setOnScrollListener is overridden to store the app's listener
		// instead.
		super.setOnScrollListener(this);
	}

	public DynamicScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.outerScrollListener = listener;
	}

	public void setAdapter(BaseAdapter adapter) {
		setAdapter((ListAdapter) adapter);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The list wraps the adapter in a HeaderViewListAdapter once headers exist, so the
		// observer is removed from the wrapped adapter it was added to.
		ListAdapter old = unwrap(getAdapter());
		if (old instanceof ScrollListViewAdapter) {
			old.unregisterDataSetObserver(imageObserver);
		}
		super.setAdapter(adapter);
		if (adapter instanceof ScrollListViewAdapter) {
			adapter.registerDataSetObserver(imageObserver);
		}
	}

	private static ListAdapter unwrap(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	private void loadVisibleImages() {
		ListAdapter adapter = unwrap(getAdapter());
		if (adapter instanceof ScrollListViewAdapter) {
			int headers = getHeaderViewsCount();
			// Example: with one header, visible list positions 0 to 8 become first 0 and last 8
			// (exclusive), adapter rows 0 to 7; the count caps last if footer rows are in view.
			int first = Math.max(0, getFirstVisiblePosition() - headers);
			int last = Math.min(adapter.getCount(), getLastVisiblePosition() - headers + 1);
			if (last > first) {
				((ScrollListViewAdapter) adapter).loadVisableImage(first, last);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		ListAdapter adapter = unwrap(getAdapter());
		if (adapter instanceof ScrollListViewAdapter) {
			((ScrollListViewAdapter) adapter).setBusy(scrollState == SCROLL_STATE_FLING);
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			loadVisibleImages();
		}
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
