/*
 * Wraps a business dynamic message: the record id selects a BizDynamicDALEx, and that dynamic's
 * opportunity id selects the business returned by getBusiness. A missing business abandons the
 * message. getBelong reads the dynamic back from mMessageDetail to choose the belong value.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class BusinessDynamicMessage extends MessageViewModel {


    /**
     * This field is package-private and filled while super(...) runs initMessage. Because it has
     * no initializer, that value survives the constructor. It stays null when no dynamic is found.
     */
    BusinessDALEx business;

    public BusinessDynamicMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx dalex) {

        BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dalex.getRecordid());
        if(dynamic != null) {
            business = BusinessDALEx.get().queryById(dynamic.getXwopporid());
            if(business == null){
                abandonThis();
            }
        }
        return dynamic;
    }

    @Override
    public int getBelong() {
        // Falls back to the default belong when initMessage found no dynamic.
        BizDynamicDALEx dalEx = (BizDynamicDALEx) mMessageDetail;
        // system dynamics are shown as a business status update
        return dalEx != null && dalEx.isSystemDynamic(dalEx) ? 28 : super.getBelong();
    }

    public BusinessDALEx getBusiness() {
        return business;
    }
}
