/*
 * A message-list entry titled 公告通知 that counts unread messages of its types and opens
 * MessageActivity with that type list and title.
 */
package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.MessageActivity;

public class NoticeMessageListModel extends AbstractMessageListModel {

    public NoticeMessageListModel() {
        super();
        setName("公告通知");
        setResourse(R.drawable.img_message_notice);
    }

    @Override
    public int getUnread() {
        return MessageDALEx.get().getUnread(belongs);
    }

    @Override
    public void showMessagePage(Context context) {
        Intent i = new Intent(context, MessageActivity.class);
        // The same inherited belongs array used for the unread count is sent as msg_type.
        i.putExtra("msg_type", belongs);
        i.putExtra("msg_title", "公告通知");
        context.startActivity(i);
    }

    @Override
    public int[] initBelongs() {
        // message types grouped under this entry
        int[] belongs = {16};
        return belongs;
    }
}
