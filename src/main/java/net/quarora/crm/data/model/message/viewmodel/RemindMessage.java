/*
 * Decides from the incoming message's own content: empty or null content gives a null detail with
 * no query; otherwise the detail is the row that findById returns for the record id.
 */
package net.quarora.crm.data.model.message.viewmodel;

import android.text.TextUtils;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class RemindMessage extends MessageViewModel {

    public RemindMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        return TextUtils.isEmpty(mMessage.getContent())? null : MessageDALEx.get().findById(mMessage.getRecordid());
    }


}
