/*
 * Resolves a weekly message to the WeeklyDALEx that queryById returns for the message's entity id;
 * no abandon check is made.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WeeklyMessage extends MessageViewModel {

    public WeeklyMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return WeeklyDALEx.get().queryById(mMessage.getEntityid());
    }
}
