/*
 * A text field that also carries a hidden, always read-only ContentIcon in its header. The icon's
 * name line copies the text value, and callers reach the icon through getIconView to show or fill
 * it.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import net.quarora.crm.widget.fieldlabel.IContentLimit;

public class ContentIconName extends ContentText {
	
	public final static int FieldType = 17;

	private ContentIcon iconView;

	public ContentIconName(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		
		iconView = new ContentIcon(context);
		iconView.setVisibility(View.GONE);
		iconView.setFieldReadOnly(true);
		layout_header.addView(iconView);
	}
	
	@Override
	public void setFieldValue(String value) {
		super.setFieldValue(value);
		iconView.setName(value);
	}
	
	public ContentIcon getIconView() {
		return iconView;
	}
	
	public LinearLayout getRoot() {
		return layout_content;
	}
	
	@Override
	public IContentLimit setFieldReadOnly(boolean isReadOnly) {
		// The icon stays read-only whatever read-only state the text takes.
		iconView.setFieldReadOnly(true);
		return super.setFieldReadOnly(isReadOnly);
	}

}
