package net.quarora.crm.widget.fieldlabel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.widget.CheckCodeButton;
import net.quarora.crm.widget.CustomDatePickerDialog;
import net.quarora.crm.widget.MenuDialog;

/**
 * A form row: a label (with a red mark when the field is required) and its content, which is an
 * input or, in click mode, a text that opens a picker. The view type sets the kind of content:
 * <ul>
 * <li>1 text (default), 4 multi-line text, 5 decimal number, 6 integer, 11 e-mail, 12 password;</li>
 * <li>7 mobile phone, 9 telephone (phone input);</li>
 * <li>8 address (with a button that picks the place on the map);</li>
 * <li>2 chooser (the content listener opens it), 3 date (date picker), 10 single option
 * (options dialog), 13 multiple options (the content listener opens them).</li>
 * </ul>
 * In a layout the label is android:text, the hint android:hint, the view type let_viewType and
 * the required mark let_isRequired.
 */
public class LabelEditText extends LinearLayout implements View.OnClickListener {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_SELECT = 2;
	public static final int TYPE_DATE = 3;
	public static final int TYPE_TEXTAREA = 4;
	public static final int TYPE_DECIMAL = 5;
	public static final int TYPE_INTEGER = 6;
	public static final int TYPE_MOBILE = 7;
	public static final int TYPE_ADDRESS = 8;
	public static final int TYPE_TELEPHONE = 9;
	public static final int TYPE_OPTION = 10;
	public static final int TYPE_EMAIL = 11;
	public static final int TYPE_PASSWORD = 12;
	public static final int TYPE_MULTIOPTION = 13;

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The field's value as last set; subclasses that show a name for an id keep the id here.
	 */
	protected String content = "";
	protected EditText edt_content;
	protected LinearLayout layout_header;
	protected LinearLayout layout_content;
	protected LinearLayout layout_foot;

	private LinearLayout layout_label;
	private TextView tv_label;
	private TextView tv_red;
	private ProgressBar progress;
	private ImageView img_cancel;
	private ImageView img_arrow;
	private LinearLayout layout_multioption;
	private ImageView img_multioption, img_multioption2;
	private CheckCodeButton btn_checkcode;

	private int viewType = TYPE_TEXT;
	private boolean isRequired = false;
	private boolean isReadOnly = false;
	private boolean clickMode = false;

	private LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
	private OnOptionSelectedListener onOptionSelectedListener;
	private View.OnClickListener contentClickListener;
	private DatePickerDialog.OnDateSetListener onDateSetListener;
	private onCancelListener onCancelListener;
	private Date defaultDate;
	private String dateFormat = DATE_FORMAT;

	public LabelEditText(Context context) {
		super(context);
		init(context);
	}

	public LabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		readAttributes(context, attrs);
	}

	/**
	 * Builds the row; subclasses that add views to the header or foot call this first.
	 */
	protected void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_labeledittext, this);
		layout_header = (LinearLayout) findViewById(R.id.let_layout_header);
		layout_content = (LinearLayout) findViewById(R.id.let_layout_content);
		layout_foot = (LinearLayout) findViewById(R.id.let_layout_foot);
		layout_label = (LinearLayout) findViewById(R.id.let_layout_label);
		tv_label = (TextView) findViewById(R.id.let_tv_label);
		tv_red = (TextView) findViewById(R.id.let_tv_red);
		edt_content = (EditText) findViewById(R.id.let_edt_content);
		progress = (ProgressBar) findViewById(R.id.let_progress);
		img_cancel = (ImageView) findViewById(R.id.let_img_cancel);
		img_arrow = (ImageView) findViewById(R.id.let_img_arrow);
		layout_multioption = (LinearLayout) findViewById(R.id.let_layout_multioption);
		img_multioption = (ImageView) findViewById(R.id.let_img_multioption);
		img_multioption2 = (ImageView) findViewById(R.id.let_img_multioption2);
		btn_checkcode = (CheckCodeButton) findViewById(R.id.let_btn_checkcode);

		edt_content.setOnClickListener(this);
		layout_content.setOnClickListener(this);
		img_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		tv_red.setVisibility(View.INVISIBLE);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) return;
		TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
		try {
			CharSequence label = ta.getText(0);
			CharSequence hint = ta.getText(1);
			if (label != null) setLabel(label.toString());
			if (hint != null) edt_content.setHint(hint);
		} finally {
			ta.recycle();
		}
		TypedArray own = context.obtainStyledAttributes(attrs, R.styleable.LabelEditText);
		try {
			if (own.hasValue(R.styleable.LabelEditText_let_viewType)) {
				setViewByType(own.getInt(R.styleable.LabelEditText_let_viewType, TYPE_TEXT));
			}
			setIsRequired(own.getBoolean(R.styleable.LabelEditText_let_isRequired, false));
			if (own.getBoolean(R.styleable.LabelEditText_let_isReadOnly, false)) {
				setIsReadOnly(true);
			}
		} finally {
			own.recycle();
		}
	}

	// ---------------------------------------------------------------- value and label

	/**
	 * With options, a shown text gives its option's value; otherwise the text itself.
	 */
	public String getValue() {
		String text = edt_content.getText().toString();
		if (options.containsKey(text)) {
			return options.get(text);
		}
		return text;
	}

	/**
	 * Shows the value; with options, an option's text or value shows that option.
	 */
	public void setValue(String value) {
		if (value == null) value = "";
		String text = value;
		if (!options.isEmpty() && !options.containsKey(value)) {
			for (Map.Entry<String, String> entry : options.entrySet()) {
				if (value.equals(entry.getValue())) {
					text = entry.getKey();
					break;
				}
			}
		}
		content = options.containsKey(text) ? options.get(text) : value;
		edt_content.setText(text);
		img_cancel.setVisibility(onCancelListener != null && !TextUtils.isEmpty(text) && !isReadOnly ? View.VISIBLE : View.GONE);
	}

	/**
	 * The text the row shows.
	 */
	public String getContentValue() {
		return edt_content.getText().toString();
	}

	public String getLabel() {
		return tv_label.getText().toString();
	}

	public void setLabel(String label) {
		tv_label.setText(label);
	}

	/**
	 * False for a required field that shows nothing.
	 */
	public boolean validate() {
		if (isRequired && TextUtils.isEmpty(getValue().trim())) {
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- flags

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
		tv_red.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);
	}

	public void setIsReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		applyEditable();
		img_arrow.setVisibility(!isReadOnly && clickMode ? View.VISIBLE : View.GONE);
		if (isReadOnly) {
			img_cancel.setVisibility(View.GONE);
		}
	}

	public void setSingleline(boolean singleline) {
		edt_content.setSingleLine(singleline);
		if (!singleline) {
			edt_content.setMinLines(3);
		}
	}

	/**
	 * In click mode the content is not typed in: a tap opens the picker of the view type or runs
	 * the content listener.
	 */
	public void setClickMode(boolean clickMode) {
		this.clickMode = clickMode;
		applyEditable();
		img_arrow.setVisibility(!isReadOnly && clickMode ? View.VISIBLE : View.GONE);
	}

	private void applyEditable() {
		boolean editable = !isReadOnly && !clickMode;
		edt_content.setFocusable(editable);
		edt_content.setFocusableInTouchMode(editable);
		edt_content.setCursorVisible(editable);
		edt_content.setClickable(!isReadOnly);
	}

	public void setMaxLength(int maxLength) {
		if (maxLength > 0) {
			edt_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		} else {
			edt_content.setFilters(new InputFilter[0]);
		}
	}

	public void setImeOption(int imeOptions) {
		edt_content.setImeOptions(imeOptions);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		edt_content.setOnEditorActionListener(listener);
	}

	/**
	 * The row itself never has focus; its input does.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		if (edt_content == null) {
			super.setOnFocusChangeListener(listener);
		} else {
			edt_content.setOnFocusChangeListener(listener);
		}
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewByType(int type) {
		this.viewType = type;
		edt_content.setSingleLine(true);
		layout_multioption.setVisibility(View.GONE);
		setClickMode(false);
		switch (type) {
			case TYPE_SELECT:
			case TYPE_DATE:
			case TYPE_OPTION:
			case TYPE_MULTIOPTION:
				setClickMode(true);
				break;
			case TYPE_TEXTAREA:
				edt_content.setSingleLine(false);
				edt_content.setMinLines(3);
				edt_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;
			case TYPE_DECIMAL:
				edt_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;
			case TYPE_INTEGER:
				edt_content.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case TYPE_MOBILE:
			case TYPE_TELEPHONE:
				edt_content.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case TYPE_ADDRESS:
				layout_multioption.setVisibility(View.VISIBLE);
				img_multioption.setVisibility(View.VISIBLE);
				img_multioption2.setVisibility(View.GONE);
				img_multioption.setImageResource(R.drawable.img_locationred);
				img_multioption.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isReadOnly && getContext() instanceof MultiMediaActivity) {
							((MultiMediaActivity) getContext()).pickFromMapView(getValue());
						}
					}
				});
				break;
			case TYPE_EMAIL:
				edt_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				break;
			case TYPE_PASSWORD:
				edt_content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				break;
			default:
				edt_content.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}
	}

	// ---------------------------------------------------------------- content clicks

	public void setContentListener(View.OnClickListener listener) {
		this.contentClickListener = listener;
		if (listener != null) setClickMode(true);
	}

	public void setOnContentClickListener(View.OnClickListener listener) {
		setContentListener(listener);
	}

	@Override
	public void onClick(View v) {
		if (isReadOnly || !clickMode) return;
		if (contentClickListener != null) {
			contentClickListener.onClick(this);
		} else if (viewType == TYPE_DATE) {
			showDateDialog();
		} else if (!options.isEmpty()) {
			showSingleOptionsDialog();
		}
	}

	// ---------------------------------------------------------------- options

	/**
	 * Option texts to values, shown in this order; setting them turns the row into an option
	 * picker unless it already has another kind of picker.
	 */
	public void setOptions(LinkedHashMap<String, String> options) {
		this.options = options == null ? new LinkedHashMap<String, String>() : options;
		if (!clickMode) {
			setViewByType(TYPE_OPTION);
		}
	}

	/**
	 * Picking an option shows it; the listener hears it afterwards and may put its own text in the
	 * row. A listener that answers true takes the choice back.
	 */
	public void showSingleOptionsDialog() {
		final List<String> texts = new ArrayList<String>(options.keySet());
		final String[] items = texts.toArray(new String[texts.size()]);
		MenuDialog dialog = new MenuDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String old = getContentValue();
				String text = items[which];
				setValue(text);
				if (onOptionSelectedListener != null && onOptionSelectedListener.onSelected(text, options.get(text))) {
					setValue(old);
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
		this.onOptionSelectedListener = listener;
	}

	public interface OnOptionSelectedListener {
		boolean onSelected(String option, String optionid);
	}

	// ---------------------------------------------------------------- dates

	/**
	 * The date the picker starts at; it is also shown until another value is set. A row that has
	 * no picker yet becomes a date row.
	 */
	public void setDefaultDate(Date date) {
		if (date == null) return;
		if (!clickMode) setViewByType(TYPE_DATE);
		this.defaultDate = date;
		setValue(new SimpleDateFormat(dateFormat, Locale.getDefault()).format(date));
	}

	public void setDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		defaultDate = calendar.getTime();
		setValue(new SimpleDateFormat(dateFormat, Locale.getDefault()).format(defaultDate));
	}

	/**
	 * Shows the date string, read with the given format (which later picked dates are written in);
	 * a row that has no picker yet becomes a date row.
	 */
	public void setDate(String date, String format) {
		if (!clickMode) setViewByType(TYPE_DATE);
		this.dateFormat = format;
		try {
			defaultDate = new SimpleDateFormat(format, Locale.getDefault()).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setValue(date);
	}

	/**
	 * A picked date goes to this listener instead of into the row.
	 */
	public void setOnDateSelectedListener(DatePickerDialog.OnDateSetListener listener) {
		if (!clickMode) setViewByType(TYPE_DATE);
		this.onDateSetListener = listener;
	}

	private void showDateDialog() {
		Calendar calendar = Calendar.getInstance();
		if (defaultDate != null) {
			calendar.setTime(defaultDate);
		}
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(view, year, month, day);
				} else {
					setDate(year, month, day);
				}
			}
		};
		new CustomDatePickerDialog(getContext(), listener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	// ---------------------------------------------------------------- cancel, loading, keyboard

	/**
	 * Empties the row and tells the cancel listener.
	 */
	public void cancel() {
		setValue("");
		if (onCancelListener != null) {
			onCancelListener.onCancel(this);
		}
	}

	public void setOnCancelListener(onCancelListener listener) {
		this.onCancelListener = listener;
		img_cancel.setVisibility(listener != null && !TextUtils.isEmpty(getContentValue()) && !isReadOnly ? View.VISIBLE : View.GONE);
	}

	public interface onCancelListener {
		void onCancel(View view);
	}

	public void showLoading() {
		progress.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		progress.setVisibility(View.GONE);
	}

	protected void keyboardControl(boolean show, EditText editText) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the dialer with the number shown in the row.
	 */
	protected void callNumber() {
		String number = getContentValue();
		if (!TextUtils.isEmpty(number)) {
			getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}
	}

	// ---------------------------------------------------------------- views

	public EditText getEditText() {
		return edt_content;
	}

	public LinearLayout getLabelLayout() {
		return layout_label;
	}

	public TextView getLabelRedTextView() {
		return tv_red;
	}

	public CheckCodeButton getCheckcodeButton() {
		return btn_checkcode;
	}

	public LinearLayout getMultiOptionLayout() {
		return layout_multioption;
	}

	public ImageView getMultiOption() {
		return img_multioption;
	}

	public ImageView getMultiOption2() {
		return img_multioption2;
	}
}
