/*
 * Single-select field for a business status. It offers a blank entry and then one entry per
 * BusinessDALEx.BusinessStatus constant, in declaration order.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentBusinessStatus extends ContentSingleSelect {
    public static final int FieldType = 17;

    public ContentBusinessStatus(Context context) {
        super(context);
        setDisableParentOptions(true);
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // Empty value and id on the blank entry let the user clear the status.
        selectItems.add(new SingleOptionItem("无", "", ""));
        for(BusinessDALEx.BusinessStatus type : BusinessDALEx.BusinessStatus.values()){
            // The constant's name is both label and value, and its code, converted to text, is the
            // id.
            selectItems.add(new SingleOptionItem(type.name, type.name, type.code+""));
        }
    }
}
