/*
 * Represents a business applaud-cancel message that resolves no linked record: initMessage returns
 * null, so getMessageDetail is null after construction and after reSet.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class BusinessApplaudCancelMessage extends MessageViewModel {


    public BusinessApplaudCancelMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx dalex) {
        return null;
    }
}
