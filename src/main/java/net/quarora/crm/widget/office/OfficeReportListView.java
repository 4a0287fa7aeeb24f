/*
 * Shows a non-scrolling list of two report shortcuts, daily and weekly; each row is an icon and a
 * label that opens its activity when tapped. The constructor builds the data list, attaches a new
 * adapter without keeping a field for it, and installs a click listener. The adapter and the
 * listener both read the data list by row position.
 */
package net.quarora.crm.widget.office;

import android.annotation.SuppressLint;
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
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.DailyActivity;
import net.quarora.crm.ui.WeeklyActivity;
import net.quarora.crm.widget.NoScrollListView;

@SuppressLint("NewApi")
public class OfficeReportListView extends NoScrollListView {

    List<Report> data;

    public OfficeReportListView(Context context, AttributeSet attrs){
        super(context, attrs);
        setOverScrollMode(NoScrollListView.OVER_SCROLL_NEVER);
        data = new ArrayList<Report>();
        // Daily sits at position 0 and weekly at position 1; the click handler relies on that
        // order to pick the activity.
        data.add(new Report(R.drawable.img_office_daily, "日报", DailyActivity.class));
        data.add(new Report(R.drawable.img_office_weekly, "周报", WeeklyActivity.class));
        setAdapter(new ReportListAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getContext(), data.get(position).intentClass);
                getContext().startActivity(i);
            }
        });
    }


    class ReportListAdapter extends BaseAdapter {
        public ReportListAdapter(){

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Report getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are all 0; rows are identified by position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a fresh row is inflated and given a ViewHolder in its tag; recycled rows reuse
            // the stored holder.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_myself_reportlist, null);
                holder = new ViewHolder();
                holder.init(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            Report report = getItem(position);
            holder.setValue(convertView, report);
            return convertView;
        }

        /**
         * Only the label and icon are bound; the row layout's other views keep whatever state the
         * layout gives them.
         */
        class ViewHolder{
            TextView tv_label;
            ImageView iv_icon;
            public void init(View view){
                tv_label = (TextView)view.findViewById(R.id.item_report_label);
                iv_icon = (ImageView)view.findViewById(R.id.item_report_icon);
            }

            public void setValue(View view, Report report){
                tv_label.setText(report.label);
                iv_icon.setImageResource(report.icon);
            }
        }
    }


    class Report{
        int icon;
        String label;
        /**
         * The bound restricts entries to subclasses of BasicSherlockActivity, checked at compile
         * time through the constructor's parameter type.
         */
        Class<? extends BasicSherlockActivity> intentClass;

        public Report(int icon, String label, Class<? extends BasicSherlockActivity> intentClass){
            this.icon = icon;
            this.label = label;
            this.intentClass = intentClass;
        }

    }

}
