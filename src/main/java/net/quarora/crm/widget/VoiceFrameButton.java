/*
 * Styles a FrameButton's normal state with the white frame background drawable and the blue_crm
 * text colour.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;

import net.quarora.crm.R;

public class VoiceFrameButton extends FrameButton {

	public VoiceFrameButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onNormal() {
		this.setBackgroundResource(R.drawable.btn_frame_white_r5);
		this.setTextColor(getResources().getColor(R.color.blue_crm));
	}
}
