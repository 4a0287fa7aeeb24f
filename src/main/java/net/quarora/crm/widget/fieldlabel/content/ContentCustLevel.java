/*
 * Single-select field for a customer level. Its options come from the stored level records, each
 * using the level name as label and value and the level id as id.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import java.util.List;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.CustlevelinfoDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentCustLevel extends ContentSingleSelect {

    public static final int FieldType = 18;

    public ContentCustLevel(Context context) {
        super(context);
    }
    
    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);
        
        List<CustlevelinfoDALEx> levels = CustlevelinfoDALEx.get().queryAll();
        // Unlike the enum-backed fields, an empty table returns before anything is added, so not
        // even the blank option is appended.
        if(levels.size()==0) return;
        
        // The blank option with empty value and id is added only when at least one level exists.
        selectItems.add(new SingleOptionItem("无", "", ""));
        for(CustlevelinfoDALEx level : levels){
            selectItems.add(new SingleOptionItem(level.getXwlevelname(), level.getXwlevelname(), level.getXwlevelid()));
        }
    }
    
    /**
     * Only delegates to the parent; no id-to-name handling is added here.
     */
    public void setFieldValue(String id) {
        super.setFieldValue(id);
    }
}
