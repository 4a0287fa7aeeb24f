/*
 * Single-select field for a customer scale. Its options are built from the stored scale records,
 * using the scale name as label and value and the scale id as id.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import java.util.List;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.ScaleDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentCustScale extends ContentSingleSelect {

    public static final int FieldType = 14;

    public ContentCustScale(Context context) {
        super(context);
    }
    
    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        List<ScaleDALEx> scales = ScaleDALEx.get().queryAll();
        // No stored scales means an early return, so the list gets no blank option and no scale
        // options.
        if(scales.size()==0) return;

        // The blank choice has empty value and id and is added only when scales exist.
        selectItems.add(new SingleOptionItem("无", "", ""));
        for(ScaleDALEx scale : scales){
            selectItems.add(new SingleOptionItem(scale.getXwscalename(), scale.getXwscalename(), scale.getXwscaleid()));
        }
    }
}
