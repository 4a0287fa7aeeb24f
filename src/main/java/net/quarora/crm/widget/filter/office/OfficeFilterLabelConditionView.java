/*
 * Builds the daily and weekly report filter panel from two filters, sender name and sending
 * period, in that order. resetView replaces the inherited filter list, the rows in the container
 * and the id-to-row map in one pass, so the three stay in step after each reset.
 */
package net.quarora.crm.widget.filter.office;

import android.content.Context;

import net.quarora.crm.widget.filter.flb.FilterLabelConditionView;
import net.quarora.crm.widget.filter.flb.FilterLabelItemView;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.office.model.OfficeFilterNameModel;
import net.quarora.crm.widget.filter.office.model.OfficeFilterPeriodstimeModel;

/**
 * Filter panel of the "all" daily and weekly lists: sender name and sending period.
 */
public class OfficeFilterLabelConditionView extends FilterLabelConditionView {

    public OfficeFilterLabelConditionView(Context context) {
        super(context);
    }

    @Override
    public void resetView() {
        Context context = getContext();

        filters.clear();
        filters.add(new OfficeFilterNameModel(context));
        filters.add(new OfficeFilterPeriodstimeModel(context));

        // Rows and the row map are emptied before rebuilding, so repeated resets do not stack
        // duplicate rows or keep rows for dropped models.
        container.removeAllViews();
        items.clear();
        for (IFilterModel model : filters) {
            // Each row sends on the panel's bus under the panel's event id, so row changes are
            // reported as coming from the panel.
            FilterLabelItemView item = new FilterLabelItemView(context, eventBus, eventId);
            item.setModel(model);
            items.put(model.getFilterId(), item);
            container.addView(item);
        }
    }
}
