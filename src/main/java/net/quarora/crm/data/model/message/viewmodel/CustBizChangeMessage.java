/*
 * Uses the message row itself as its detail, so no further query runs and this class never calls
 * abandonThis.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CustBizChangeMessage extends MessageViewModel{
    public CustBizChangeMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx dalex) {
        return dalex;
    }
}
