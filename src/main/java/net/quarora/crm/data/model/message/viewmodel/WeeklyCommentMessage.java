/*
 * Resolves a weekly comment message to the OfficeCommentDALEx found by the message's entity id,
 * with no abandoning or extra lookups.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WeeklyCommentMessage extends MessageViewModel {

    public WeeklyCommentMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return OfficeCommentDALEx.get().queryById(mMessage.getEntityid());
    }
}
