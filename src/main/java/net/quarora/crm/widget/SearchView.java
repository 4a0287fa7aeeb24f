package net.quarora.crm.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * The search bar of the lists: an input with a clear button, a loading mark and an optional text
 * button ("搜索"). The listener hears each change of the text, or that it was emptied.
 * OptionAlphaView is the same bar without listener, loading mark and button.
 */
public class SearchView extends LinearLayout {

	public interface OnSearchListener {
		void onSearchChange(String content);

		void onSearchEmpty();
	}

	private EditText editText;
	private ImageButton clearButton;
	private ProgressBar progressBar;
	private TextView textButton;
	private OnSearchListener onSearchListener;

	public SearchView(Context context) {
		super(context);
		init(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_search, this);
		View bar = getChildAt(0);
		addViewsBeside(context, bar);
		editText = (EditText) findViewById(R.id.search_content);
		clearButton = (ImageButton) findViewById(R.id.search_btn_del);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearText();
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				clearButton.setVisibility(content.length() == 0 ? View.GONE : View.VISIBLE);
				if (onSearchListener != null) {
					if (content.trim().length() == 0) {
						onSearchListener.onSearchEmpty();
					} else {
						onSearchListener.onSearchChange(content.trim());
					}
				}
			}
		});
	}

	/**
	 * The shared search layout holds input and clear button; the loading mark and the text button
	 * are put beside it.
	 */
	private void addViewsBeside(Context context, View bar) {
		bar.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(size, size));
		textButton = new TextView(context);
		textButton.setGravity(Gravity.CENTER);
		int padding = size / 2;
		textButton.setPadding(padding, padding, padding, padding);
		textButton.setVisibility(View.GONE);
		addView(textButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public EditText getEditText() {
		return editText;
	}

	public void clearText() {
		editText.setText("");
	}

	public void setHint(String hint) {
		editText.setHint(hint);
	}

	public void setMaxLength(int maxLength) {
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	public void setLoading(boolean loading) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	public void setTextButton(String text, View.OnClickListener listener) {
		textButton.setText(text);
		textButton.setOnClickListener(listener);
		textButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The text button, shown once this is called.
	 */
	public TextView getTextButton() {
		textButton.setVisibility(View.VISIBLE);
		return textButton;
	}

	public void setOnSearchListener(OnSearchListener listener) {
		this.onSearchListener = listener;
	}
}
