/*
 * Date field whose default date is preset to 1980-01-01; everything else comes from ContentDate.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

public class ContentBirthday extends ContentDate {

	public static final int FieldType = 7;

	public ContentBirthday(Context context) {
		super(context);
		setDefaultDate("1980-01-01");
	}
}
