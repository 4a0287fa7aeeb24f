package net.quarora.crm.widget.filter.office;

import android.content.Context;

import net.quarora.crm.R;
import net.quarora.crm.widget.filter.flb.FilterLabelButton;

/**
 * The "筛选" button that the daily and weekly screens put on the right of their navigation bar;
 * it opens the office filter panel.
 */
public class OfficeNavigationFilterLabelButton extends FilterLabelButton {

    public OfficeNavigationFilterLabelButton(Context context) {
        super(context);
        setText("筛选");
        // Blue and gray variants of the filter icon, in the order setImage takes them.
        setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter);
    }
}
