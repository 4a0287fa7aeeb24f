package net.quarora.crm.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows while it has no rows: one text for a list that is simply empty, another for
 * a search or filter that found nothing.
 */
public class ListViewEmptyLayout extends LinearLayout {

	private TextView tv_tips;

	public ListViewEmptyLayout(Context context) {
		super(context);
		init(context);
	}

	public ListViewEmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		tv_tips = new TextView(context);
		tv_tips.setTextColor(Color.parseColor("#999999"));
		tv_tips.setGravity(Gravity.CENTER);
		// The padding is 24 dp in pixels; at density 2 that is 48 px.
		int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
		tv_tips.setPadding(padding, padding, padding, padding);
		// This text shows until one of the setters runs.
		tv_tips.setText("暂无数据");
		addView(tv_tips);
	}

	/**
	 * Shows the text for an empty list.
	 */
	public void setNormalEmpty(String text) {
		// Both setters write the same view; only the text the caller passes tells them apart.
		tv_tips.setText(text);
	}

	/**
	 * Shows the text for a search that found nothing.
	 */
	public void setSearchEmpty(String text) {
		tv_tips.setText(text);
	}
}
