/*
 * Shows contacts in a grid built on GridViewBaseAdapter, using the item_chatgroup_member_grid
 * layout. Each cell gets a name label and an avatar on top of the base binding.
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

public class WeeklyAddMembersAdapter extends GridViewBaseAdapter {

    ImageLoader imageLoader;

    public WeeklyAddMembersAdapter(Context context, List<ContactDALEx> data, boolean operatorPlus, boolean operatorMin) {
        super(context, data, operatorPlus, operatorMin);

        // Replaces the base layout after the super constructor runs; initItemView below looks up
        // ids that this layout provides.
        super.setViewResource(R.layout.item_chatgroup_member_grid);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void initItemView(ViewHolder holder, View view) {
        // The base lookup runs first; the name label is added here because only this layout has
        // it.
        super.initItemView(holder, view);
        holder.icon = (ImageView) view.findViewById(R.id.item_grid_icon);
        holder.name = (TextView) view.findViewById(R.id.item_grid_name);
        holder.reduce = (ImageView) view.findViewById(R.id.item_grid_reduce);
    }

    /**
     * 给增减布局赋值
     *
     * @param holder
     */
    @Override
    public void setData(final int position, View view, ViewHolder holder, final ContactDALEx dalex) {
        // Base binding runs first, so the name and avatar set below overwrite its icon.
        super.setData(position, view, holder, dalex);
        holder.name.setText(dalex.getUsername());
        // The default avatar shows until the loader finishes or if loading fails.
        holder.icon.setImageResource(R.drawable.img_contact_default);
        imageLoader = ImageLoader.getInstance();
        String url = dalex.getLogourl();
        // Logo URLs beginning with "headimg" are passed to the loader unchanged; any other value,
        // empty included, is wrapped with the THUM scheme.
        if (!TextUtils.isEmpty(url) && url.startsWith("headimg")) {
            imageLoader.displayImage(url, holder.icon);
        }else {
            imageLoader.displayImage(ImageDownloader.Scheme.THUM.wrap(url), holder.icon);
        }
    }
}
