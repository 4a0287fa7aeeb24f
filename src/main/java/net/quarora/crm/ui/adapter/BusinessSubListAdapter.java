/*
 * Business list adapter that only changes the row layout to item_business_list. setValue leaves
 * all binding to BusinessListAdapter and adds nothing.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;

public class BusinessSubListAdapter extends BusinessListAdapter {

	public BusinessSubListAdapter(Context context, List<BusinessDALEx> data) {
		super(context, data);
		setResource(R.layout.item_business_list);
	}

	@Override
	public void setValue(ViewHolder holder, View convertView, BusinessDALEx dalex, int position) {
		super.setValue(holder, convertView, dalex, position);

	}

}
