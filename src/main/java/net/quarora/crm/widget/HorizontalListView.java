/*
 * Keeps its own horizontal offset scrollX and rebuilds the children on every layout: it measures
 * each item once into widths, clamps scrollX to the sum of widths minus the view width, then lays
 * out only the items that cross the visible window. A GestureDetector sees every touch, changes
 * scrollX on drag, starts the Scroller on fling and turns a confirmed tap into performItemClick;
 * each asks for a new layout, which is where the offset takes effect. Views taken off are reused
 * through recycled.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling), with item
 * clicks reported through the usual OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int scrollX = 0;
	private int maxScrollX = 0;
	private int firstPosition = 0;
	/**
	 * Measured width of each adapter position, kept until the data or adapter changes; a get
	 * default of -1 marks an unmeasured position.
	 */
	private final SparseIntArray widths = new SparseIntArray();
	/**
	 * Detached item views handed back to the adapter as convertView, one per getView.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Items may change size, so all widths are measured again; the offset stays.
			widths.clear();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data start over at the left with no reused views.
			widths.clear();
			recycled.clear();
			scrollX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					// Once the row is dragged, parents such as a pager or a vertical list stop
					// intercepting the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the last position minus the new one, so a leftward drag is positive
				// and moves the content left; onLayout clamps the result.
				scrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated for the same reason, and the fling is bounded to
				// 0..maxScrollX from the last layout.
				scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						// Children are added in position order from firstPosition, so child i is
						// item firstPosition + i.
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		widths.clear();
		recycled.clear();
		removeAllViewsInLayout();
		scrollX = 0;
		requestLayout();
	}

	/**
	 * Items are not selectable, only clickable.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position is the first one shown.
	 */
	@Override
	public void setSelection(int position) {
		int x = 0;
		for (int i = 0; i < position; i++) {
			// Unmeasured positions count as 0 wide, so before the first layout this scrolls short
			// of the item; onLayout clamps the result.
			x += widths.get(i, 0);
		}
		scroller.forceFinished(true);
		scrollX = x;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event here, so the row scrolls even when an item
		// consumes the touch.
		boolean handled = gestureDetector.onTouchEvent(ev);
		// handled keeps the touch stream here when the detector wants it, even if no child took
		// the down.
		return super.dispatchTouchEvent(ev) || handled;
	}

	private View obtainView(int position, int height) {
		// Reuses any detached view, whatever item it showed; an adapter that uses convertView must
		// set all of its content.
		View convert = recycled.isEmpty() ? null : recycled.removeFirst();
		View child = adapter.getView(position, convert, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// Items with wrap_content height get at most the row height, others exactly it; height 0
		// measures unconstrained, as onMeasure asks.
		int heightSpec = height > 0
				? MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without an exact height the row takes the first item's height plus padding, capped by an
		// AT_MOST limit; that view goes to recycled for reuse.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = obtainView(0, 0);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycled.add(child);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout detaches all children into recycled and rebuilds from scratch, so the same
		// views come back through obtainView.
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (adapter == null) return;

		// A running fling advances one step per layout.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
		}
		int width = right - left;
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int count = adapter.getCount();

		int total = 0;
		for (int pos = 0; pos < count; pos++) {
			if (widths.get(pos, -1) < 0) {
				View child = obtainView(pos, height);
				widths.put(pos, child.getMeasuredWidth());
				recycled.add(child);
			}
			total += widths.get(pos);
		}
		// Example: items 100, 120 and 80 wide in a 250 px row sum to 300, so maxScrollX is 50; a
		// row wider than its items gets 0 and does not scroll.
		maxScrollX = Math.max(0, total - width);
		if (scrollX < 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		} else if (scrollX > maxScrollX) {
			scrollX = maxScrollX;
			scroller.forceFinished(true);
		}

		int x = 0;
		firstPosition = -1;
		// Example with scrollX 50: item 0 spans 0..100, crosses 50 and is placed at -50; item 1 at
		// 50; item 2 at 170, covering 170..250; the loop stops when x reaches 300, which is
		// scrollX + width.
		for (int pos = 0; pos < count && x < scrollX + width; pos++) {
			int w = widths.get(pos);
			if (x + w > scrollX) {
				View child = obtainView(pos, height);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				int childLeft = x - scrollX;
				int childTop = getPaddingTop();
				child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
				if (firstPosition < 0) {
					firstPosition = pos;
				}
			}
			x += w;
		}
		// With no item in view, as with an empty adapter, firstPosition falls back to 0.
		if (firstPosition < 0) {
			firstPosition = 0;
		}

		// While the fling runs, another layout is posted so the next frame moves it on.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
