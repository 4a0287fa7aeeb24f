/*
 * Single-select field for a customer status. It lists a blank entry and then one entry per
 * CustomerDALEx.CustStatus constant, in declaration order.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentCustStatus  extends ContentSingleSelect {

    public static final int FieldType = 17;

    public ContentCustStatus(Context context) {
        super(context);
        setDisableParentOptions(true);
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // A blank entry with empty value and id lets the status be cleared.
        selectItems.add(new SingleOptionItem("无", "", ""));
        for(CustomerDALEx.CustStatus type : CustomerDALEx.CustStatus.values()){
            // Each constant's label is used as both text and value, and its code, turned into a
            // string, is the id.
            selectItems.add(new SingleOptionItem(type.label, type.label, type.code+""));
        }
    }

}
