/*
 * A message-list entry titled 工作报告 that counts unread weekly and daily report messages and opens
 * MessageActivity filtered to those types.
 */
package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.MessageActivity;

public class OfficeMessageListModel extends AbstractMessageListModel {

    public OfficeMessageListModel() {
        super();
        setName("工作报告");
        setResourse(R.drawable.img_message_office);
    }

    @Override
    public int getUnread() {
        return MessageDALEx.get().getUnread(belongs);
    }

    @Override
    public void showMessagePage(Context context) {
        Intent i = new Intent(context, MessageActivity.class);
        // MessageActivity gets the inherited belongs array as msg_type, the same array getUnread
        // counts.
        i.putExtra("msg_type", belongs);
        i.putExtra("msg_title", "工作报告");
        context.startActivity(i);
    }

    @Override
    public int[] initBelongs() {
        // message types grouped under this entry
        int[] belongs = {13, 12, 14, 15, 18, 19, 20, 21};
        return belongs;
    }
}
