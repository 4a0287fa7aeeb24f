/*
 * Serves a caller-owned list of weekly plans and summaries to a list view. getCount and getItem
 * read that list directly, and getView reuses one WeeklyViewHolder per row view, stored as the
 * view's tag, filling it again with the item at each position.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.ui.adapter.office.holder.WeeklyViewHolder;
import net.quarora.crm.widget.ScrollListViewAdapter;

/**
 * The user's own weekly plans and summaries; each row is built and filled by WeeklyViewHolder,
 * which shows the row's week itself.
 */
public class MyWeeklyListAdapter extends ScrollListViewAdapter {

    protected Context context;

    private List<WeeklyDALEx> data;

    public MyWeeklyListAdapter(Context context, List<WeeklyDALEx> data) {
        this.context = context;
        // The list is held by reference, not copied; getCount and getItem read it on every call.
        this.data = data;
    }


    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public WeeklyDALEx getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with an item when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeeklyViewHolder holder = null;
        // A recycled view comes back carrying the WeeklyViewHolder tagged here, which is reused
        // instead of building the row again.
        if (convertView == null) {
            holder = new WeeklyViewHolder(context);
            convertView = holder.getContentView();
            convertView.setTag(holder);
        } else {
            holder = (WeeklyViewHolder) convertView.getTag();
        }
        final WeeklyDALEx dalex = getItem(position);
        holder.setValue(dalex);
        return convertView;
    }
}
