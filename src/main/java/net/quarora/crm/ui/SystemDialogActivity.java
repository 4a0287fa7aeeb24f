/*
 * Shows one SweetAlertDialog in its own activity, either a progress spinner or a warning dialog
 * with confirm and cancel buttons, chosen by an int extra in the launching Intent. The two static
 * factory methods build that Intent, putting the type, message and Serializable button or callback
 * objects under the private keys. onCreate passes the Intent to parseData, which dispatches to
 * loading or confirm and closes the activity for any other type. Both paths share the dialog
 * field, so when parseData runs again the same dialog is retitled or kept rather than a second one
 * being stacked.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.R;
import net.quarora.crm.widget.sweet.SweetAlertButton;
import net.quarora.crm.widget.sweet.SweetCallback;


public class SystemDialogActivity extends Activity {

	/**
	 * Extra keys shared by the factory methods and by confirm and loading; a key renamed on one
	 * side must be renamed on the other or the reader gets null.
	 */
	private static final String Tag_Type = "Tag_Type";
	private static final String Tag_MSG = "Tag_MSG";
	private static final String Tag_MSG_CALLBACK = "Tag_MSG_CALLBACK";
	private static final String Tag_Btn_OK = "Tag_Btn_OK";
	private static final String Tag_Btn_CANCEL = "Tag_Btn_CANCEL";
	public static final String Tag_Params = "Tag_Params";
	/**
	 * Values stored under Tag_Type; parseData falls back to 1, which matches neither, so an Intent
	 * built without a factory method just closes the activity.
	 */
	private static final int Type_Loading = 11;
	private static final int Type_Confirm = 12;

	SweetAlertDialog dialog;
	/**
	 * Separate from the counter of the same name declared inside the timer in loading, which
	 * shadows it there.
	 */
	private int i = -1;
	private boolean prohibitBreak = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() == null) {
			finish();
		}
		parseData(getIntent());
	}

	public void parseData(final Intent data) {
		// Example: an Intent from createLoadingData carries 11 and goes to loading; a bare Intent
		// yields the default 1 and reaches finish().
		int type = data.getIntExtra(Tag_Type, 1);
		if (type == Type_Loading) {
			loading(data);
		} else if (type == Type_Confirm) {
			confirm(data);
		} else {
			finish();
		}
	}


	/**
	 * Either button may be null; confirm decides the dialog layout from which of the two are
	 * present. The buttons travel as Serializable extras and are cast back on read.
	 */
	public static Intent createConfirmData(Context context, String msg, SweetAlertButton btn_ok, SweetAlertButton btn_cancel) {
		Intent data = new Intent(context, SystemDialogActivity.class);
		data.putExtra(Tag_Type, Type_Confirm);
		data.putExtra(Tag_MSG, msg);
		data.putExtra(Tag_Btn_OK, btn_ok);
		data.putExtra(Tag_Btn_CANCEL, btn_cancel);
		return data;
	}

	/**
	 * The callback is stored as a Serializable extra and later attached as the progress dialog's
	 * confirm click listener.
	 */
	public static Intent createLoadingData(Context context, String msg, SweetCallback callback) {
		Intent data = new Intent(context, SystemDialogActivity.class);
		data.putExtra(Tag_Type, Type_Loading);
		data.putExtra(Tag_MSG, msg);
		data.putExtra(Tag_MSG_CALLBACK, callback);
		return data;
	}

	private void confirm(Intent data) {
		String msg = data.getStringExtra(Tag_MSG);
		SweetAlertButton btn_ok = (SweetAlertButton) data.getSerializableExtra(Tag_Btn_OK);
		SweetAlertButton btn_cancel = (SweetAlertButton) data.getSerializableExtra(Tag_Btn_CANCEL);
		// Only the first confirm call builds and shows the dialog; later calls skip this block and
		// just update the title and buttons below.
		if (dialog == null) {
			dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			// With cancelable off, back presses and outside taps do not cancel the dialog, so the
			// cancel listener above is not reached by those routes.
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (!prohibitBreak && keyCode == KeyEvent.KEYCODE_BACK) {
					}
					// Returning false leaves the key event unconsumed, so the dialog's default key
					// handling still runs.
					return false;
				}
			});
			dialog.show();
		}
		dialog.setTitleText(msg);
		// One button given: its text and callback go on the confirm button, so a cancel-only
		// dialog still shows one button with the cancel label. Both given: two buttons. Neither:
		// no text or listener is set here.
		if (btn_ok == null && btn_cancel != null) {
			dialog.setConfirmText(btn_cancel.text);
			dialog.setConfirmClickListener(btn_cancel.callback);
		} else if (btn_ok != null && btn_cancel == null) {
			dialog.setConfirmText(btn_ok.text);
			dialog.setConfirmClickListener(btn_ok.callback);
		} else if (btn_ok != null && btn_cancel != null) {
			dialog.setConfirmText(btn_ok.text);
			dialog.setConfirmClickListener(btn_ok.callback);
			dialog.setCancelText(btn_cancel.text);
			dialog.setCancelClickListener(btn_cancel.callback);
		}
	}

	private void loading(Intent data) {
		// Skips all work once finish() has been requested, for example after onCreate found no
		// Intent.
		if (!isFinishing()) {
			String msg = data.getStringExtra(Tag_MSG);
			// A new progress dialog is built only when none is showing; while one is visible a
			// second loading request leaves it and its message unchanged.
			if(dialog == null || !dialog.isShowing()) {
				dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(msg);
				dialog.setConfirmClickListener((SweetCallback) data.getSerializableExtra(Tag_MSG_CALLBACK));
				dialog.show();
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (!prohibitBreak && keyCode == KeyEvent.KEYCODE_BACK) {
						}
						return false;
					}
				});

				// cycle the progress bar color on each tick
				new CountDownTimer(1000 * 5 + 600, 800) {
					// Timer-local counter; it is incremented before the switch, so the first tick
					// applies case 1 and later ticks move through the next colours.
					int i = 0;
					public void onTick(long millisUntilFinished) {
						i++;
						switch (i) {
							case 0:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
								break;
							case 1:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
								break;
							case 2:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
								break;
							case 3:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_20));
								break;
							case 4:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.material_blue_grey_80));
								break;
							case 5:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.warning_stroke_color));
								break;
							case 6:
								dialog.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
								break;
						}
					}
					// Resets the counter; the bar keeps whichever colour the last tick set.
					public void onFinish() {
						i = -1;
					}
				}.start();
			}
		}
	}


}
