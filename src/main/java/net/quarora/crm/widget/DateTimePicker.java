/*
 * Puts a DatePicker and a 24-hour TimePicker, both set from the given calendar or the current
 * time, in one AlertDialog; "确定" builds a new Calendar from the two pickers with seconds and
 * milliseconds zeroed and onSet splits it into the listener's fields, while "取消", back and a touch
 * outside end in onCancel.
 */
package net.quarora.crm.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog to pick a date and a time of day; the listener gets the picked moment in several
 * forms, or onCancel.
 */
public class DateTimePicker {

	public interface ICustomDateTimeListener {
		void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				   String monthShortName, int monthNumber, int date, String weekDayFullName,
				   String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM);

		void onCancel();
	}

	private Activity activity;
	private ICustomDateTimeListener listener;
	private Calendar calendar;

	public DateTimePicker(Activity activity, ICustomDateTimeListener listener, Calendar calendar) {
		this.activity = activity;
		this.listener = listener;
		// A null calendar starts the pickers at the current moment; the given calendar is only
		// read.
		this.calendar = calendar == null ? Calendar.getInstance() : calendar;
	}

	public void showDialog() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.setCalendarViewShown(false);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A fresh instance, so the start calendar stays as given.
						Calendar selected = Calendar.getInstance();
						selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						selected.set(Calendar.MILLISECOND, 0);
						onSet(selected);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.create();
		// A touch outside cancels the dialog, and the cancel listener reports it like the "取消"
		// button.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		dialog.show();
	}

	private void onSet(Calendar selected) {
		Date date = selected.getTime();
		int hour24 = selected.get(Calendar.HOUR_OF_DAY);
		// Calendar.HOUR is 0 for noon and midnight, which a 12-hour clock shows as 12: 00:30 gives
		// hour12 12 and AM, 13:05 gives 1 and PM.
		int hour12 = selected.get(Calendar.HOUR) == 0 ? 12 : selected.get(Calendar.HOUR);
		// Month and weekday names follow the device locale ("MMMM" full and "MMM" short, "EEEE"
		// and "EEE" likewise); monthNumber is 0-based, and sec is 0 here since the dialog zeroes
		// it.
		listener.onSet(selected, date, selected.get(Calendar.YEAR),
				new SimpleDateFormat("MMMM", Locale.getDefault()).format(date),
				new SimpleDateFormat("MMM", Locale.getDefault()).format(date),
				selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("EEEE", Locale.getDefault()).format(date),
				new SimpleDateFormat("EEE", Locale.getDefault()).format(date),
				hour24, hour12, selected.get(Calendar.MINUTE), selected.get(Calendar.SECOND),
				hour24 < 12 ? "AM" : "PM");
	}
}
