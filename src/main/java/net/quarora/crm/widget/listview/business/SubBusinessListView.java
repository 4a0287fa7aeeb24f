/*
 * Shows business records fetched online. The first page comes from the sub query with the current
 * filters and order, and later pages come from queryBc with the ids returned by loadRetainerIds.
 * After a result, the cached sub-business count is updated and a broadcast asks listeners to
 * refresh the business title.
 */
package net.quarora.crm.widget.listview.business;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.entity.business.BusinessOnlineResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.ui.adapter.BusinessListAdapter;
import net.quarora.crm.ui.adapter.BusinessSubListAdapter;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class SubBusinessListView extends AbstractOnlineBusinessListView {

    public SubBusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getServiceData() {
        return ServiceFactory.BusinessService.querySub(filters, new IFilterModel[]{filterOrder});
    }

    @Override
    public BusinessListAdapter getListAdapter() {
        return new BusinessSubListAdapter(context, listdata);
    }

    @Override
    public String loadMoreData() {
        String opporids = loadRetainerIds();
        return ServiceFactory.BusinessService.queryBc(opporids, filterOrder);
    }

    @Override
    public void refreshTitle(BusinessOnlineResponseEntity.ResponseParams reponses) {
        CrmObjectCache cache = CrmObjectCache.getInstance();
        if (queryEntity.response_params.opporids != null && queryEntity.response_params.opporids.length > 1) {
            // Reads the inherited queryEntity rather than the passed parameter. With more than one
            // pending id, the count is the number of pending ids plus 20, so 5 ids give 25;
            // otherwise it is the number of loaded records.
            cache.getCountdataResponse().oppor.mysuboppor = queryEntity.response_params.opporids.length + 20;
        } else cache.getCountdataResponse().oppor.mysuboppor = queryEntity.response_params.detail.length;
        getContext().sendBroadcast(new Intent("broadcast_refresh_title_business_status"));
    }

}
