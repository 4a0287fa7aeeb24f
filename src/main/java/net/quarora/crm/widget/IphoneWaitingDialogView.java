/*
 * Inline waiting overlay inflated into a RelativeLayout. loading sets the message text and makes
 * the view visible, and dismiss hides it with GONE so that it takes no layout space.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quarora.crm.R;

public class IphoneWaitingDialogView extends RelativeLayout {
	private TextView tv;

	public IphoneWaitingDialogView(Context context) {
		super(context);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.dialog_webview_loading, this);
		tv = (TextView) findViewById(R.id.dialog_tv);
	}

	public void loading(String msg) {
		tv.setText(msg);
		setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
