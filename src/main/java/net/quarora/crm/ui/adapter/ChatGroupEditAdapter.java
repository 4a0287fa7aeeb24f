/*
 * Grid adapter for a chat group's members. It reuses GridViewBaseAdapter for list handling, binds
 * each contact's name and photo into the member cell layout and also keeps the group it was built
 * for.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;

public class ChatGroupEditAdapter extends GridViewBaseAdapter {
	ChatGroupDALEx group;

	public ChatGroupEditAdapter(Context context, ChatGroupDALEx group,
			List<ContactDALEx> members, boolean zhuchiren, boolean hasRemove) {
		super(context, members, zhuchiren, hasRemove);
		this.group = group;
		super.setViewResource(R.layout.item_chatgroup_member_grid);
	}

	@Override
	public void initItemView(ViewHolder holder, View convertview) {
		super.initItemView(holder, convertview);
		holder.icon = (ImageView) convertview.findViewById(R.id.item_grid_icon);
		holder.name = (TextView) convertview.findViewById(R.id.item_grid_name);
		holder.reduce = (ImageView) convertview
				.findViewById(R.id.item_grid_reduce);
	}

	@Override
	public void setData(int position, View convertview, ViewHolder holder,
			ContactDALEx dalex) {
		super.setData(position, convertview, holder, dalex);
		// The placeholder goes in before the null check, so every cell, even one with no contact,
		// starts from the default icon; a null entry skips the name and photo.
		holder.icon.setImageResource(R.drawable.img_contact_default);
		if (dalex != null) {
			holder.name.setText(dalex.getUsername());
			CrmApplication.getImageLoader().DisplaySecurityThum(
					dalex.getLogourl(), holder.icon);
		}
	}

}
