/*
 * Grid adapter for a list of contacts that takes its list handling from GridViewBaseAdapter and
 * adds only the cell layout, the view lookups and the name-and-photo binding.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.data.dalex.ContactDALEx;

public class BusinessMembersEditAdapter extends GridViewBaseAdapter {
	public BusinessMembersEditAdapter(Context context, List<ContactDALEx> members, boolean zhuchiren, boolean hasRemove) {
		super(context, members, zhuchiren, hasRemove);
		// The cell layout is handed to the base class once, at construction.
		super.setViewResource(R.layout.item_chatgroup_member_grid);
	}

	@Override
	public void initItemView(ViewHolder holder, View convertview) {
		super.initItemView(holder,convertview);
		holder.icon = (ImageView) convertview.findViewById(R.id.item_grid_icon);
		holder.name = (TextView) convertview.findViewById(R.id.item_grid_name);
		holder.reduce = (ImageView) convertview.findViewById(R.id.item_grid_reduce);
	}

	@Override
	public void setData(int position, View convertview,ViewHolder holder,
			ContactDALEx dalex) {
		super.setData(position, convertview,holder, dalex);
		holder.name.setText(dalex.getUsername());
		// The default picture is set first so a reused cell does not show another contact's photo
		// before the loader sets this one.
		holder.icon.setImageResource(R.drawable.img_contact_default);
		CrmApplication.getImageLoader().DisplaySecurityThum(
				dalex.getLogourl(), holder.icon);
	}

}
