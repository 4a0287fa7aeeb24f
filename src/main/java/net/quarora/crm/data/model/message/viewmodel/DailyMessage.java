/*
 * Resolves a daily message to the DailyDALEx that queryById returns for the message's entity id,
 * with no further checks or abandoning.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class DailyMessage extends MessageViewModel {

    public DailyMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return DailyDALEx.get().queryById(mMessage.getEntityid());
    }
}
