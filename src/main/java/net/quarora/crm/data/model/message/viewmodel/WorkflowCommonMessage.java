/*
 * The detail is the MessageDALEx row found through findById with this message's record id, and the
 * message is never abandoned here.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WorkflowCommonMessage extends MessageViewModel {

    public WorkflowCommonMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return MessageDALEx.get().findById(mMessage.getRecordid());
    }
}
