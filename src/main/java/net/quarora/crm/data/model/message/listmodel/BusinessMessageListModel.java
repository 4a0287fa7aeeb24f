/*
 * A message-list entry titled 销售记录 that counts unread messages and opens MessageActivity for a
 * fixed set of customer and business message types.
 */
package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.MessageActivity;

public class BusinessMessageListModel extends AbstractMessageListModel {

    public BusinessMessageListModel() {
        super();
        setName("销售记录");
        setResourse(R.drawable.img_message_business);
    }

    @Override
    public int getUnread() {
        return MessageDALEx.get().getUnread(belongs);
    }

    @Override
    public void showMessagePage(Context context) {
        Intent i = new Intent(context, MessageActivity.class);
        // The inherited belongs array is both the filter for the unread count and the msg_type
        // extra, so MessageActivity receives the same type list that getUnread counts.
        i.putExtra("msg_type", belongs);
        i.putExtra("msg_title", "销售记录");
        context.startActivity(i);
    }

    @Override
    public int[] initBelongs() {
        // message types grouped under this entry
        int[] belongs = {5, 6, 7, 25, 1, 2, 3, 23, 24, 26, 22};
        return belongs;
    }
}
