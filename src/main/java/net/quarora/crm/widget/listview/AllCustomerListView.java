/*
 * Lists all customers; it behaves exactly as SubCustomerListView except that the constructor sets
 * queryType to 1998.
 */
package net.quarora.crm.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 所有客户的ListView
 */

public class AllCustomerListView extends SubCustomerListView {
    public AllCustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryType = 1998;
    }
}
