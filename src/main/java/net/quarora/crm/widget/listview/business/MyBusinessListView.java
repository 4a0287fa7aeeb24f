/*
 * Supplies queryMyBusiness results, filtered and ordered by the given filter models, as the data
 * for the abstract business list view, and reports task type 98 to it.
 */
package net.quarora.crm.widget.listview.business;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class MyBusinessListView extends AbstractBusinessListView {

    public MyBusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public List<BusinessDALEx> queryByFilter(List<IFilterModel> fl, IFilterModel order) {
        return BusinessDALEx.get().queryMyBusiness(fl, order);
    }

    @Override
    public int getTaskType() {
        return 98;
    }

    /**
     * Left empty, so nothing extra happens when the service call finishes.
     */
    @Override
    public void onServiceComplete() {

    }
}
