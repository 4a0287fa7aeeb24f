package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.ui.adapter.office.holder.DailyViewHolder;

/**
 * The one daily of the daily detail screen, in the shared daily row; as in DailyInfoActivity's
 * list, no row shows the week divider.
 */
public class DailyDetailAdapter extends MyDailyListAdapter {

    public DailyDetailAdapter(Context context, List<DailyDALEx> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyViewHolder holder = null;
        if (convertView == null) {
            // The holder builds its own row view. The tag keeps the holder so recycled rows reuse
            // it.
            holder = new DailyViewHolder(context);
            convertView = holder.getContentView();
            convertView.setTag(holder);
        } else {
            holder = (DailyViewHolder) convertView.getTag();
        }
        DailyDALEx dalex = getItem(position);
        holder.setValue(dalex);
        // Set after setValue on every bind, so no row, new or recycled, shows the divider,
        // whatever setValue left.
        holder.setTimeDivide(false);
        return convertView;
    }
}
