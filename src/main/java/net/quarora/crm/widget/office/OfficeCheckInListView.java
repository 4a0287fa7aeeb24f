/*
 * Shows a non-scrolling list holding a single check-in shortcut whose row, when tapped, opens the
 * check-in activity. The constructor builds the one-entry data list, then attaches the adapter and
 * the click listener, which both look entries up by row position in that list.
 */
package net.quarora.crm.widget.office;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.ui.MySelfCheckInActivity;
import net.quarora.crm.widget.NoScrollListView;

@SuppressLint("NewApi")
public class OfficeCheckInListView extends NoScrollListView {
    ReportListAdapter adapter;

    List<Affair> data;

    public OfficeCheckInListView(Context context, AttributeSet attrs){
        super(context, attrs);
        setOverScrollMode(NoScrollListView.OVER_SCROLL_NEVER);
        data = new ArrayList<Affair>();
        // As built here the list holds one row, so the adapter and the click handler see position
        // 0.
        data.add(new Affair(R.drawable.img_office_checkin, "打卡", MySelfCheckInActivity.class));
        adapter = new ReportListAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click handler reads the same list as the adapter, so each position opens the
                // activity of the entry displayed there.
                Intent i = new Intent(getContext(), data.get(position).intentClass);
                getContext().startActivity(i);
            }
        });
    }


    class ReportListAdapter extends BaseAdapter{
        public ReportListAdapter() {
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Affair getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The returned id is always 0; navigation depends on position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ViewHolder is created once per inflated row and kept in the view's tag, so
            // rebinding a recycled row skips findViewById.
            if(convertView == null)
            {
                // Inflating with a null parent means the row layout's own root layout parameters
                // are not applied.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_myself_reportlist, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Affair report = getItem(position);
            holder.setValue(convertView, report);
            return convertView;
        }

        class ViewHolder{
            TextView tv_label;
            ImageView iv_icon;
            ImageView iv_unRead;
            ImageView iv_nav;
            public void init(View view){
                tv_label = (TextView)view.findViewById(R.id.item_report_label);
                iv_icon = (ImageView)view.findViewById(R.id.item_report_icon);
                iv_unRead = (ImageView)view.findViewById(R.id.item_report_unread);
                iv_nav = (ImageView)view.findViewById(R.id.item_report_nav);
            }

            public void setValue(View view, Affair affair){
                tv_label.setText(affair.label);
                iv_icon.setImageResource(affair.icon);
                // Setting visibility in both branches keeps a recycled row from showing a badge
                // left over from an earlier bind.
                if(affair.hasUnRead)
                    iv_unRead.setVisibility(View.VISIBLE);
                else
                    iv_unRead.setVisibility(View.GONE);
            }
        }
    }


    class Affair {
        int icon;
        String label;
        Class<? extends Activity> intentClass;
        /**
         * Defaults to false, and no constructor argument sets it.
         */
        boolean hasUnRead = false;

        public Affair(int icon, String label, Class intentClass) {
            this.icon = icon;
            this.label = label;
            this.intentClass = intentClass;
        }

    }

}
