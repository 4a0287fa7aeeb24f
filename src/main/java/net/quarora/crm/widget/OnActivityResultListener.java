/*
 * Pairs an activity with a request code. startActivity launches an intent for a result under that
 * code, and subclasses supply onActivityResult to handle the reply.
 */
package net.quarora.crm.widget;

import android.content.Intent;

import net.quarora.crm.ui.BasicSherlockActivity;

public abstract class OnActivityResultListener {

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public int requestCode;
	private BasicSherlockActivity activity;

	public OnActivityResultListener(BasicSherlockActivity activity, int requestCode) {
		this.requestCode = requestCode;
		this.activity = activity;
	}

	public void startActivity(Intent i) {
		activity.startActivityForResult(i, requestCode);
	}
}
