/*
 * Shows received weekly reports grouped by week division id. Each row gives the week label, the
 * sender with an avatar and department from local contacts, checkboxes showing whether a plan and
 * a summary exist, and a copy marker. The header appears on the first row and wherever the
 * division id changes from the row above; elsewhere a spacer shows. A tap opens WeeklyInfoActivity
 * with the division id and the sender. The two label colours are read once in the constructor and
 * shared by every row, and the inner ViewHolder is kept in each inflated view's tag and rebound on
 * each getView call.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.ReceiveWeeklyDALEx;
import net.quarora.crm.ui.WeeklyInfoActivity;
import net.quarora.crm.widget.imageview.IconImageView;

public class ReceiveWeeklyListAdapter extends BaseAdapter {

    private List<ReceiveWeeklyDALEx> data;

    /**
     * Contact record for the last signed-in account, looked up once when the adapter is built.
     */
    ContactDALEx me;

    /**
     * Resolved once so binds reuse them: blue marks a plan or summary that exists and gray one
     * that does not.
     */
    int color_blue,color_gray;

    private Context context;

    public ReceiveWeeklyListAdapter(Context context, List<ReceiveWeeklyDALEx> data) {
        this.context = context;
        this.data = data;
        this.me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        this.color_blue = context.getResources().getColor(R.color.blue_crm3);
        this.color_gray = context.getResources().getColor(R.color.gray_font_3);
    }


    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public ReceiveWeeklyDALEx getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weekly_sub,
                    null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ReceiveWeeklyDALEx dalex = getItem(position);
        holder.setValue(convertView,dalex, holder, position);

        // Row 0 always shows the header. Later rows hide it and show the spacer when their
        // division id equals the previous row's. For ids A, A, B the rows get header, spacer,
        // header, and two null ids count as equal.
        if (position != 0) {
            String datePre = getItem(position - 1).getXwweekdiviedid();
            String dateNow = getItem(position).getXwweekdiviedid();
            // A null id on either row is compared safely.
            if (TextUtils.equals(datePre, dateNow)) {
                holder.tv_date.setVisibility(View.GONE);
                holder.marginview.setVisibility(View.VISIBLE);
            } else {
                holder.tv_date.setVisibility(View.VISIBLE);
                holder.marginview.setVisibility(View.GONE);
            }
        } else {
            holder.marginview.setVisibility(View.GONE);
            holder.tv_date.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches one row's views. init runs once per inflated row before setValue fills them.
     */
    class ViewHolder {
        View marginview;
        View layout_content;
        TextView tv_date, tv_sendname,  tv_depatrment,tv_cc;
        TextView tv_plan,tv_summary;
        CheckBox cb_plan,cb_summary;
        IconImageView iv_icon;
        ImageView iv_unread;

        public void init(View view) {
            marginview = view.findViewById(R.id.item_subweekly_marginview);
            tv_date = (TextView) view.findViewById(R.id.item_subweekly_date);
            iv_unread = (ImageView) view.findViewById(R.id.item_subweekly_unread);
            iv_icon = (IconImageView) view.findViewById(R.id.item_subweekly_icon);

            tv_sendname = (TextView) view.findViewById(R.id.item_subweekly_sender);
            tv_depatrment = (TextView) view.findViewById(R.id.item_subweekly_department);
            tv_cc = (TextView) view.findViewById(R.id.item_subweekly_cc);
            cb_plan =(CheckBox) view.findViewById(R.id.item_subweekly_cbplan);
            cb_summary =(CheckBox) view.findViewById(R.id.item_subweekly_cbsummary);
            layout_content =  view.findViewById(R.id.item_subweekly_contentlayout);
            tv_plan = (TextView) view.findViewById(R.id.item_subweekly_tvplan);
            tv_summary = (TextView) view.findViewById(R.id.item_subweekly_tvsummary);
        }

        public void setValue(View convertView, final ReceiveWeeklyDALEx dalex, ViewHolder holder, int position) {
            String weekOfYear = dalex.getWeekOfYear();
            // A null or empty label clears the text, so a reused row never shows an earlier week.
            if(!TextUtils.isEmpty(weekOfYear)){
                tv_date.setText(weekOfYear);
            }else {
                tv_date.setText("");
            }
            tv_sendname.setText(dalex.getXwsendername());
            // The sender number is concatenated into a string to match the username lookup.
            // Without a match the avatar gets an empty url and the department is hidden.
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(dalex.getXwsender() + "");
            if(contact!=null){
                iv_icon.setIcon(contact.getLogourl());
                tv_depatrment.setVisibility(View.VISIBLE);
                tv_depatrment.setText(contact.getDepartmentname());
            }else {
                iv_icon.setIcon("");
                // INVISIBLE keeps the department's space in the row, so the layout does not shift
                // between rows with and without a contact.
                tv_depatrment.setVisibility(View.INVISIBLE);
            }
            // A non-empty plan id checks the box and colours the label blue; a null or empty id
            // unchecks it and uses gray. The summary below follows the same rule with its own id.
            if(TextUtils.isEmpty(dalex.getXwweeklyplanid())){
                cb_plan.setChecked(false);
                tv_plan.setTextColor(color_gray);
            }else{
                cb_plan.setChecked(true);
                tv_plan.setTextColor(color_blue);
            }
            if(TextUtils.isEmpty(dalex.getXwweeklysumaryid())){
                cb_summary.setChecked(false);
                tv_summary.setTextColor(color_gray);
            }else{
                cb_summary.setChecked(true);
                tv_summary.setTextColor(color_blue);
            }
            // Only receive type 1 shows the copy marker, and any other value hides it.
            if (dalex.getXwreceivetype() == 1) {// 抄送
                tv_cc.setVisibility(View.VISIBLE);
            } else {
                tv_cc.setVisibility(View.GONE);
            }
            // Replaced on every bind, so the captured final dalex sends the division id and sender
            // of the row shown now.
            layout_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(context, WeeklyInfoActivity.class);
                    intent.putExtra("xwweekdiviedid", dalex.getXwweekdiviedid());
                    intent.putExtra("xwsender", dalex.getXwsender());
                    context.startActivity(intent);
                }
            });
            // The unread dot is hidden on every bind whatever the report holds.
            iv_unread.setVisibility(View.GONE);
        }
    }
}
