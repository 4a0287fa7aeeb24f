/*
 * Online business list that fetches its first page with
 * ServiceFactory.BusinessService.queryAbandon and each later page with getShareChanceByIds. Both
 * requests use the filters and sort order held by AbstractOnlineBusinessListView. Rows are shown
 * through BusinessAbandonListAdapter. After each successful first load with rows, the commoppor
 * count in the shared CrmObjectCache is updated and a title refresh broadcast is sent.
 */
package net.quarora.crm.widget.listview.business;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.entity.business.BusinessOnlineResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.ui.adapter.BusinessAbandonListAdapter;
import net.quarora.crm.ui.adapter.BusinessListAdapter;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class AbandonBusinessListView extends AbstractOnlineBusinessListView {

    public AbandonBusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getServiceData() {
        return ServiceFactory.BusinessService.queryAbandon(filters, new IFilterModel[]{filterOrder});
    }

    @Override
    public BusinessListAdapter getListAdapter() {
        return new BusinessAbandonListAdapter(context, listdata);
    }

    @Override
    public String loadMoreData() {
        String opporids = loadRetainerIds();
        return ServiceFactory.BusinessService.getShareChanceByIds(opporids, filterOrder);
    }

    @Override
    public void refreshTitle(BusinessOnlineResponseEntity.ResponseParams reponses) {
        CrmObjectCache objectCache = CrmObjectCache.getInstance();
        // With more than one pending id, the count is the pending ids plus 20, so 35 pending ids
        // give 55. With one pending id or none, the count is the number of rows in detail.
        if (queryEntity.response_params.opporids != null && queryEntity.response_params.opporids.length > 1) {
            objectCache.getCountdataResponse().oppor.commoppor = queryEntity.response_params.opporids.length + 20;
        } else {
            objectCache.getCountdataResponse().oppor.commoppor = queryEntity.response_params.detail.length;
        }
        getContext().sendBroadcast(new Intent("broadcast_refresh_title_business_status"));
    }
}
