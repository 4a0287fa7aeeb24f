/*
 * Shows a centred, wrap-sized waiting dialog with a tip text, and touching outside it does not
 * dismiss it. The tip can be set before or after the dialog's view exists. onCreate copies a
 * stored tip into the view, and setMessage sends later changes through the handler.
 */
package net.quarora.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import net.quarora.crm.R;

public class IphoneWaitingDialog extends Dialog {
	String tip;
	TextView tv_tip;

	/**
	 * Message code 9 means "copy tip into the view". tv_tip stays null until onCreate runs, so a
	 * message that arrives before then only leaves the tip stored for onCreate to use.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9) {
				if (tv_tip != null) {
					tv_tip.setText(tip);
				}
			}
		}
	};

	public IphoneWaitingDialog(Context context) {
		super(context, R.style.IphoneWaitingDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_iphone_loading);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wlp);
		setCanceledOnTouchOutside(false);
		tv_tip = (TextView) findViewById(R.id.dialog_tip);
		if (tv_tip != null && !TextUtils.isEmpty(tip)) {
			tv_tip.setText(tip);
		}
	}

	public void setMessage(String message) {
		this.tip = message;
		handler.sendEmptyMessage(9);
	}

	/**
	 * The tip is stored before show, so onCreate, which runs on the first show, can display it.
	 * Any exception from show is printed and swallowed.
	 */
	public void show(String message) {
		try {
			this.tip = message;
			this.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
