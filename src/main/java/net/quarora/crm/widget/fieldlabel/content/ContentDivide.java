package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A gap that parts groups of rows of a form (control type 15).
 */
public class ContentDivide extends View {

	public static final int FieldType = 15;

	public ContentDivide(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#F0F0F0"));
		// 10 dp turned into pixels and truncated, e.g. 30 px at density 3.0 or 15 px at 1.5.
		int height = (int) (10 * context.getResources().getDisplayMetrics().density);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
	}
}
