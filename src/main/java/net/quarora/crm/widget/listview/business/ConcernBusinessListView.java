/*
 * Local business list whose rows come from BusinessDALEx.queryConcernBusiness with the current
 * filters and sort order. Pull-to-refresh runs a BusinessTask of type 99 and does nothing extra
 * afterwards.
 */
package net.quarora.crm.widget.listview.business;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class ConcernBusinessListView extends AbstractBusinessListView {
	public ConcernBusinessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onServiceComplete() {

	}

	@Override
	public int getTaskType() {
		return 99;
	}

	@Override
	public List<BusinessDALEx> queryByFilter(List<IFilterModel> filters, IFilterModel order) {
		return BusinessDALEx.get().queryConcernBusiness(filters, order);
	}
}
