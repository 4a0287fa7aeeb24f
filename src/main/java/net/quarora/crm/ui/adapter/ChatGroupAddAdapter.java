/*
 * Shows candidate contacts in a grid when a chat group is created, with a name and a picture in
 * each cell. This class only finds the cell views and fills them. The item list and the
 * operatorPlus and operatorMin flags go straight to GridViewBaseAdapter.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;

/**
 * 创建群的时候，候选联系人列表
 *
 */
public class ChatGroupAddAdapter extends GridViewBaseAdapter {

	public ChatGroupAddAdapter(Context context, List<ContactDALEx> members, boolean operatorPlus, boolean operatorMin) {
		super(context, members, operatorPlus, operatorMin);
		super.setViewResource(R.layout.item_chatgroup_member_grid);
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
		holder.icon.setImageResource(R.drawable.img_contact_default);

		ImageLoader imageLoader = ImageLoader.getInstance();
		String url = dalex.getLogourl();
		// A url starting with headimg is loaded as given; an empty or other url is wrapped in the
		// THUM scheme. The default image set above stays until the load replaces it.
		if (!TextUtils.isEmpty(url) && url.startsWith("headimg")) {
			imageLoader.displayImage(url, holder.icon);
		} else {
			imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), holder.icon);
		}
	}
}
