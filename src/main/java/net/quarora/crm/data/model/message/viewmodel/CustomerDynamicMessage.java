/*
 * Wraps a customer dynamic message: the record id selects a CustomerDynamicDALEx, and its customer
 * id selects the customer returned by getCustomer. A missing customer abandons the message.
 * getBelong inspects the stored dynamic to pick between a fixed value and the message type.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CustomerDynamicMessage extends MessageViewModel {

    /**
     * This field is set by initMessage during super(...). It has no initializer, so the value is
     * not overwritten after the base constructor returns. It stays null if the dynamic lookup
     * finds nothing.
     */
    private CustomerDALEx customer;

    public CustomerDynamicMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        CustomerDynamicDALEx dyanmic = CustomerDynamicDALEx.get().queryById(mMessage.getRecordid());
        if (dyanmic != null) {
            customer = CustomerDALEx.get().queryById(dyanmic.getXwcustid());
            if (customer == null) {
                abandonThis();
            }
        }
        return dyanmic;
    }

    @Override
    public int getBelong() {
        // Falls back to the default belong when initMessage found no dynamic.
        CustomerDynamicDALEx dalEx = (CustomerDynamicDALEx) mMessageDetail;
        // system dynamics are shown as a customer status update
        return dalEx != null && dalEx.isSystemDynamic(dalEx) ? 27 : super.getBelong();
    }

    public CustomerDALEx getCustomer() {
        return customer;
    }
}
