/*
 * A single-select field that lists a blank choice and then every Sex value, each showing its text
 * and using its code as the id.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentSex extends ContentSingleSelect {
	
	public final static int FieldType = 17;

	public ContentSex(Context context) {
		super(context);
		setDisableParentOptions(true);
	}
	
	@Override
	public void setFieldDescript(FieldDescriptDALEx descript) {
		super.setFieldDescript(descript);
		// The first entry has an empty value and id, which gives the user a way to clear the
		// choice.
		selectItems.add(new SingleOptionItem("无", "", ""));
		for(BizCustContactDALEx.Sex sex : BizCustContactDALEx.Sex.values()){
			selectItems.add(new SingleOptionItem(sex.text, sex.text, sex.code+""));
		}
	}

}
