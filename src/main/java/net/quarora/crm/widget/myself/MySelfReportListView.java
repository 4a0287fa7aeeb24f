package net.quarora.crm.widget.myself;

import android.content.Context;
import android.util.AttributeSet;

import net.quarora.crm.widget.office.OfficeReportListView;

/**
 * The daily and weekly report entries of the old "我" tab, which the office tab took over
 * (OfficeReportListView).
 */
public class MySelfReportListView extends OfficeReportListView {

    /**
     * Adds nothing to OfficeReportListView; the two behave alike.
     */
    public MySelfReportListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
