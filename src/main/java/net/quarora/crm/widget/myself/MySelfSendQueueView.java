package net.quarora.crm.widget.myself;

import android.content.Context;
import android.util.AttributeSet;

import net.quarora.crm.widget.sendqueue.SendQueueListView;

/**
 * The send queue of the old "我" tab, which the send queue screen took over (SendQueueListView).
 */
public class MySelfSendQueueView extends SendQueueListView {

    public MySelfSendQueueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only calls refresh(); nothing else is done here.
     */
    public void refreshSendQueue() {
        refresh();
    }
}
