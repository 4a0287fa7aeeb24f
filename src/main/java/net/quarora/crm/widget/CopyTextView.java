/*
 * Installs a long-click listener at construction that calls copyText and shows a short "已复制"
 * toast; the default copyText puts the shown text on the clipboard as plain text.
 */
package net.quarora.crm.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A text that is copied to the clipboard on a long press; subclasses choose what copyText copies.
 */
public class CopyTextView extends TextView {

	public CopyTextView(Context context) {
		super(context);
		init();
	}

	public CopyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyText();
				Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so no plain click follows it.
				return true;
			}
		});
	}

	protected void copyText() {
		ClipboardManager clipManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		clipManager.setPrimaryClip(ClipData.newPlainText("text", getText().toString()));
	}
}
