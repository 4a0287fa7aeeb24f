/*
 * Binds a list of weekly reports to rows of a scrolling list, reusing each inflated row through a
 * holder kept in the row's tag. getView fills the row through the holder, then shows a week header
 * only when the row starts a new week-division group. Each row has three buttons. Add-comment
 * posts a message to the Handler from the constructor. Summary and edit start
 * WeeklyAddSummaryActivity or WeeklyEditActivity, passing the report id as the "weeklyid" extra.
 * The list is kept by reference, so every call reads the caller's current contents.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmApplication;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.WeeklyCommentDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.ui.WeeklyAddSummaryActivity;
import net.quarora.crm.ui.WeeklyEditActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.xwimageloader.cache.CrmImageLoader;
import net.quarora.crm.widget.CommentCopyTextView;
import net.quarora.crm.widget.CopyTextView;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class MyWeeklyListAdapter extends ScrollListViewAdapter {
    private Context context;
    private List<WeeklyDALEx> data;
    /**
     * Image loader shared by the whole app; it replaces the default avatar once a sender's contact
     * is found.
     */
    CrmImageLoader imageLoader;
    Handler handler;
    ContactDALEx me;

    /**
     * Value placed in Message.what when add-comment is tapped; the Handler's owner must check for
     * this same value.
     */
    public static final int UI_addComment = 0x1041;

    /**
     * Built once from color resources in the constructor and reused for the reviewer and copy-to
     * text of every row.
     */
    ForegroundColorSpan blackSpan, blueSpan, greenSpan;

    public MyWeeklyListAdapter(Context context, List<WeeklyDALEx> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.handler = handler;

        imageLoader = CrmApplication.getImageLoader();
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

        // Colors are read here, so the Context must be able to resolve resources when the adapter
        // is created.
        blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
        blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.font_blue));
        greenSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.font_green));
    }

    @Override
    public int getCount() {
        // Reads the live list size, so the caller's list controls what is shown.
        return data.size();
    }

    @Override
    public WeeklyDALEx getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position and so changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        ViewHolder holder = null;
        // A new row is inflated and its holder created and tagged only when no view is offered for
        // reuse; otherwise the stored holder is taken from the tag, so init runs once per row
        // view.
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.item_weekly_my, null);
            holder = new ViewHolder();
            holder.init(convertview);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        WeeklyDALEx dalex = getItem(position);
        // The row content is bound before the header visibility below is decided.
        holder.setValue(convertview, dalex, holder, position);

        if (position != 0) {
            // Grouping compares week-division ids, not week labels. A null id on either the
            // previous or the current row shows a header.
            String datePre = getItem(position - 1).getXwweekdiviedid();
            String dateNow = getItem(position).getXwweekdiviedid();

            // For example, ids "A", "A", "B" give header, margin, header; a null previous id fails
            // the first test, and a null current id makes equals return false.
            if (datePre != null && datePre.equals(dateNow)) {
                holder.layout_date.setVisibility(View.GONE);
                holder.marginView.setVisibility(View.VISIBLE);
            } else {
                holder.layout_date.setVisibility(View.VISIBLE);
                holder.marginView.setVisibility(View.GONE);
            }
            // Every row but the first shows the connecting line above it.
            holder.line_top.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the first row's line but keeps its space, and the first row always
            // starts a group.
            holder.line_top.setVisibility(View.INVISIBLE);
            holder.layout_date.setVisibility(View.VISIBLE);
            holder.marginView.setVisibility(View.GONE);
        }
        return convertview;
    }

    /**
     * Caches the child views found in init; getView and the adapter's helpers read and change them
     * directly.
     */
    class ViewHolder {

        LinearLayout layout_date;
        View line_second;
        TextView tv_date;
        LinearLayout layout_comment, btn_addcomment;
        LinearLayout btn_summary;

        TextView tv_sendtime;
        ImageView iv_icon;
        TextView tv_sendname;
        CopyTextView tv_content;
        TextView tv_type;

        TextView tv_reviewers;
        TextView tv_cc;

        View marginView; //填充空间的view
        View line_top;

        RelativeLayout layout_common;

        View btn_edit;

        /**
         * Must run once on a freshly inflated item_weekly_my row before setValue; each cast
         * assumes that view type in the layout.
         */
        public void init(View convertview) {
            marginView = convertview.findViewById(R.id.item_myweekly_marginView);
            layout_common = (RelativeLayout) convertview.findViewById(R.id.item_myweekly_comlayout);
            line_top = convertview.findViewById(R.id.item_myweekly_timetopline);
            line_second = convertview.findViewById(R.id.item_myweekly_timesecondline);
            layout_date = (LinearLayout) convertview.findViewById(R.id.item_myweekly_timelayout);
            tv_date = (TextView) convertview.findViewById(R.id.item_myweekly_date);
            tv_sendtime = (TextView) convertview.findViewById(R.id.item_myweekly_time);
            iv_icon = (ImageView) convertview.findViewById(R.id.item_myweekly_icon);
            tv_sendname = (TextView) convertview.findViewById(R.id.item_myweekly_sender);
            tv_content = (CopyTextView) convertview.findViewById(R.id.item_myweekly_content);
            tv_type = (TextView) convertview.findViewById(R.id.item_myweekly_type);
            tv_reviewers = (TextView) convertview.findViewById(R.id.item_myweekly_reviewers);
            tv_cc = (TextView) convertview.findViewById(R.id.item_myweekly_cc);
            layout_comment = (LinearLayout) convertview.findViewById(R.id.item_myweekly_commentlayout);
            btn_summary = (LinearLayout) convertview.findViewById(R.id.item_myweekly_summarybtn);
            btn_addcomment = (LinearLayout) convertview.findViewById(R.id.item_myweekly_addcommentbtn);
            btn_edit = convertview.findViewById(R.id.item_myweekly_edit);
        }

        /**
         * Rewrites every field and listener of a possibly recycled row from this report, so
         * nothing of the report previously shown there can remain.
         */
        public void setValue(View view, final WeeklyDALEx dalex, final ViewHolder holder, int position) {
            layout_common.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            String weekOfYear = dalex.getWeekOfYear();
            if (!TextUtils.isEmpty(weekOfYear)) {
                tv_date.setText(weekOfYear);
            } else {
                // An empty label is written out as well, so a recycled row does not keep its
                // previous text.
                tv_date.setText("");
            }
            // The default avatar comes first and is replaced only if the sender's contact exists.
            iv_icon.setImageResource(R.drawable.img_contact_default);
            tv_sendtime.setText(CommonUtil.parseOfficeSendtime(dalex.getXwsendtime()));
            // The type label comes from the WeeklyDALEx singleton's getTypeLabel for this report.
            tv_type.setText(WeeklyDALEx.get().getTypeLabel(dalex));
            tv_sendname.setText(dalex.getXwsendername());
            tv_content.setText(dalex.getXwdescript());
            // The description view is hidden when the text is null or empty.
            if (TextUtils.isEmpty(dalex.getXwdescript())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
            }

            // The contact is looked up by the sender number turned into a string, once for every
            // bind.
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(dalex.getXwsender() + "");
            if (contact != null) {
                imageLoader.DisplaySecurityThum(contact.getLogourl(), iv_icon);
            }

            setCC(holder, dalex);
            setReviewers(holder, dalex);
            setCommentLayout(holder, dalex);

            // type 1 and reports that already have a summary hide the summary button
            if (dalex.getXwweektype() == 1) {
                btn_summary.setVisibility(View.GONE);
            } else if (dalex.isHasSummary()) {
                btn_summary.setVisibility(View.GONE);
            } else {
                btn_summary.setVisibility(View.VISIBLE);
            }
            // Each listener is set again on every bind and captures this row's report, so a
            // recycled row acts on the report it now shows.
            btn_summary.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, WeeklyAddSummaryActivity.class);
                    // The target activity receives the report id under the "weeklyid" key; the
                    // edit button below uses the same key.
                    i.putExtra("weeklyid", dalex.getXwweeklyid());
                    context.startActivity(i);
                }
            });
            btn_addcomment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = UI_addComment;
                    msg.obj = dalex.getXwweeklyid();
                    handler.sendMessage(msg);
                }
            });
            btn_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(context, WeeklyEditActivity.class);
                    i.putExtra("weeklyid", dalex.getXwweeklyid());
                    context.startActivity(i);
                }
            });
        }

    }

    /**
     * Removes the previous comment views first, because recycled rows keep their children and new
     * comments would be added on top. It then adds one CommentCopyTextView for each comment, in
     * list order, and hides the container when the list is empty. getComments must not return
     * null.
     */
    private void setCommentLayout(ViewHolder holder, WeeklyDALEx dalex) {
        holder.layout_comment.removeAllViews();
        if (dalex.getComments().size() == 0) {
            holder.layout_comment.setVisibility(View.GONE);
        } else {
            holder.layout_comment.setVisibility(View.VISIBLE);
            CommentCopyTextView tv_comment = null;
            for (WeeklyCommentDALEx comment : dalex.getComments()) {
                tv_comment = new CommentCopyTextView(context);
                tv_comment.setComment(comment.getXwsendername(), comment.getXwcontent());
                holder.layout_comment.addView(tv_comment);
            }
        }
    }


    /**
     * Shows the reviewer label in black and the names in blue, or hides the line when no names are
     * set. For example, a 5-character name gives a 9-character text: black over 0–4, blue over
     * 4–9.
     */
    private void setReviewers(ViewHolder holder, WeeklyDALEx dalex) {
        if (TextUtils.isEmpty(dalex.getReviewersname())) {
            holder.tv_reviewers.setVisibility(View.GONE);
        } else {
            holder.tv_reviewers.setVisibility(View.VISIBLE);
            String label = "批阅人：";
            String text = label + dalex.getReviewersname();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(blackSpan, 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(blueSpan, label.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_reviewers.setText(style);
        }
    }

    /**
     * Same layout as the reviewer line, but with the copy-to label; the blue span starts at the
     * label length, 4.
     */
    private void setCC(ViewHolder holder, WeeklyDALEx dalex) {
        if (TextUtils.isEmpty(dalex.getCcsname())) {
            holder.tv_cc.setVisibility(View.GONE);
        } else {
            holder.tv_cc.setVisibility(View.VISIBLE);
            String label = "抄送人：";
            String text = label + dalex.getCcsname();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(blackSpan, 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(blueSpan, label.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_cc.setText(style);
        }
    }

}
