/*
 * Shows one comment on a weekly report as a list row, together with a summary of the report it
 * belongs to. The constructor inflates the row and binds its fields through ButterKnife. setValue
 * fills the commenter's time, name, text and icon, then looks up the report by the comment's
 * dynamic id and passes it to setRemarkView. setRemarkView shows the report's week number, sender,
 * description and plan-or-summary label, and wires two taps that open WeeklyDetailActivity: the
 * add-comment button with automatic commenting on, and the report summary with it off.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.ui.WeeklyDetailActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CopyTextView;
import net.quarora.crm.widget.imageview.IconImageView;

public class WeeklyCommentViewHolder {
    Context context;
    ContactDALEx me;
    View rootView;

    @Bind(R.id.item_weeklycomment_icon)
    IconImageView iv_icon;
    @Bind(R.id.item_weeklycomment_addcommenttv)
    TextView tv_addcomment;
    @Bind(R.id.item_weeklycomment_addcommentbtn)
    View btn_addcomment;
    @Bind(R.id.item_weeklycomment_sender)
    TextView tv_sender;
    @Bind(R.id.item_weeklycomment_time)
    TextView tv_time;
    @Bind(R.id.item_weeklycomment_content)
    CopyTextView tv_content;
    @Bind(R.id.item_weeklycomment_remarktime)
    TextView tv_remarktime;
    @Bind(R.id.item_weeklycomment_remarkcontent)
    TextView tv_remarkcontent;
    @Bind(R.id.item_weeklycomment_remark)
    View layout_remark;
    @Bind(R.id.item_weeklycomment_remarkname)
    TextView tv_remarkname;
    @Bind(R.id.item_weeklycomment_remarklabel)
    TextView tv_remarklabel;
    @Bind(R.id.item_weeklycomment_comlayout)
    View layout_comlayout;
    @Bind(R.id.item_weeklycomment_addcommenimg)
    ImageView img_comment;

    public WeeklyCommentViewHolder(Context context) {
        this.context = context;
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        rootView = LayoutInflater.from(context).inflate(R.layout.item_weekly_comment, null);
        ButterKnife.bind(this, rootView);
    }

    /**
     * A null comment blanks the three text fields and returns before the report lookup, so the
     * icon keeps only the default image.
     */
    public void setValue(OfficeCommentDALEx comment) {
        // The empty listener makes this layout clickable, so taps on it are consumed here instead
        // of reaching the parent row.
        layout_comlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iv_icon.setImageResource(R.drawable.img_contact_default);
        if (comment == null) {
            tv_content.setText("");
            tv_time.setText("");
            tv_sender.setText("");
            return;
        }
        tv_time.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", comment.getXwcommenttime()));
        tv_sender.setText(comment.getXwcommentname());
        tv_content.setText(comment.getXwcontent());
        // The commenter number is turned into a string for the contact lookup; with no match an
        // empty URL is passed.
        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(comment.getXwcommenter() + "");
        if (contact != null) {
            iv_icon.setIcon(contact.getLogourl());
        } else {
            iv_icon.setIcon("");
        }

        // The dynamic id is used as a weekly report id; when no report matches, setRemarkView
        // hides the action area.
        WeeklyDALEx weekly = WeeklyDALEx.get().queryById(comment.getXwdynamicid());
        setRemarkView(weekly);
    }

    /**
     * A null report hides layout_comlayout, and the remark tap then does nothing.
     */
    public void setRemarkView(final WeeklyDALEx weekly) {
        if (weekly != null) {
            layout_comlayout.setVisibility(View.VISIBLE);
            WeekOfYearDALEx weekOfYear = WeekOfYearDALEx.get().queryById(weekly.getXwweekdiviedid());
            if (weekOfYear!=null){
                // Only the week number is shown, e.g. 第3周 for week 3; an unknown week division id
                // leaves the label empty.
                tv_remarktime.setText("第"+weekOfYear.getXwweek()+"周");
            }else {
                tv_remarktime.setText("");
            }
            tv_remarkname.setText(weekly.getXwsendername());
            tv_remarkcontent.setText(weekly.getXwdescript());
            // Week type 0 gets the weekly-plan label; any other value gets the weekly-summary
            // label.
            tv_remarklabel.setText(weekly.getXwweektype() == 0 ? "周计划" : "周总结");

            final String commentLabel;
            // True when the current account sent the report; the sender sees the reply label and
            // image, and everyone else sees the review label and image.
            boolean isComment = weekly != null && CrmAppContext.getInstance().getLastAccount().equals(weekly.getXwsender()+"");
            int imgResource;
            if (isComment) {
                commentLabel = "回复";
                imgResource = R.drawable.img_weekly_comment;
            } else {
                commentLabel = "批阅";
                imgResource = R.drawable.img_weekly_read;
            }
            tv_addcomment.setText(commentLabel);
            img_comment.setImageResource(imgResource);

            btn_addcomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (weekly != null) {
                        Intent intent = new Intent(context, WeeklyDetailActivity.class);
                        intent.putExtra("Tag_id", weekly.getXwweeklyid());
                        // The only difference from the remark tap below is Tag_autoComment being
                        // true here.
                        intent.putExtra("Tag_autoComment", true);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            layout_comlayout.setVisibility(View.GONE);
        }
        // Set outside the null check, so the listener is replaced on every call and never keeps a
        // previous report; with a null report the tap is ignored.
        layout_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekly != null) {
                    Intent intent = new Intent(context, WeeklyDetailActivity.class);
                    intent.putExtra("Tag_id", weekly.getXwweeklyid());
                    intent.putExtra("Tag_autoComment", false);
                    context.startActivity(intent);
                }
            }
        });
    }

    public View getContentView() {
        return rootView;
    }
}
