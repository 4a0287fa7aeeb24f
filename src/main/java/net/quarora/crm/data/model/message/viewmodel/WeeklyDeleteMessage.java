/*
 * Loads the MessageDALEx row for this message's record id and returns it as the detail. A null or
 * empty content on that row turns the detail into null.
 */
package net.quarora.crm.data.model.message.viewmodel;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class WeeklyDeleteMessage extends MessageViewModel{
    public WeeklyDeleteMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        MessageDALEx msg = (MessageDALEx) MessageDALEx.get().findById(mMessage.getRecordid());
        if(TextUtils.isEmpty(msg.getContent())){
            msg=null;
        }
        return msg;
    }
}
