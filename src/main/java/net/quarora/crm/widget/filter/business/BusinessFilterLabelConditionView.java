/*
 * Fills the business filter panel with a fixed list of twelve filter models and one item view per
 * model. resetView rebuilds three inherited structures together: filters, the container's child
 * views and the items map. That keeps them in step, and the add order below becomes the display
 * order. Every item shares this view's eventBus and eventId, so all items report through the same
 * channel.
 */
package net.quarora.crm.widget.filter.business;

import android.content.Context;

import net.quarora.crm.widget.filter.business.model.BusinessFilterBiznameModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterCustnameModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterManagerModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterOnliveModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterPlandateModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterPlanmoneyModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterProductModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterPurchasemodeModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterReportStatusModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterSourceModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterStageModel;
import net.quarora.crm.widget.filter.business.model.BusinessFilterValiditperiodModel;
import net.quarora.crm.widget.filter.flb.FilterLabelConditionView;
import net.quarora.crm.widget.filter.flb.FilterLabelItemView;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class BusinessFilterLabelConditionView extends FilterLabelConditionView {

    public BusinessFilterLabelConditionView(Context context) {
        super(context);
    }

    @Override
    public void resetView() {
        Context context = getContext();

        // Clearing first stops repeated resets from piling up models. The context must be a
        // BasicSherlockActivity, because several of these models cast it in their constructors and
        // register a result listener on each construction.
        filters.clear();
        filters.add(new BusinessFilterManagerModel(context));
        filters.add(new BusinessFilterCustnameModel(context));
        filters.add(new BusinessFilterBiznameModel(context));
        filters.add(new BusinessFilterStageModel(context));
        filters.add(new BusinessFilterPlanmoneyModel(context));
        filters.add(new BusinessFilterPlandateModel(context));
        filters.add(new BusinessFilterSourceModel(context));
        filters.add(new BusinessFilterPurchasemodeModel(context));
        filters.add(new BusinessFilterProductModel(context));
        filters.add(new BusinessFilterValiditperiodModel(context));
        filters.add(new BusinessFilterReportStatusModel(context));
        filters.add(new BusinessFilterOnliveModel(context));

        // Old views and map entries are removed before the rebuild, so no item outlives its model.
        container.removeAllViews();
        items.clear();
        for (IFilterModel model : filters) {
            FilterLabelItemView item = new FilterLabelItemView(getContext(), eventBus, eventId);
            item.setModel(model);

            container.addView(item);
            // Keyed by filter id; if two models shared an id, the map would keep only the later
            // item while both views stay in the container.
            items.put(model.getFilterId(), item);
        }
    }

}
