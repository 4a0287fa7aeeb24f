package net.quarora.crm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * The loading dialog, toasts, Sweet alerts and soft keyboard of one activity. BasicActivity and
 * BasicSherlockActivity both hand these out, so the logic lives here once.
 */
final class ActivityAlerts {

	private final Activity activity;
	private SweetAlertDialog loadingDialog;

	ActivityAlerts(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Shows the progress dialog with the given tips, reusing the one already showing. The dialog
	 * can be cancelled with Back; callers hook its cancel listener to stop their task.
	 */
	SweetAlertDialog loading(String tips) {
		// Reused only while it still shows as a progress dialog; one already turned into a message
		// gets a new loading dialog.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& loadingDialog.getAlerType() == SweetAlertDialog.PROGRESS_TYPE) {
			loadingDialog.setTitleText(tips);
			return loadingDialog;
		}
		loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
		loadingDialog.setTitleText(tips);
		// Back cancels it, a touch outside does not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		// A finishing activity gets the dialog unshown; it is still kept and returned.
		if (!activity.isFinishing()) {
			loadingDialog.show();
		}
		return loadingDialog;
	}

	void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when it was not showing, so the next loading() makes a new one.
		loadingDialog = null;
	}

	/**
	 * Turns the loading dialog into the callback's message, of the callback's Sweet type; the
	 * callback runs once that message is dismissed. Without a message it runs at once.
	 */
	void dismissLoading(final OnDismissCallbackListener callback) {
		if (callback == null) {
			dismissLoading();
			return;
		}
		// No message to show, or no screen to show it on: the dialog closes and the callback runs
		// at once.
		if (TextUtils.isEmpty(callback.getMsg()) || activity.isFinishing()) {
			dismissLoading();
			callback.onCallback();
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			SweetAlertDialog shown = loadingDialog;
			// Let go first, so a later loading() or dismissLoading() neither reuses nor closes the
			// message.
			loadingDialog = null;
			// The task's cancel hook is removed, so closing the message with Back no longer
			// cancels that task.
			shown.setOnCancelListener(null);
			shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					callback.onCallback();
				}
			});
			shown.setTitleText(callback.getMsg());
			shown.setConfirmText("确定");
			// Changing the type last turns the progress dialog into the message in place.
			shown.changeAlertType(callback.getSweetType());
		} else {
			// Without a showing loading dialog, the message comes as a new alert.
			alert(callback.getMsg(), callback.getSweetType(), callback);
		}
	}

	void toast(final String msg) {
		// Posted to the UI thread, so background threads may call this.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A Sweet alert of the given type with an OK button; the callback, if any, runs when it is
	 * dismissed.
	 */
	void alert(final String msg, final int sweetType, final OnDismissCallbackListener callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On a finishing screen no dialog shows, but the callback still runs so the
				// caller's next step happens.
				if (activity.isFinishing()) {
					if (callback != null) {
						callback.onCallback();
					}
					return;
				}
				SweetAlertDialog alert = new SweetAlertDialog(activity, sweetType);
				alert.setTitleText(msg);
				alert.setConfirmText("确定");
				if (callback != null) {
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							callback.onCallback();
						}
					});
				}
				alert.show();
			}
		});
	}

	void keyboardControl(boolean show, EditText editText) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without the input service the keyboard is left as it is.
		if (imm == null) {
			return;
		}
		if (show) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
