/*
 * Shows the members of a business opportunity in a grid and lets the user open, add or remove
 * them. The constructor registers this adapter as its own grid click listener, so taps on a cell,
 * the add control and a reduce control all arrive at the methods below. Adding sends the current
 * members' usernumbers to a multiple-choice screen, and removing edits the member list shared with
 * the base adapter.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.BusinessAddActivity;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.ContactMutipleChoiceActivity;
import net.quarora.crm.ui.UserDetailActivity;

/**
 * 创建商机/跟进商机的时候，显示商机的成员
 * 能够对这些成员进行操作
 *
 */
public class BusinessMembersAddAdapter extends GridViewBaseAdapter implements GridViewBaseAdapter.OnGridItemClickListener {
	public BusinessMembersAddAdapter(Context context, List<ContactDALEx> members, boolean operatorPlus,
			boolean operatorMin) {
		super(context, members, operatorPlus, operatorMin);
		super.setViewResource(R.layout.item_chatgroup_member_grid);
		super.setOnGridItemClickListener(this);
	}

	@Override
	public void initItemView(ViewHolder holder, View convertView) {
		super.initItemView(holder, convertView);
		holder.icon = (ImageView) convertView.findViewById(R.id.item_grid_icon);
		holder.name = (TextView) convertView.findViewById(R.id.item_grid_name);
		holder.reduce = (ImageView) convertView.findViewById(R.id.item_grid_reduce);
	}

	@Override
	public void setData(int position, View convertView, ViewHolder holder, ContactDALEx dalex) {
		super.setData(position, convertView, holder, dalex);
		holder.name.setText(dalex.getUsername());
		// The default picture is set first and stays in place until the loader replaces it.
		holder.icon.setImageResource(R.drawable.img_contact_default);

		// A logo url starting with headimg goes to the loader unchanged; any other value,
		// including an empty one, is wrapped with the THUM scheme first. For example,
		// "headimg/7.png" loads as given, while "" takes the wrapped branch.
		if (!TextUtils.isEmpty(dalex.getLogourl()) && dalex.getLogourl().startsWith("headimg")) {
			ImageLoader.getInstance().displayImage(dalex.getLogourl(), holder.icon);
		} else {
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.THUM.wrap(dalex.getLogourl()), holder.icon);
		}
	}

	@Override
	public void onItemClick(int position) {
		ContactDALEx contact = (ContactDALEx) getItem(position);
		Intent i = new Intent();
		// The signed-in account from CrmAppContext opens its own user detail screen, and every
		// other member opens contact detail. Both screens get the usernumber under the extra "id".
		if (contact != null && contact.getUsernumber().equals(CrmAppContext.getInstance().getLastAccount())) {
			i.setClass(context, UserDetailActivity.class);
		} else {
			i.setClass(context, ContactDetailActivity.class);
		}
		i.putExtra("id", contact.getUsernumber());
		context.startActivity(i);
	}

	@Override
	public void onAddClick() {
		Intent i = new Intent();
		i.setClass(context, ContactMutipleChoiceActivity.class);
		try {
			// The usernumber of every member now in the grid is passed on under selectedMembers.
			List<String> selected = new ArrayList<String>();
			for (ContactDALEx contact : data) {
				selected.add(contact.getUsernumber());
			}
			// The cast to BusinessAddActivity sends the result with request code 101 back to that
			// activity. Under any other host context the cast throws, the catch only prints the
			// trace, and no screen opens.
			i.putStringArrayListExtra("selectedMembers", (ArrayList<String>) selected);
			((BusinessAddActivity) context).startActivityForResult(i, 101);
			((BusinessAddActivity) context).overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReduceClick(int position, ContactDALEx dalex) {
		// The item is removed by position and the grid is redrawn; the dalex argument is not read.
		data.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void onAddResult(List<ContactDALEx> newMembers) {
	}
}
