/*
 * Renders one daily report as a list row: the constructor inflates the row layout and looks up its
 * views once, and setValue fills them from a DailyDALEx each time the row is bound. setValue works
 * out and caches a week heading, shows the sender, content, CC and reviewer names, rebuilds the
 * comment list, and wires the add-comment and edit buttons according to whether the current
 * account sent the report. A successful comment submission appends to the report's comment list
 * and re-runs setCommentLayout, so the row updates without being bound again. setTimeDivide must
 * be called after setValue, because setValue resets the margin view to visible.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.DailyEditActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.CommentCopyTextView;
import net.quarora.crm.widget.CopyTextView;
import net.quarora.crm.widget.imageview.IconImageView;

public class DailyViewHolder {
    protected Context context;
    protected TextView tv_date, tv_sendtime, tv_sendname, tv_cc, tv_reviewers;
    protected CopyTextView tv_content;
    protected LinearLayout layout_comment, btn_addcomment;
    protected TextView tv_addcomment, tv_topdate;
    protected View layout_reviewers, layout_cc, line_comment, layout_top, marginView, view_iscc;
    protected IconImageView iv_icon;
    protected RelativeLayout layout_common;
    private View btn_edit;
    private View rootView;
    private ImageView img_comment;

    ContactDALEx me = null;

    /**
     * Each holder owns its own inflated row; because the parent passed to inflate is null, the
     * root's layout_* attributes in the XML are not turned into layout params here.
     */
    public DailyViewHolder(Context context) {
        this.context = context;
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        rootView = LayoutInflater.from(context).inflate(R.layout.item_daily_my, null);
        init(rootView);
    }

    /**
     * Caches every child view once so setValue does no lookups; each id must exist in
     * item_daily_my, otherwise findViewById gives null and the first setValue that touches that
     * field fails.
     */
    public void init(View view) {
        marginView = view.findViewById(R.id.item_mydaily_marginView);
        layout_common = (RelativeLayout) view.findViewById(R.id.item_mydaily_comlayout);
        tv_date = (TextView) view.findViewById(R.id.item_mydaily_date);
        line_comment = view.findViewById(R.id.item_mydaily_commentunderline);
        tv_sendtime = (TextView) view.findViewById(R.id.item_mydaily_time);
        iv_icon = (IconImageView) view.findViewById(R.id.item_mydaily_icon);
        tv_sendname = (TextView) view.findViewById(R.id.item_mydaily_sender);
        tv_content = (CopyTextView) view.findViewById(R.id.item_mydaily_content);
        tv_reviewers = (TextView) view.findViewById(R.id.item_mydaily_reviewers);
        tv_cc = (TextView) view.findViewById(R.id.item_mydaily_cc);
        layout_reviewers = view.findViewById(R.id.item_mydaily_reviewerslayout);
        layout_cc = view.findViewById(R.id.item_mydaily_cclayout);
        layout_comment = (LinearLayout) view.findViewById(R.id.item_mydaily_commentlayout);
        line_comment = view.findViewById(R.id.item_mydaily_commentunderline);
        btn_addcomment = (LinearLayout) view.findViewById(R.id.item_mydaily_addcommentbtn);
        tv_addcomment = (TextView) view.findViewById(R.id.item_mydaily_addcommenttv);
        btn_edit = view.findViewById(R.id.item_mydaily_editbtn);
        layout_top = view.findViewById(R.id.item_mydaily_toplayout);
        tv_topdate = (TextView) view.findViewById(R.id.item_mydaily_topdate);
        view_iscc = view.findViewById(R.id.item_mydaily_cclabel);
        img_comment = (ImageView) view.findViewById(R.id.item_mydaily_addcommentimg);
    }

    /**
     * All listeners are replaced on each call, so they always capture the report currently bound
     * to this holder.
     */
    public void setValue(final DailyDALEx dalex) {
        marginView.setVisibility(View.VISIBLE);
        // The empty listener makes the layout clickable, so taps on it are consumed here instead
        // of reaching the parent row.
        layout_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The week heading is computed only when the report has none yet; the result is written
        // back to the report below, so later binds of the same object skip the WeekOfYear query.
        String weekOfYear = dalex.getWeekOfYear();
        if (TextUtils.isEmpty(weekOfYear)) {
            WeekOfYearDALEx todayWeek = WeekOfYearDALEx.get().queryInWeek(dalex.getXwdate());
            if (todayWeek != null) {
                String starttime = todayWeek.getXwstarttime();
                String endtime = todayWeek.getXwendtime();
                // For week 12 this yields 第12周 followed by the start string, 至 and the end string.
                weekOfYear = String.format("第%d周  %s 至 %s", todayWeek.getXwweek(), starttime, endtime);
            }
            // Covers a date that matches no week record, so an empty string rather than null is
            // cached and shown.
            if (TextUtils.isEmpty(weekOfYear))
                weekOfYear = "";
        }
        dalex.setWeekOfYear(weekOfYear);

        tv_date.setText(weekOfYear);
        iv_icon.setImageResource(R.drawable.img_contact_default);
        tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", dalex.getXwsendtime()));
        // Only a receive type of 1 shows the CC label; any other value hides it.
        view_iscc.setVisibility(dalex.getXwreceivetype() == 1 ? View.VISIBLE : View.GONE);
        tv_sendname.setText(dalex.getXwsendername());
        tv_content.setText(dalex.getXwcontent());
        // Empty or null content hides the view, so the row leaves no blank gap.
        if (TextUtils.isEmpty(dalex.getXwcontent())) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
        }
        tv_topdate.setText(CommonUtil.parseOfficeDate(dalex.getXwdate(), "yyyy-MM-dd"));

        // The sender number is turned into a string for the contact lookup; with no match an empty
        // URL is passed, after the default image was already set above.
        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(dalex.getXwsender() + "");
        if (contact != null) {
            iv_icon.setIcon(contact.getLogourl());
        } else {
            iv_icon.setIcon("");
        }
        //主要对于接受了抄送的处理
        setCC(dalex);
        setReviewers(dalex);
        setCommentLayout(dalex);

        final String commentLabel;
        // Compares the logged-in account with the sender as strings, e.g. account "1001" and
        // sender 1001 give true. This one flag chooses the button label and image, which service
        // call a submission makes, and whether the edit button shows.
        final boolean isSenderMe = CrmAppContext.getInstance().getLastAccount().equals(dalex.getXwsender() + "");
        int imgResource;
        if (isSenderMe) {
            commentLabel = "回复";
            imgResource = R.drawable.img_weekly_comment;
        } else {
            commentLabel = "批阅";
            imgResource = R.drawable.img_weekly_read;
        }
        img_comment.setImageResource(imgResource);

        tv_addcomment.setText(commentLabel);
        btn_addcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment dialog keyed by the report id, passing the same label the
                // button shows.
                new CommentAddView(context).show(dalex.getXwdailyid(), commentLabel, new CommentAddView.OnSubmitAction() {

                    // Set in onSubmit and read in onResult, so onResult relies on onSubmit having
                    // run first for this dialog.
                    OfficeCommentDALEx comment;

                    @Override
                    public String onSubmit(String content) {
                        // Precondition: the current account must have a contact record whose user
                        // number is numeric; otherwise contact is null or Integer.valueOf throws
                        // NumberFormatException.
                        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
                        comment = new OfficeCommentDALEx();
                        // Every comment made from this row gets the fixed type 15.
                        comment.setCommenttype(15);
                        comment.setXwcommentid(UUID.randomUUID().toString());
                        comment.setXwdynamicid(dalex.getXwdailyid());
                        comment.setXwcommenter(Integer.valueOf(contact.getUsernumber()));
                        comment.setXwcommentname(contact.getUsername());
                        comment.setXwcontent(content);
                        // The sender's own comment goes through dailyComment, anyone else's
                        // through dailyReadOver; the returned string is handed back to
                        // CommentAddView.
                        return isSenderMe ? new OfficeService().dailyComment(comment) : new OfficeService().dailyReadOver(comment);
                    }

                    @Override
                    public void onResult(boolean result, String reason) {
                        // On failure the context is cast to BasicSherlockActivity to show the
                        // reason, so the holder must be built with such an activity as its
                        // context.
                        if (result) {
                            // Appends locally instead of reloading the report; setCommentLayout
                            // removes the old views first, so earlier comments are not shown
                            // twice.
                            dalex.getCommentarray().add(comment);
                            setCommentLayout(dalex);
                        } else {
                            ((BasicSherlockActivity) context).onToastErrorMsg(reason);
                        }
                    }
                });
            }
        });

        // Only the sender can edit the report.
        btn_edit.setVisibility(isSenderMe ? View.VISIBLE : View.GONE);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DailyEditActivity.class);
                // The edit screen receives only the report id, under the key dailyid.
                intent.putExtra("dailyid", dalex.getXwdailyid());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the comment area from scratch, adding one CommentCopyTextView per comment in list
     * order; an empty list hides both the list and its underline. The comment array must not be
     * null.
     */
    private void setCommentLayout(DailyDALEx dalex) {
        layout_comment.removeAllViews();
        if (dalex.getCommentarray().size() == 0) {
            line_comment.setVisibility(View.GONE);
            layout_comment.setVisibility(View.GONE);
        } else {
            line_comment.setVisibility(View.VISIBLE);
            layout_comment.setVisibility(View.VISIBLE);
            for (OfficeCommentDALEx comment : dalex.getCommentarray()) {
                CommentCopyTextView tv_comment = new CommentCopyTextView(context);
                tv_comment.setComment(comment.getXwcommentname(), comment.getXwcontent());
                layout_comment.addView(tv_comment);
            }
        }
    }

    /**
     * Reviewer names arrive as one comma-separated string, e.g. "A,B" is shown as "A  B" with two
     * spaces; an empty or null string hides the whole reviewer row.
     */
    private void setReviewers(DailyDALEx dalex) {
        if (TextUtils.isEmpty(dalex.getReviewersname())) {
            layout_reviewers.setVisibility(View.GONE);
        } else {
            layout_reviewers.setVisibility(View.VISIBLE);
            String[] array = dalex.getReviewersname().split(",");
            tv_reviewers.setText(TextUtils.join("  ", array));
        }
    }

    /**
     * Applies the same rule as setReviewers to the CC names.
     */
    private void setCC(DailyDALEx dalex) {
        if (TextUtils.isEmpty(dalex.getCcsname())) {
            layout_cc.setVisibility(View.GONE);
        } else {
            layout_cc.setVisibility(View.VISIBLE);
            String[] array = dalex.getCcsname().split(",");
            tv_cc.setText(TextUtils.join("  ", array));
        }
    }

    /**
     * true shows the week heading and hides the spacer, false does the reverse; the choice is lost
     * if setValue runs afterwards, since setValue forces the spacer visible.
     */
    public void setTimeDivide(boolean show) {
        if (show) {
            tv_date.setVisibility(View.VISIBLE);
            marginView.setVisibility(View.GONE);
        } else {
            tv_date.setVisibility(View.GONE);
            marginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the row root built in the constructor, the same view on every call.
     */
    public View getContentView() {
        return rootView;
    }
}
