/*
 * Search bar view inflated from a layout that holds an edit field and a clear button. The clear
 * button starts hidden. Tapping it empties the field and removes its focus. The handler switches
 * the button: SEARCH_CHANGE shows it only when the field holds text, and SEARCH_EMPTY hides it. No
 * text listener is set in this class, so the button changes only when those messages are handled.
 */
package net.quarora.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import net.quarora.crm.R;

public class OptionAlphaView extends LinearLayout {

	EditText editText;
	ImageButton clearButton;
	Activity activity;

	public static int SEARCH_CHANGE = 10;
	public static int SEARCH_EMPTY = 11;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEARCH_CHANGE) {
				String searchContent = editText.getText().toString();
				// A SEARCH_CHANGE while the field is empty leaves the button as it is, and only
				// SEARCH_EMPTY hides it.
				if (searchContent != null && searchContent.length() != 0) {
					clearButton.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == SEARCH_EMPTY) {
				clearButton.setVisibility(View.GONE);
			}
		};
	};

	public OptionAlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OptionAlphaView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The context is cast to Activity, so building this view with any other kind of context
		// throws ClassCastException.
		activity = (Activity) context;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) context.getSystemService(infService);
		li.inflate(R.layout.layout_search, this);
		editText = (EditText) this.findViewById(R.id.search_content);
		editText.clearFocus();
		clearButton = (ImageButton) this.findViewById(R.id.search_btn_del);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				editText.clearFocus();
			}
		});
	}

}
