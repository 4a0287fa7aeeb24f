package net.quarora.crm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * Base of the screens without the support action bar (the login screen): the same loading
 * dialog, toasts and keyboard control as BasicSherlockActivity, on a plain Activity.
 */
public class BasicActivity extends Activity {

	/**
	 * The loading dialog while loading() shows it; UICore's tasks hook its cancel listener.
	 */
	public Dialog dialog;

	/**
	 * The helper owns the dialog; the dialog field only mirrors what loading() returned.
	 */
	private final ActivityAlerts alerts = new ActivityAlerts(this);

	public void loading(String tips) {
		dialog = alerts.loading(tips);
	}

	public void dismissLoading() {
		alerts.dismissLoading();
		// Cleared so the field never points at a closed dialog.
		dialog = null;
	}

	public void dismissLoading(OnDismissCallbackListener callback) {
		alerts.dismissLoading(callback);
		// The dialog may still show as the message; cleared so no task hooks or closes it as a
		// loading dialog.
		dialog = null;
	}

	public void onToast(String msg) {
		alerts.toast(msg);
	}

	public void onToast(OnDismissCallbackListener callback) {
		alerts.alert(callback.getMsg(), callback.getSweetType(), callback);
	}

	public void onToastErrorMsg(String msg) {
		alerts.alert(msg, SweetAlertDialog.ERROR_TYPE, null);
	}

	public void onToastSuccess(String msg) {
		alerts.alert(msg, SweetAlertDialog.SUCCESS_TYPE, null);
	}

	public void keyboardControl(boolean show, EditText editText) {
		alerts.keyboardControl(show, editText);
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the screen goes, so it does not outlive its window.
		alerts.dismissLoading();
		dialog = null;
		super.onDestroy();
	}
}
