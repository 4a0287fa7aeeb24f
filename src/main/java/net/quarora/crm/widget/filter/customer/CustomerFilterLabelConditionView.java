/*
 * Rebuilds the customer filter bar. resetView discards the current filter models and item views,
 * creates ten customer filter models, and shows one FilterLabelItemView per model in the
 * container. Every item view shares the parent's eventBus and eventId, and items maps each filter
 * id to its view so a lookup by filter id reaches the right row. The Context must be a
 * BasicSherlockActivity, because the select-type models cast it in their constructors.
 */
package net.quarora.crm.widget.filter.customer;

import android.content.Context;

import net.quarora.crm.widget.filter.customer.model.CustomerFilterCityModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterCreatetimeModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterIndustryModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterLevelModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterManagerModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterNameModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterOnliveModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterScaleModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterStatusModel;
import net.quarora.crm.widget.filter.customer.model.CustomerFilterSuperiorNameModel;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.FilterLabelConditionView;
import net.quarora.crm.widget.filter.flb.FilterLabelItemView;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class CustomerFilterLabelConditionView extends FilterLabelConditionView {

    public CustomerFilterLabelConditionView(Context context) {
        super(context);
    }

    @Override
    public void resetView() {
        Context ctx = getContext();

        // The list is cleared first so repeated resets never stack duplicate models. The add order
        // below, not the creation order, sets the display order, so the superior name filter shows
        // third.
        filters.clear();
        AbstractFilterModel model_name = new CustomerFilterNameModel(ctx);
        AbstractFilterModel model_manager = new CustomerFilterManagerModel(ctx);
        AbstractFilterModel model_scale = new CustomerFilterScaleModel(ctx);
        AbstractFilterModel model_status = new CustomerFilterStatusModel(ctx);
        AbstractFilterModel model_level = new CustomerFilterLevelModel(ctx);
        AbstractFilterModel model_industry = new CustomerFilterIndustryModel(ctx);
        AbstractFilterModel model_city = new CustomerFilterCityModel(ctx);
        AbstractFilterModel model_onlive = new CustomerFilterOnliveModel(ctx);
        AbstractFilterModel model_createtime = new CustomerFilterCreatetimeModel(ctx);
        AbstractFilterModel model_superior_name = new CustomerFilterSuperiorNameModel(ctx);

        filters.add(model_name);
        filters.add(model_manager);
        filters.add(model_superior_name);
        filters.add(model_scale);
        filters.add(model_status);
        filters.add(model_level);
        filters.add(model_industry);
        filters.add(model_city);
        filters.add(model_onlive);
        filters.add(model_createtime);

        // Views and the id map are cleared together so items never points at a view that is no
        // longer in the container. All ten filter ids differ, so no put overwrites another.
        container.removeAllViews();
        items.clear();
        for (IFilterModel model : filters) {
            FilterLabelItemView item = new FilterLabelItemView(getContext(), eventBus, eventId);
            item.setModel(model);
            items.put(model.getFilterId(), item);
            container.addView(item);
        }
    }
}
