/*
 * Binds a list of daily reports to rows of a scrolling list, reusing each inflated row through a
 * holder kept in the row's tag. getView takes the report at a position, lets the holder fill the
 * sender, times, content, avatar, copy-to line, reviewer line and comments, and then decides
 * whether the row opens a new week group by comparing its week label with the one on the row
 * above. The list, Handler and Context from the constructor are kept by reference, so every
 * getCount and getItem call reads the caller's current list. The add-comment button does no work
 * itself: it posts a message carrying the report id to the Handler.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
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
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.WeeklyCommentDALEx;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.xwimageloader.cache.CrmImageLoader;
import net.quarora.crm.widget.CommentCopyTextView;
import net.quarora.crm.widget.CopyTextView;
import net.quarora.crm.widget.ScrollListViewAdapter;

public class MyDailyListAdapter extends ScrollListViewAdapter {

    private Context context;
    private List<DailyDALEx> data;
    /**
     * Image loader shared by the whole app, fetched once and used for every row's avatar.
     */
    CrmImageLoader imageLoader;
    Handler handler;
    ContactDALEx me;

    /**
     * Value placed in Message.what when add-comment is tapped; the Handler's owner must test for
     * this same value.
     */
    public static final int UI_addComment = 0x1041;

    /**
     * Created once in the constructor and reused for every row's reviewer and copy-to text, so no
     * span objects are allocated per row.
     */
    ForegroundColorSpan blackSpan, blueSpan, greenSpan;

    public MyDailyListAdapter(Context context, List<DailyDALEx> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.handler = handler;

        imageLoader = CrmApplication.getImageLoader();
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

        // Colors are read from the Context's resources here, so the Context must already have its
        // resources when the adapter is built.
        blackSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.black));
        blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.font_blue));
        greenSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.font_green));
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
        // The id is just the position, so it is not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        ViewHolder holder = null;
        // A new row is inflated and its holder built and stored only when no recycled view is
        // given; a recycled view brings its holder, so the child-view lookups in init run once per
        // row view.
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.item_daily_my, null);
            holder = new ViewHolder();
            holder.init(convertview);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        DailyDALEx dalex = getItem(position);
        // Content is filled before the header decision below, which only changes visibility.
        holder.setValue(convertview, dalex, holder, position);

        // A row shows the week header when its label differs from the previous row's; for example,
        // labels "W10", "W10", "W11" give header, margin, header. When the header is hidden,
        // marginView takes its place.
        if (position != 0) {
            String datePre = getItem(position - 1).getWeekOfYear();
            String dateNow = getItem(position).getWeekOfYear();
            // If either label is null the two rows cannot be compared, so the header is shown.
            if (datePre != null && dateNow != null) {
                if (!datePre.equals(dateNow)) {
                    holder.layout_date.setVisibility(View.VISIBLE);
                    holder.marginView.setVisibility(View.GONE);
                } else {
                    holder.layout_date.setVisibility(View.GONE);
                    holder.marginView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.layout_date.setVisibility(View.VISIBLE);
                holder.marginView.setVisibility(View.GONE);
            }
            // Every row but the first shows the connecting line above it; the first uses
            // INVISIBLE, which hides the line but keeps its space.
            holder.line_top.setVisibility(View.VISIBLE);
        } else {
            // The first row always starts a group, so its header is always shown.
            holder.line_top.setVisibility(View.INVISIBLE);
            holder.layout_date.setVisibility(View.VISIBLE);
            holder.marginView.setVisibility(View.GONE);
        }
        return convertview;
    }

    /**
     * Holds the child views found once in init; getView and the adapter's helper methods read and
     * change them directly.
     */
    class ViewHolder {

        LinearLayout layout_date;
        View line_second;
        TextView tv_date;
        LinearLayout layout_comment, btn_addcomment;

        TextView tv_sendtime;
        ImageView iv_icon;
        TextView tv_sendname;
        CopyTextView tv_content;
        TextView tv_dailydate;

        TextView tv_reviewers;
        TextView tv_cc;

        View marginView;
        View line_top;

        RelativeLayout layout_common;

        /**
         * Must run once on a freshly inflated item_daily_my row before setValue; each cast assumes
         * that view type in the layout.
         */
        public void init(View convertview) {
            marginView = convertview.findViewById(R.id.item_mydaily_marginView);
            layout_common = (RelativeLayout) convertview.findViewById(R.id.item_mydaily_comlayout);
            line_top = convertview.findViewById(R.id.item_mydaily_timetopline);
            line_second = convertview.findViewById(R.id.item_mydaily_timesecondline);
            layout_date = (LinearLayout) convertview.findViewById(R.id.item_mydaily_timelayout);
            tv_date = (TextView) convertview.findViewById(R.id.item_mydaily_date);
            tv_sendtime = (TextView) convertview.findViewById(R.id.item_mydaily_time);
            iv_icon = (ImageView) convertview.findViewById(R.id.item_mydaily_icon);
            tv_sendname = (TextView) convertview.findViewById(R.id.item_mydaily_sender);
            tv_content = (CopyTextView) convertview.findViewById(R.id.item_mydaily_content);
            tv_dailydate = (TextView) convertview.findViewById(R.id.item_mydaily_dailydate);
            tv_reviewers = (TextView) convertview.findViewById(R.id.item_mydaily_reviewers);
            tv_cc = (TextView) convertview.findViewById(R.id.item_mydaily_cc);
            layout_comment = (LinearLayout) convertview.findViewById(R.id.item_mydaily_commentlayout);
            btn_addcomment = (LinearLayout) convertview.findViewById(R.id.item_mydaily_addcommentbtn);
        }

        /**
         * Resets every field of a possibly recycled row, so no value from the report shown there
         * before can remain.
         */
        public void setValue(View view, final DailyDALEx dalex, final ViewHolder holder, int position) {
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
                // previous week text.
                tv_date.setText("");
            }
            // The default avatar is set first and replaced only when a contact is found, so a row
            // never keeps the previous sender's picture.
            iv_icon.setImageResource(R.drawable.img_contact_default);
            tv_sendtime.setText(CommonUtil.parseOfficeSendtime(dalex.getXwsendtime()));

            tv_sendname.setText(dalex.getXwsendername());
            tv_content.setText(dalex.getXwcontent());
            if (TextUtils.isEmpty(dalex.getXwcontent())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
            }
            // The report date is shown in the yyyy-MM-dd pattern passed to parseOfficeDate.
            tv_dailydate.setText(CommonUtil.parseOfficeDate(dalex.getXwdate(), "yyyy-MM-dd"));

            // The sender's contact is looked up by the sender number as a string, once for every
            // bind.
            ContactDALEx contact = ContactDALEx.get().queryByUsernumber(dalex.getXwsender() + "");
            if (contact != null) {
                imageLoader.DisplaySecurityThum(contact.getLogourl(), iv_icon);
            }

            setCC(holder, dalex);
            setReviewers(holder, dalex);
            setCommentLayout(holder, dalex);

            // The listener is replaced on every bind and captures this row's report, so a recycled
            // row posts the id of the report it now shows.
            btn_addcomment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = UI_addComment;
                    msg.obj = dalex.getXwdailyid();
                    handler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * Clears the comment container first, because a recycled row still holds the previous report's
     * comment views and new ones would be added on top of them. It then adds one
     * CommentCopyTextView for each comment, in list order; with no comments the container is
     * hidden. getComments must not return null.
     */
    private void setCommentLayout(ViewHolder holder, DailyDALEx dalex) {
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
     * Shows the label in black and the names in blue, or hides the line when there are no names.
     * For example, a 3-character name gives a 7-character text: black over 0–4, blue over 4–7.
     */
    private void setReviewers(ViewHolder holder, DailyDALEx dalex) {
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
     * Same layout as the reviewer line, with the copy-to label; the span range starts at the label
     * length, 4.
     */
    private void setCC(ViewHolder holder, DailyDALEx dalex) {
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
