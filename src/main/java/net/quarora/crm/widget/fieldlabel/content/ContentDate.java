/*
 * A date field that opens a picker on tap, starts at today's date and keeps the picker's default
 * date in step with any value set later.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import java.util.Date;

public class ContentDate extends ContentBase {
	
	public final static int FieldType = 7;
	
	public ContentDate(Context context) {
		super(context);
		this.setClickMode(true);

		this.setViewByType(3);
		
		this.setDefaultDate(new Date());
	}
	
	@Override
	protected String makeMessagePrefix() {
		return "请选择";
	}
	
	public void setFieldValue(String value){
		super.setFieldValue(value);
		this.setDefaultDate(value);
	}

}
