package net.quarora.crm.widget.myself;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.WorkflowDynamicUnreadDALEx;
import net.quarora.crm.widget.office.OfficeAffairListView;

/**
 * The affair entries of the old "我" tab, which the office tab took over (OfficeAffairListView).
 */
public class MySelfAffairListView extends OfficeAffairListView {

    public MySelfAffairListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Marks the approval entry (the first row) while there are unread workflow messages.
     */
    public void refreshWorkflowUnRead() {
        // Before the rows are added there is nothing to mark; call this again once the list is
        // filled.
        if (getChildCount() == 0) return;
        View unread = getChildAt(0).findViewById(R.id.item_report_unread);
        // If the first row's layout has no unread mark, nothing happens.
        if (unread != null) {
            // The unread count is read from the local store on every call.
            unread.setVisibility(WorkflowDynamicUnreadDALEx.get().countUnread() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
