package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ListView;

/**
 * A list that keeps the touches that start on it: while a finger is down its parents (a pager or
 * a scroll view around it) do not take the gesture over.
 */
public class DispatchTouchListView extends ListView {

	public DispatchTouchListView(Context context) {
		super(context);
	}

	public DispatchTouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The request passes up through every ancestor, so a pager or scroll view
					// around the list cannot take over the gesture.
					parent.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The request is lifted when the finger leaves, so the parents can handle the
					// next gesture that starts outside the list.
					parent.requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
