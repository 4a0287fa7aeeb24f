/*
 * Single-select field for a purchase mode. Its options are a blank entry plus every stored
 * purchase mode, each using the mode name as label and value and the mode id as id.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.content.Context;

import java.util.List;

import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.PurchasemodeDALEx;
import net.quarora.crm.widget.fieldlabel.SingleOptionItem;

public class ContentBusinessPurchasemode extends ContentSingleSelect {

    public static final int FieldType = 17;

    public ContentBusinessPurchasemode(Context context) {
        super(context);
        setDisableParentOptions(true);
    }

    public void setFieldDescript(FieldDescriptDALEx fieldDescript) {
        super.setFieldDescript(fieldDescript);

        // The leading blank option has empty value and id, which lets the user clear the choice.
        selectItems.add(new SingleOptionItem("无", "", ""));
        // Modes are read from the local store on every call. With no rows, only the blank option
        // is added.
        List<PurchasemodeDALEx> purchasemode = PurchasemodeDALEx.get().queryAll();
        for(PurchasemodeDALEx dalex : purchasemode){
            selectItems.add(new SingleOptionItem(dalex.getXwmodename(), dalex.getXwmodename(), dalex.getXwmodeid()));
        }
    }
}
