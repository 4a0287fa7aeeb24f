/*
 * Lays a CheckBox and a TextView side by side in a vertically centred row, copies android:text
 * from the layout into the label, and routes taps on the label to the check box so both areas
 * change the same state.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box with its label (android:text); tapping the label checks the box as well.
 */
public class CheckBoxLabel extends LinearLayout {

	private CheckBox checkBox;
	private TextView label;

	public CheckBoxLabel(Context context) {
		super(context);
		init(context, null);
	}

	public CheckBoxLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		checkBox = new CheckBox(context);
		label = new TextView(context);
		addView(checkBox);
		addView(label);
		if (attrs != null) {
			// Only android:text is read from the XML attributes; a missing value leaves the label
			// empty.
			TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
			CharSequence text = ta.getText(0);
			ta.recycle();
			if (text != null) label.setText(text);
		}
		label.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle goes through the check box, so a listener set by setOnCheckChangeListener
				// hears label taps too.
				checkBox.toggle();
			}
		});
	}

	public void setCheck(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}
}
