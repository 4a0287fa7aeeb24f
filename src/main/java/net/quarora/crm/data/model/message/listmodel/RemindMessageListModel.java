/*
 * A message-list entry titled 提醒 that counts unread reminder messages and opens MessageActivity
 * with its type list and title.
 */
package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.MessageActivity;

public class RemindMessageListModel extends AbstractMessageListModel {

    public RemindMessageListModel() {
        super();
        setName("提醒");
        setResourse(R.drawable.img_message_remind);
    }

    @Override
    public int getUnread() {
        return MessageDALEx.get().getUnread(belongs);
    }

    @Override
    public void showMessagePage(Context context) {
        Intent i = new Intent(context, MessageActivity.class);
        // The inherited belongs array goes into the intent as msg_type, the same array passed to
        // getUnread.
        i.putExtra("msg_type", belongs);
        i.putExtra("msg_title", "提醒");
        context.startActivity(i);
    }

    @Override
    public int[] initBelongs() {
        // message types grouped under this entry
        int[] belongs = {17};
        return belongs;
    }
}
