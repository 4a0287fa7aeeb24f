/*
 * Customer manager field. It is given a user number, looks up the matching contact to display the
 * user name, and returns that contact's user number when read.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.ContactDALEx;

public class ContentCustomerManager extends ContentText {

	public static final int FieldType = 1;
	ContactDALEx contact;

	public ContentCustomerManager(Context context) {
		super(context);
	}

	public void setFieldValue(String eAccount) {
		contact = ContactDALEx.get().queryByUsernumber(eAccount);

		// An unknown number leaves the old text on screen while contact is null, so the value read
		// back is "".
		if (contact != null) {
			super.setFieldValue(contact.getUsername());
		}
	}

	public String getFieldValue() {
		return (contact != null) ? contact.getUsernumber() : "";
	}

}
