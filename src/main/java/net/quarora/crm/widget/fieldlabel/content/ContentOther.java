/*
 * A generic field that adds nothing to ContentBase beyond its type constant.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

public class ContentOther extends ContentBase {
	
	public final static int FieldType = 17;

	public ContentOther(Context context) {
		super(context);
	}

}
