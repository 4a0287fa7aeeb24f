/*
 * Single-select field for a business delay status. Its options are a blank entry followed by one
 * entry per BusinessDALEx.DelayStatus constant, in declaration order.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentBusinessDelayStatus extends ContentSingleSelect {
    public static final int FieldType = 17;

    public ContentBusinessDelayStatus(Context context) {
        super(context);
        setDisableParentOptions(true);
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // The blank entry has empty value and id, so choosing it clears the field.
        selectItems.add(new SingleOptionItem("无", "", ""));
        for(BusinessDALEx.DelayStatus type : BusinessDALEx.DelayStatus.values()){
            // Each option's option text serves as both label and value, and its key is the id.
            // Concatenating with "" turns the key into text, e.g. key 2 becomes id "2".
            selectItems.add(new SingleOptionItem(type.option, type.option, type.key+""));
        }
    }
}
