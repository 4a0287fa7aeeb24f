/*
 * Single-select field for a business report status. It offers a blank entry and then one entry per
 * BusinessDALEx.ReportStatus constant, in declaration order.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentBusinessReportStatus extends ContentSingleSelect {

    public static final int FieldType = 17;

    public ContentBusinessReportStatus(Context context) {
        super(context);
        setDisableParentOptions(true);
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // The blank choice has empty value and id, so selecting it clears the field.
        selectItems.add(new SingleOptionItem("无", "", ""));
        for(BusinessDALEx.ReportStatus type : BusinessDALEx.ReportStatus.values()){
            // Each option uses the constant's option text as label and value. The key is converted
            // to its string form by concatenating it with "" and used as the id.
            selectItems.add(new SingleOptionItem(type.option, type.option, type.key+""));
        }
    }
}
