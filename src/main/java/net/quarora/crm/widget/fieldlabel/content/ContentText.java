/*
 * Plain field content that adds only its FieldType constant to ContentBase.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

public class ContentText extends ContentBase {

    final public static int FieldType = 1;

    public ContentText(Context context) {
        super(context);
    }

}
