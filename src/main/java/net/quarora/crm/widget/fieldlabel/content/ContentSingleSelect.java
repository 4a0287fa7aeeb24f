package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.MenuDialog;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

/**
 * A field picked from a list of options. The options are those of the field's description
 * unless a subclass turns them off (setDisableParentOptions) and adds its own to selectItems.
 * The field's value is the chosen option's code; the row shows its value text.
 */
public class ContentSingleSelect extends ContentBase {

	public static final int FieldType = 2;

	protected List<SingleOptionItem> selectItems = new ArrayList<SingleOptionItem>();
	private boolean disableParentOptions = false;
	/**
	 * Null when the value matches no option; getFieldValue then returns content instead.
	 */
	private SingleOptionItem selected;

	public ContentSingleSelect(Context context) {
		super(context);
		setViewByType(TYPE_SELECT);
		setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
	}

	@Override
	protected String makeMessagePrefix() {
		return "请选择";
	}

	public void setDisableParentOptions(boolean disable) {
		this.disableParentOptions = disable;
	}

	@Override
	public void setFieldDescript(FieldDescriptDALEx descript) {
		super.setFieldDescript(descript);
		// The flag is only read here, so setDisableParentOptions must be called before
		// setFieldDescript.
		if (!disableParentOptions && !TextUtils.isEmpty(descript.getXwoptional())) {
			for (String option : ContentMultiSelect.cropValue(descript.getXwoptional())) {
				// Text, shown value and code are all the option string itself.
				selectItems.add(new SingleOptionItem(option, option, option));
			}
		}
	}

	/**
	 * A code that no option has is kept as the value without being shown.
	 */
	@Override
	public void setFieldValue(String code) {
		// Null is treated as empty, which never matches an option taken from cropValue, since it
		// drops empty ones.
		if (code == null) code = "";
		for (SingleOptionItem item : selectItems) {
			if (code.equals(item.code)) {
				setFieldValue(item);
				return;
			}
		}
		selected = null;
		setValue("");
		content = code;
	}

	public void setFieldValue(SingleOptionItem item) {
		selected = item;
		setValue(item.value);
		content = item.code;
	}

	@Override
	public String getFieldValue() {
		if (selected != null) {
			return selected.code;
		}
		return content == null ? "" : content;
	}

	private void showSelectDialog() {
		// With no options the click does nothing.
		if (selectItems.isEmpty()) return;
		String[] texts = new String[selectItems.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = selectItems.get(i).text;
		}
		MenuDialog dialog = new MenuDialog.Builder(getContext()).setItems(texts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// which indexes texts, which was built in selectItems order.
				setFieldValue(selectItems.get(which));
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
