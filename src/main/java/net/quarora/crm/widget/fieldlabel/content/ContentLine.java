package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A thin line between the rows of a form (control type 11).
 */
public class ContentLine extends View {

	public static final int FieldType = 11;

	public ContentLine(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#DDDDDD"));
		// One raw pixel rather than dp, so the line stays one pixel thick on any density.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
}
