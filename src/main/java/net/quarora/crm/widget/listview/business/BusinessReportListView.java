package net.quarora.crm.widget.listview.business;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.widget.filter.flb.IFilterModel;

/**
 * The registered ("已报备") businesses of the current user, from the local store; they are a part
 * of the user's own businesses, so a pull refreshes those.
 */
public class BusinessReportListView extends AbstractBusinessListView {

    public BusinessReportListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public List<BusinessDALEx> queryByFilter(List<IFilterModel> fl, IFilterModel order) {
        // The rows come from the local store, narrowed by the filters in fl and sorted by order.
        return BusinessDALEx.get().queryReportBusiness(fl, order);
    }

    @Override
    public int getTaskType() {
        // The refresh task is the one for the user's own businesses, since the registered ones are
        // a part of them.
        return BusinessTask.Task_MyBusinessChance;
    }

    @Override
    public void onServiceComplete() {

    }
}
