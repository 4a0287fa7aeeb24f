/*
 * Resolves a notice message to the NoticeDALEx that queryById returns for the message's entity id;
 * this class never calls abandonThis.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class NoticeMessage extends MessageViewModel {

    public NoticeMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return NoticeDALEx.get().queryById(mMessage.getEntityid());
    }
}
