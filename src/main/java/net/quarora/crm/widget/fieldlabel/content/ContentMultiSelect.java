package net.quarora.crm.widget.fieldlabel.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FieldLabelMultiChoiceActivity;
import net.quarora.crm.widget.OnActivityResultListener;

/**
 * A field with several of its description's options chosen in FieldLabelMultiChoiceActivity;
 * the value is the chosen options joined by commas.
 */
public class ContentMultiSelect extends ContentBase {

	public static final int FieldType = 3;

	private OnActivityResultListener resultListener;

	public ContentMultiSelect(Context context) {
		super(context);
		setViewByType(TYPE_MULTIOPTION);
		final int requestCode = 3550;
		// The host must be a BasicSherlockActivity; results are matched by field name as well,
		// since a form may hold several of these fields.
		BasicSherlockActivity activity = (BasicSherlockActivity) getContext();
		resultListener = new OnActivityResultListener(activity, requestCode) {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// descript is null until setFieldDescript; a result for another field name is
				// ignored.
				if (resultCode == Activity.RESULT_OK && descript != null
						&& descript.getXwfieldname().equals(data.getStringExtra(FieldLabelMultiChoiceActivity.Fieldname))) {
					// The picker's answer replaces the whole value.
					setFieldValue(data.getStringExtra(FieldLabelMultiChoiceActivity.Selected));
				}
			}
		};
		activity.registerOnActivityResultListener(resultListener);
		setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a description there are no options to offer.
				if (descript == null) return;
				Intent i = new Intent(getContext(), FieldLabelMultiChoiceActivity.class);
				i.putExtra(FieldLabelMultiChoiceActivity.Title, getLabel());
				i.putExtra(FieldLabelMultiChoiceActivity.Options, descript.getXwoptional());
				// The current value goes along so the picker can start from it.
				i.putExtra(FieldLabelMultiChoiceActivity.Selected, getFieldValue());
				// Expected back in the result, where the listener above matches on it.
				i.putExtra(FieldLabelMultiChoiceActivity.Fieldname, descript.getXwfieldname());
				resultListener.startActivity(i);
			}
		});
	}

	@Override
	protected String makeMessagePrefix() {
		return "请选择";
	}

	/**
	 * The options of a value or option string: split at commas (also "，", ";" and "；"), each
	 * trimmed, empty ones dropped; surrounding brackets are ignored. A null string gives none.
	 */
	public static String[] cropValue(String value) {
		List<String> result = new ArrayList<String>();
		if (value != null) {
			String s = value.trim();
			// Brackets are removed only as a matching pair at both ends.
			if (s.startsWith("[") && s.endsWith("]")) {
				s = s.substring(1, s.length() - 1);
			}
			// Example: "A，B;;C" gives A, B and C; the empty part between the two semicolons is
			// dropped below.
			for (String part : s.split("[,，;；]")) {
				String option = part.trim();
				// One pair of surrounding double quotes is removed, e.g. "\"A\", \"B\"" gives A
				// and B; the length check keeps a lone quote as it is.
				if (option.startsWith("\"") && option.endsWith("\"") && option.length() >= 2) {
					option = option.substring(1, option.length() - 1);
				}
				if (!TextUtils.isEmpty(option)) {
					result.add(option);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}
}
