/*
 * Shows received daily reports. Each row has the sender's name, an avatar and department taken
 * from local contacts, a copy marker, the send time, an unread dot, and a date header only when
 * the row's date differs from the row above. A tap on the content area opens DailyInfoActivity
 * with the sender and the daily id. The inner ViewHolder is created once per inflated row, stored
 * in the view's tag, and rebound on each getView call. Every view it touches is set in both
 * branches, so recycled rows carry nothing over.
 */
package net.quarora.crm.ui.adapter.office;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.ReceiveDailyDALEx;
import net.quarora.crm.ui.DailyInfoActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.imageview.IconImageView;

public class ReceiveDailyListAdapter extends BaseAdapter {

    private List<ReceiveDailyDALEx> data;

    ContactDALEx me;

    private Context context;

    public ReceiveDailyListAdapter(Context context, List<ReceiveDailyDALEx> data) {
        this.context = context;
        this.data = data;
        // Contact record for the last signed-in account, looked up once when the adapter is built.
        this.me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
    }


    @Override
    public int getCount() {
        return data.size();
    }


    @Override
    public ReceiveDailyDALEx getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_daily_sub,
                    null);
            holder = new ViewHolder();
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ReceiveDailyDALEx dalex = getItem(position);
        // Binding runs first and the date-grouping logic below then overrides the header and
        // spacer visibility that the binding does not set.
        holder.setValue(convertView,dalex, holder, position);

        // The header shows when this row's date differs from the previous row's or either date is
        // null, and the spacer shows otherwise. For dates D, D, E the rows get header, spacer,
        // header.
        if (position != 0) {
            String datePre = getItem(position - 1).getXwdate();
            String dateNow = getItem(position).getXwdate();
            if (null != datePre && null != dateNow && datePre.equals(dateNow)) {
                holder.tv_date.setVisibility(View.GONE);
                holder.marginview.setVisibility(View.VISIBLE);
            } else {
                holder.tv_date.setVisibility(View.VISIBLE);
                holder.marginview.setVisibility(View.GONE);
            }
        } else {
            // The first row always starts a group, so it shows the header without the spacer.
            holder.marginview.setVisibility(View.GONE);
            holder.tv_date.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches one row's views. init must run once on the inflated view before any setValue call.
     */
    class ViewHolder {
        View line_itemTop,marginview;
        TextView tv_date, tv_sendname, tv_sendtime,tv_department,tv_cc;
        IconImageView iv_icon;
        ImageView iv_unread;
        RelativeLayout layout_content;

        public void init(View view) {
            line_itemTop = view.findViewById(R.id.item_subdaily_topline);
            marginview = view.findViewById(R.id.item_subdaily_marginview);
            tv_date = (TextView) view.findViewById(R.id.item_subdaily_date);
            tv_sendtime = (TextView) view.findViewById(R.id.item_subdaily_sendtime);
            iv_icon = (IconImageView) view.findViewById(R.id.item_subdaily_icon);
            iv_unread = (ImageView) view.findViewById(R.id.item_subdaily_unread);

            tv_sendname = (TextView) view.findViewById(R.id.item_subdaily_sender);
            tv_department = (TextView) view.findViewById(R.id.item_subdaily_department);
            tv_cc = (TextView) view.findViewById(R.id.item_subdaily_cc);

            layout_content = (RelativeLayout) view.findViewById(R.id.item_subdaily_contentlayout);
        }

        public void setValue(View convertView,final ReceiveDailyDALEx dalex, ViewHolder holder, int position) {
            // The header text is formatted on every bind even when getView hides the header
            // afterwards.
            tv_date.setText(CommonUtil.dateToFormat("yyyy-MM-dd", dalex.getXwdate()));
            // The default image is set first. setIcon then gets the contact's logo url, or an
            // empty string when no contact matches.
            iv_icon.setImageResource(R.drawable.img_contact_default);
            tv_sendname.setText(dalex.getXwsendername());
            // The numeric sender is turned into a string by concatenation to match the username
            // lookup, which runs on every bind.
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(dalex.getXwsender() + "");
            if(contact!=null){
                iv_icon.setIcon(contact.getLogourl());
                tv_department.setVisibility(View.VISIBLE);
                tv_department.setText(contact.getDepartmentname());
            }else {
                iv_icon.setIcon("");
                // INVISIBLE rather than GONE keeps the department's space, so row layout stays the
                // same with or without a contact.
                tv_department.setVisibility(View.INVISIBLE);
                tv_department.setText("");
            }
            // Only receive type 1 shows the marker; every other value hides it.
            if (dalex.getXwreceivetype() == 1) {// 抄送
                tv_cc.setVisibility(View.VISIBLE);
            } else {
                tv_cc.setVisibility(View.GONE);
            }
            tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime()));
            // The dot follows the report's unread state and is set on every bind.
            iv_unread.setVisibility(dalex.hasUnread() ? View.VISIBLE : View.GONE);
            // Replaced on each bind; the captured final dalex makes a tap open the report the row
            // currently shows.
            layout_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent();
                    i.setClass(context, DailyInfoActivity.class);
                    i.putExtra("xwsender", dalex.getXwsender());
                    i.putExtra("dailyid", dalex.getXwdailyid());
                    context.startActivity(i);
                }
            });
        }
    }
}
