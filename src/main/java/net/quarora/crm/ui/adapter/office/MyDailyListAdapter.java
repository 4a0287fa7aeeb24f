/*
 * Shows the user's daily reports in list order through DailyViewHolder rows, marking each new
 * week-of-year group with a time divider. The data list is kept as passed, so callers change it
 * and then refresh the adapter.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.ui.adapter.office.holder.DailyViewHolder;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class MyDailyListAdapter extends ScrollListViewAdapter {

    protected Context context;

    private List<DailyDALEx> data;

    public MyDailyListAdapter(Context context, List<DailyDALEx> data) {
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
        // The holder is built once per inflated view and kept in its tag, so later calls only
        // rebind data.
        if (convertView == null) {
            holder = new DailyViewHolder(context);
            convertView = holder.getContentView();
            convertView.setTag(holder);
        } else {
            holder = (DailyViewHolder) convertView.getTag();
        }
        final DailyDALEx dalex = getItem(position);
        holder.setValue(dalex);

        // Compares week-of-year with the previous row. Equal non-null values hide the divider;
        // anything else shows it. For weeks A, B, B the rows get divider, divider, none.
        if (position != 0) {
            String datePre = getItem(position - 1).getWeekOfYear();
            String dateNow = getItem(position).getWeekOfYear();
            if (null != datePre && null != dateNow && datePre.equals(dateNow)) {
                holder.setTimeDivide(false);
            } else {
                holder.setTimeDivide(true);
            }
        } else {
            // Row 0 has no predecessor, so it always shows the divider.
            holder.setTimeDivide(true);
        }
        return convertView;
    }
}
