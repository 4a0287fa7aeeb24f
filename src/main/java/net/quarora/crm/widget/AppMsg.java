/*
 * Builds a white-on-colour TextView bar, adds it at the top of the activity's content frame, and
 * removes it after the style's duration; each show adds its own bar, so bars shown together
 * overlap at the top.
 */
package net.quarora.crm.widget;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown as a bar at the top of the screen's content for a few seconds.
 */
public class AppMsg {

	/**
	 * Display time in milliseconds and background colour of a bar.
	 */
	public static class Style {
		final int duration;
		final int background;

		Style(int duration, int background) {
			this.duration = duration;
			this.background = background;
		}
	}

	public static final Style STYLE_INFO = new Style(3000, Color.parseColor("#2D8CF0"));

	private final Activity activity;
	private final CharSequence text;
	private final Style style;

	private AppMsg(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
		return new AppMsg(activity, text, style);
	}

	public void show() {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Without a content frame nothing is shown.
		if (content == null) return;
		final TextView bar = new TextView(activity);
		bar.setText(text);
		bar.setTextColor(Color.WHITE);
		bar.setBackgroundColor(style.background);
		bar.setGravity(Gravity.CENTER);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
		bar.setPadding(padding, padding, padding, padding);
		content.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// The delay is style.duration milliseconds, 3000 for STYLE_INFO; the runnable removes only
		// this bar from the frame it was added to.
		bar.postDelayed(new Runnable() {
			@Override
			public void run() {
				content.removeView(bar);
			}
		}, style.duration);
	}
}
