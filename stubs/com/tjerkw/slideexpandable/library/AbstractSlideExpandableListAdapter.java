/*
 * Stand-in for SlideExpandableListView's AbstractSlideExpandableListAdapter
 * (com.tjerkw.slideexpandable.library, not served): wraps a ListAdapter; in each row a toggle view
 * shows or hides the row's expandable part. One row is open at a time; the open row survives view
 * recycling. Called members only.
 */
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class AbstractSlideExpandableListAdapter implements WrapperListAdapter {

	/** Told when a row opens or closes. */
	public interface OnItemExpandCollapseListener {
		void onExpand(View itemView, int position);

		void onCollapse(View itemView, int position);
	}

	protected final ListAdapter wrapped;
	private int lastOpenPosition = -1;
	private View lastOpen;
	private OnItemExpandCollapseListener listener;
	/** The position each expandable part shows now (row views are recycled). */
	private final Map<View, Integer> positions = new WeakHashMap<View, Integer>();

	public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	/** The view in the row that opens and closes the expandable part. */
	public abstract View getExpandToggleButton(View parent);

	/** The part of the row that is shown or hidden. */
	public abstract View getExpandableView(View parent);

	public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
		this.listener = listener;
	}

	/** Closes the open row, if any. Returns whether one was open. */
	public boolean collapseLastOpen() {
		if (lastOpenPosition == -1) {
			return false;
		}
		int position = lastOpenPosition;
		View target = lastOpen;
		lastOpenPosition = -1;
		lastOpen = null;
		if (target != null && Integer.valueOf(position).equals(positions.get(target))) {
			target.setVisibility(View.GONE);
			notifyCollapse(target, position);
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = wrapped.getView(position, convertView, parent);
		enableFor(row, position);
		return row;
	}

	private void enableFor(View row, final int position) {
		View toggle = getExpandToggleButton(row);
		final View target = getExpandableView(row);
		if (toggle == null || target == null) {
			return;
		}
		positions.put(target, position);
		if (position == lastOpenPosition) {
			target.setVisibility(View.VISIBLE);
			lastOpen = target;
		} else {
			target.setVisibility(View.GONE);
			if (lastOpen == target) {
				// This recycled view no longer shows the open row.
				lastOpen = null;
			}
		}
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = positions.get(target);
				if (pos == lastOpenPosition) {
					lastOpenPosition = -1;
					lastOpen = null;
					target.setVisibility(View.GONE);
					notifyCollapse(target, pos);
				} else {
					collapseLastOpen();
					lastOpenPosition = pos;
					lastOpen = target;
					target.setVisibility(View.VISIBLE);
					if (listener != null) {
						listener.onExpand(target, pos);
					}
				}
			}
		});
	}

	private void notifyCollapse(View target, int position) {
		if (listener != null) {
			listener.onCollapse(target, position);
		}
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return wrapped.isEmpty();
	}
}
