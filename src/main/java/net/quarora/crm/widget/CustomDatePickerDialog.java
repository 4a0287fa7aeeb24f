/*
 * Builds the platform date dialog with no listener of its own and replaces both buttons, so the
 * caller's listener is called only from "确定", with the picker's current date.
 */
package net.quarora.crm.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * A date picker dialog that reports the date only when "确定" is pressed; cancelling or
 * dismissing it reports nothing.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

	public CustomDatePickerDialog(Context context, final OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, null, year, monthOfYear, dayOfMonth);
		setTitle("选择日期");
		setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker picker = getDatePicker();
				// Clearing focus commits a value still being typed into a picker field before it
				// is read.
				picker.clearFocus();
				if (listener != null) {
					// The month is 0-based, as in Calendar.
					listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				}
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	}
}
