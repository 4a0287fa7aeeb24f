/*
 * Field content that differs from ContentBase only by FieldType 5 and view type 6.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

public class ContentTextInteger extends ContentBase {

    final public static int FieldType = 5;

    public ContentTextInteger(Context context) {
        super(context);

        setViewByType(6);
    }

}
