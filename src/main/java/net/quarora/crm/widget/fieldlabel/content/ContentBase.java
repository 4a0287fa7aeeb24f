package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.IContentLimit;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * A LabelEditText as a field of a FieldLabelContainer form: label, required mark, read-only state
 * and length come from the field's description; the value is the row's value.
 */
public class ContentBase extends LabelEditText implements IContent {

	protected FieldDescriptDALEx descript;
	/**
	 * True until a description says otherwise; only a required field fails fieldValidate on an
	 * empty value.
	 */
	private boolean isAllowEmpty = true;

	public ContentBase(Context context) {
		super(context);
	}

	/**
	 * Start of the hint and of the message for a missing value: "请输入" for typed fields,
	 * "请选择" for picked ones.
	 */
	protected String makeMessagePrefix() {
		return "请输入";
	}

	/**
	 * The date ("yyyy-MM-dd", a time after it is ignored) the picker starts at; an empty or
	 * unreadable date changes nothing.
	 */
	public void setDefaultDate(String date) {
		if (TextUtils.isEmpty(date)) return;
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
			setDefaultDate(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFieldValue() {
		return getValue();
	}

	@Override
	public void setFieldValue(String value) {
		setValue(value);
	}

	@Override
	public String fieldValidate() {
		// A failed validate() and a missing required value give the same message, e.g. "请输入" with
		// the label 电话 gives "请输入电话".
		if (!validate() || (!isAllowEmpty && TextUtils.isEmpty(getFieldValue()))) {
			return makeMessagePrefix() + getLabel();
		}
		// An empty string means the field is valid.
		return "";
	}

	@Override
	public FieldDescriptDALEx getFieldDescript() {
		return descript;
	}

	@Override
	public void setFieldDescript(FieldDescriptDALEx descript) {
		this.descript = descript;
		setLabel(descript.getXwfieldlabel());
		// Any non-zero xwisallowempty allows empty, while only exactly 1 makes the field
		// read-only.
		setFieldAllowEmpty(descript.getXwisallowempty() != 0);
		setFieldReadOnly(descript.getXwisreadonly() == 1);
		setFieldMaxLength(descript.getXwfieldlength());
		// makeMessagePrefix is overridden by picker fields, so their hint starts with "请选择".
		setFieldHint(makeMessagePrefix() + descript.getXwfieldlabel());
	}

	@Override
	public void setFieldHint(String hint) {
		edt_content.setHint(hint);
	}

	/**
	 * Takes the first value the card has for the field.
	 */
	@Override
	public void setVCardValue(String[] vcardValue) {
		if (vcardValue == null) return;
		for (String value : vcardValue) {
			// Empty entries are skipped; if every entry is empty the current value is left as it
			// is.
			if (!TextUtils.isEmpty(value)) {
				setFieldValue(value);
				return;
			}
		}
	}

	@Override
	public IContentLimit setFieldReadOnly(boolean isReadOnly) {
		setIsReadOnly(isReadOnly);
		return this;
	}

	@Override
	public IContentLimit setFieldMaxLength(int maxLength) {
		setMaxLength(maxLength);
		return this;
	}

	@Override
	public IContentLimit setFieldAllowEmpty(boolean isAllowEmpty) {
		this.isAllowEmpty = isAllowEmpty;
		// The required mark follows the same flag that fieldValidate checks.
		setIsRequired(!isAllowEmpty);
		return this;
	}
}
