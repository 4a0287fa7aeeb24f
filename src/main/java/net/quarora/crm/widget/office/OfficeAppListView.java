/*
 * Shows a fixed, non-scrolling list of app shortcuts; each row is an icon and a label that opens
 * an activity when tapped. The constructor fills the data list once, including the online-training
 * entry only conditionally, then attaches the adapter and the click listener. Both of them index
 * that list by row position.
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
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.ui.CrmWebLinXiCloudActivity;
import net.quarora.crm.ui.ProductActivity;
import net.quarora.crm.widget.NoScrollListView;

@SuppressLint("NewApi")
public class OfficeAppListView extends NoScrollListView {

    ReportListAdapter adapter;

    List<Affair> data;

    public OfficeAppListView(Context context, AttributeSet attrs){
        super(context, attrs);
        setOverScrollMode(NoScrollListView.OVER_SCROLL_NEVER);
        data = new ArrayList<Affair>();
        // This entry depends on a record being present. When the lookup for UseOnlineTrainingPage
        // returns a record, the list has two rows and the app entry sits at position 1; otherwise
        // the app entry is the only row, at position 0.
        if (DisablefuncDALEx.get().queryById(DisablefuncDALEx.UseOnlineTrainingPage) != null) {
            data.add(new Affair(R.drawable.img_office_training, "在线培训", CrmWebLinXiCloudActivity.class));
        }
        data.add(new Affair(R.drawable.img_office_app, "应用", ProductActivity.class));
        adapter = new ReportListAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into data because getItem reads the same list; reordering
                // the add calls changes which activity each row opens.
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
            // All rows share id 0, which does not affect clicks here since they are resolved by
            // position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // First use inflates the row and stores its ViewHolder in the tag; later binds of a
            // recycled row reuse it and skip the view lookups.
            if(convertView == null)
            {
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
                // The badge visibility is set on every bind, so a recycled row does not keep a
                // stale state. hasUnRead starts false, which leaves the badge hidden by default.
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
        boolean hasUnRead = false;

        public Affair(int icon, String label, Class intentClass) {
            this.icon = icon;
            this.label = label;
            this.intentClass = intentClass;
        }

    }

}
