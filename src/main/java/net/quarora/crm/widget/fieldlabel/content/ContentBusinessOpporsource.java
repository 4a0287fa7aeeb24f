/*
 * Single-select field for an opportunity source. It lists a blank entry, then every source record
 * in the local store, each labelled and valued by its name with its source id as id.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import java.util.List;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.OpporsourceDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentBusinessOpporsource extends ContentSingleSelect {

    public static final int FieldType = 17;

    public ContentBusinessOpporsource(Context context) {
        super(context);
        setDisableParentOptions(true);
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // The blank option carries empty value and id, so picking it leaves the field empty.
        selectItems.add(new SingleOptionItem("无", "", ""));
        // Sources are queried anew each time a descriptor is set. An empty table yields just the
        // blank option.
        List<OpporsourceDALEx> opporsource = OpporsourceDALEx.get().queryAll();
        for(OpporsourceDALEx dalex : opporsource){
            selectItems.add(new SingleOptionItem(dalex.getXwsourcename(), dalex.getXwsourcename(), dalex.getXwsourceid()));
        }
    }

}
