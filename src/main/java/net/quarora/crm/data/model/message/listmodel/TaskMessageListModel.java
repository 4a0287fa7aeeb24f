/*
 * A message-list entry titled 任务 with its own icon; it reports zero unread, does nothing when
 * opened, and covers no message types.
 */
package net.quarora.crm.data.model.message.listmodel;

import android.content.Context;

import net.quarora.crm.R;

public class TaskMessageListModel extends AbstractMessageListModel {

    public TaskMessageListModel() {
        super();
        setName("任务");
        setResourse(R.drawable.img_message_task);
    }

    @Override
    public int getUnread() {
        return 0;
    }

    @Override
    public void showMessagePage(Context context) {

    }

    @Override
    public int[] initBelongs() {
        // An empty array, so no message type falls under this entry.
        int[] belongs = {};
        return belongs;
    }
}
