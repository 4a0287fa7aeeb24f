/*
 * Keeps a list of NavigateAble items in path order and rebuilds every child view in refresh
 * whenever that list changes. Adding an item that equals one already in the list cuts the list
 * back to it instead of appending. A tap on any label but the last cuts the list the same way,
 * rebuilds, and then passes the tapped item to the listener. Each rebuild ends by scrolling to the
 * right end, so the current item stays in view.
 */
package net.quarora.crm.widget.repository;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The breadcrumb above a folder list: one item per level, the last one current. Adding an item
 * already on the bar goes back to it; tapping an earlier item drops the items after it and tells
 * the listener.
 */
public class NavigationBar extends HorizontalScrollView {

	public interface OnNavigationListener {
		void onNavigationItemSelect(NavigateAble item);
	}

	private LinearLayout container;
	/**
	 * Item i is drawn as label i; the arrow views between labels are not counted.
	 */
	private List<NavigateAble> items = new ArrayList<NavigateAble>();
	private OnNavigationListener listener;

	public NavigationBar(Context context) {
		super(context);
		init(context);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		addView(container);
	}

	public void setOnNavigationListener(OnNavigationListener listener) {
		this.listener = listener;
	}

	public void addNavigationItem(NavigateAble item) {
		// indexOf uses equals: with [A, B, C], adding B leaves [A, B], and adding D gives [A, B,
		// C, D]. Adding the item that is already last changes nothing but still rebuilds.
		int index = items.indexOf(item);
		if (index >= 0) {
			truncateAfter(index);
		} else {
			items.add(item);
		}
		refresh();
	}

	private void truncateAfter(int index) {
		while (items.size() > index + 1) {
			items.remove(items.size() - 1);
		}
	}

	private void refresh() {
		container.removeAllViews();
		// 8 dp converted to pixels for the screen's density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			if (i > 0) {
				TextView arrow = new TextView(getContext());
				arrow.setText(">");
				arrow.setTextColor(Color.parseColor("#999999"));
				container.addView(arrow);
			}
			TextView label = new TextView(getContext());
			label.setText(items.get(i).getNavigateLabel());
			label.setPadding(padding, padding, padding, padding);
			// The last label is the current one: dark text and no click listener, so tapping it
			// does nothing.
			boolean current = i == items.size() - 1;
			label.setTextColor(current ? Color.parseColor("#333333") : Color.parseColor("#2D8CF0"));
			if (!current) {
				label.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item is read before truncating. The index stays valid because every
						// item up to it is kept, and the listener runs after refresh, so it sees
						// the bar already cut back.
						NavigateAble item = items.get(index);
						truncateAfter(index);
						refresh();
						if (listener != null) {
							listener.onNavigationItemSelect(item);
						}
					}
				});
			}
			container.addView(label);
		}
		// Posted so the scroll runs after the new children are laid out; right after addView their
		// widths are not yet known.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_RIGHT);
			}
		});
	}
}
