/*
 * Shows a fixed, non-scrolling list of office shortcuts; each row is an icon and a label that
 * opens an activity when tapped. The constructor builds the data list once, including the
 * knowledge-base entry only conditionally, then attaches the adapter and the click listener. The
 * adapter and the listener index the same list, so a row's position picks its entry for both
 * display and navigation.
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
import net.quarora.crm.ui.NoticeListActivity;
import net.quarora.crm.ui.RepositoryActivity;
import net.quarora.crm.ui.WorkflowListActivity;
import net.quarora.crm.widget.NoScrollListView;

@SuppressLint("NewApi")
public class OfficeAffairListView extends NoScrollListView {

    ReportListAdapter adapter;

    List<Affair> data;

    public OfficeAffairListView(Context context, AttributeSet attrs){
        super(context, attrs);
        setOverScrollMode(NoScrollListView.OVER_SCROLL_NEVER);
        data = new ArrayList<Affair>();
        data.add(new Affair(R.drawable.img_office_workflow, "审批", WorkflowListActivity.class));
        // The knowledge-base entry appears only when the disable lookup for GroupChat finds no
        // record. When a record exists, the list has two rows instead of three and the notice
        // entry moves from position 2 to position 1.
        if (DisablefuncDALEx.get().queryById(DisablefuncDALEx.GroupChat) == null) {
            data.add(new Affair(R.drawable.img_office_repository, "知识库", RepositoryActivity.class));
        }
        data.add(new Affair(R.drawable.img_office_notice, "公告通知", NoticeListActivity.class));
        adapter = new ReportListAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order of the add calls above decides which activity each position starts.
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
            // Every row reports id 0; the click handler relies on position, so ids play no part in
            // navigation.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries the ViewHolder stored in its tag, so the findViewById
            // lookups run only when a row is first inflated.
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
                // Both branches are needed because rows are recycled; without the GONE branch a
                // reused row could keep the badge from an earlier item.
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
