package net.quarora.crm.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off (the home tabs change pages only
 * through their tab bar).
 */
public class CustomViewPager extends ViewPager {

	private boolean disableShuffle = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisableShuffle(boolean disableShuffle) {
		this.disableShuffle = disableShuffle;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is off, touches are never intercepted and stay with the pages. Pages then
		// change only through setCurrentItem.
		return !disableShuffle && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false means the pager never consumes a drag that reaches it.
		return !disableShuffle && super.onTouchEvent(ev);
	}
}
