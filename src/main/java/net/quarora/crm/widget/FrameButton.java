/*
 * Gives a button a framed look that switches to a pressed drawable with white text while touched
 * and back to blue text on release. Only the attribute constructor applies the normal look at
 * creation.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import net.quarora.crm.R;

public class FrameButton extends Button{

	public FrameButton(Context context) {
		super(context);
	}

	public FrameButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onNormal();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTab();
			break;
		case MotionEvent.ACTION_MOVE:
			onTab();
			break;
		// Down, move and scroll all show the pressed look; up and any other action, such as
		// cancel, restore the normal look.
		case MotionEvent.ACTION_SCROLL:
			onTab();
			break;
		case MotionEvent.ACTION_UP:
			onNormal();
			break;
		default:
			onNormal();
			break;
		}
		// The superclass still handles the event, so click listeners keep working.
		return super.onTouchEvent(event);
	}
	
	public void onNormal() {
		setBackgroundResource(R.drawable.btn_frame_r5);
		setTextColor(getResources().getColor(R.color.blue_crm));
	}

	public void onTab() {
		setBackgroundResource(R.drawable.btn_frame_r5_press);
		setTextColor(getResources().getColor(R.color.white));
	}
	 
}
