/*
 * Field content that differs from ContentBase by FieldType 4 and by calling setViewByType(4).
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

public class ContentTextArea extends ContentBase {

    final public static int FieldType = 4;

    public ContentTextArea(Context context) {
        super(context);

        setViewByType(4);
    }

}
