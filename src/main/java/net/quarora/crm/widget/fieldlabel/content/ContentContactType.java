/*
 * Single-select field for a contact type. It lists a blank entry and then one entry per
 * BizCustContactDALEx.ContactType constant, in declaration order.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentContactType extends ContentSingleSelect {
	public static final int FieldType = 17;

	public ContentContactType(Context context) {
		super(context);
		setDisableParentOptions(true);
	}

	public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
		super.setFieldDescript(fieldDescript);

		// The blank option has empty value and id, so choosing it clears the field.
		selectItems.add(new SingleOptionItem("无", "", ""));
		for (BizCustContactDALEx.ContactType type : BizCustContactDALEx.ContactType.values()) {
			// The constant's text is the label and value; its code, joined with "", becomes the id
			// string.
			selectItems.add(new SingleOptionItem(type.text, type.text, type.code
					+ ""));
		}
	}

}
