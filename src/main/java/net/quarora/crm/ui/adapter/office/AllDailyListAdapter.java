/*
 * Lists daily reports in the order given, with one DailyViewHolder per recycled row. It shows a
 * time divider at the start of each run of entries that share the same week-of-year value. The
 * list is stored as passed, not copied.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.ui.adapter.office.holder.DailyViewHolder;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class AllDailyListAdapter extends ScrollListViewAdapter {

    protected Context context;

    private List<DailyDALEx> data;

    public AllDailyListAdapter(Context context, List<DailyDALEx> data) {
        this.context = context;
        this.data = data;
    }


    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public DailyDALEx getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyViewHolder holder = null;
        // A new row creates its holder and stores it as the view's tag; recycled rows read it
        // back, so the tag must be a DailyViewHolder.
        if (convertView == null) {
            holder = new DailyViewHolder(context);
            convertView = holder.getContentView();
            convertView.setTag(holder);
        } else {
            holder = (DailyViewHolder) convertView.getTag();
        }
        final DailyDALEx dalex = getItem(position);
        holder.setValue(dalex);

        // A divider appears when this row's week differs from the one above or either value is
        // null. For weeks X, X, Y the rows get divider, none, divider.
        if (position != 0) {
            String datePre = getItem(position - 1).getWeekOfYear();
            String dateNow = getItem(position).getWeekOfYear();
            if (null != datePre && null != dateNow && datePre.equals(dateNow)) {
                holder.setTimeDivide(false);
            } else {
                holder.setTimeDivide(true);
            }
        } else {
            // The first row always starts a group, so it always shows the divider.
            holder.setTimeDivide(true);
        }
        return convertView;
    }
}
