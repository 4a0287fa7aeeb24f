package net.quarora.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The red badge with an unread count: gone at 0, "99+" above 99.
 */
public class UnreadView extends TextView {

	public UnreadView(Context context) {
		super(context);
		init();
	}

	public UnreadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#F44336"));
		background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getResources().getDisplayMetrics()));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics()));
		setUnread(0);
	}

	public void setUnread(int unread) {
		if (unread <= 0) {
			setVisibility(View.GONE);
		} else {
			setText(unread > 99 ? "99+" : String.valueOf(unread));
			setVisibility(View.VISIBLE);
		}
	}
}
