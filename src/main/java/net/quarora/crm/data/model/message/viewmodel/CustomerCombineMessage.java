/*
 * Wraps a customer combine message: the record id selects a CustomerDynamicDALEx, and its customer
 * id selects the customer exposed by getCustomer. The message is abandoned when the customer row
 * is gone. The belong value is fixed rather than taken from the message.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CustomerCombineMessage extends MessageViewModel {

    /**
     * This field is filled during super(...) via initMessage. It remains null when no dynamic
     * exists for the record id.
     */
    private CustomerDALEx customer;

    public CustomerCombineMessage(MessageDALEx dalex) {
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
        // Returns 26 whatever messagetype the stored row carries, unlike the base getBelong.
        return 26;
    }

    public CustomerDALEx getCustomer() {
        return customer;
    }
}
