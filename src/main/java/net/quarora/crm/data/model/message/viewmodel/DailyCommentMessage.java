/*
 * Resolves a daily comment message to whatever OfficeCommentDALEx.queryById returns for the
 * message's entity id; this class never abandons the message.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class DailyCommentMessage extends MessageViewModel {

    public DailyCommentMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return OfficeCommentDALEx.get().queryById(mMessage.getEntityid());
    }
}
