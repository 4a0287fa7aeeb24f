/*
 * Renders one weekly report row from a WeeklyDALEx and wires its buttons. The constructor inflates
 * item_weekly_my and init looks up the views; setValue then fills them and hands the CC, reviewer
 * and comment areas to three private helpers. It reassigns every view state and listener, so it
 * can be called again with another weekly. Whether the current account sent the weekly decides
 * which buttons show and whether a new comment goes out as a reply or as a review. A successful
 * comment is appended to the weekly's comment list, and the comment area is rebuilt in place.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.WeeklyAddSummaryActivity;
import net.quarora.crm.ui.WeeklyEditActivity;
import net.quarora.crm.ui.WeeklyEditSummaryActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.CommentCopyTextView;
import net.quarora.crm.widget.CopyTextView;
import net.quarora.crm.widget.imageview.IconImageView;

public class WeeklyViewHolder{
    TextView tv_sendtime,tv_date,tv_sendname,tv_type,tv_comment,tv_reviewers,tv_cc;
    CopyTextView tv_content;
    View btn_edit,btn_summary,view_iscc,line_comment,marginView;
    RelativeLayout layout_common;//公共布局文件
    View layout_reviewers,layout_cc;
    LinearLayout layout_comment;

    View btn_addcomment;
    ImageView img_comment;
    IconImageView iv_icon;
    Context context;
    ContactDALEx me;
    View rootView;
    Drawable circle_green,circle_orange;

    /**
     * Inflating with a null parent means the root's XML layout params are not applied until a
     * container adds the view.
     */
    public WeeklyViewHolder(Context context){
        this.context=context;
        me=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        circle_green=context.getResources().getDrawable(R.drawable.circle_green);
        circle_orange=context.getResources().getDrawable(R.drawable.circle_orange);
        // setCompoundDrawables only draws a drawable whose bounds are set, so the green circle
        // gets its intrinsic minimum size here, once for every bind.
        circle_green.setBounds(0, 0, circle_green.getMinimumWidth(), circle_green.getMinimumHeight());
        rootView= LayoutInflater.from(context).inflate(R.layout.item_weekly_my, null);
        init(rootView);
    }

    /**
     * Each id must exist in the inflated layout with the type it is cast to, or the cast throws
     * here.
     */
    public void init(View view){
        marginView=view.findViewById(R.id.item_myweekly_marginView);
        layout_common=(RelativeLayout)view.findViewById(R.id.item_myweekly_comlayout);
        tv_date=(TextView)view.findViewById(R.id.item_myweekly_date);
        tv_sendtime=(TextView)view.findViewById(R.id.item_myweekly_time);
        iv_icon=(IconImageView)view.findViewById(R.id.item_myweekly_icon);
        tv_sendname=(TextView)view.findViewById(R.id.item_myweekly_sender);
        tv_content=(CopyTextView)view.findViewById(R.id.item_myweekly_content);
        tv_type=(TextView)view.findViewById(R.id.item_myweekly_type);
        view_iscc=view.findViewById(R.id.item_myweekly_cclabel);
        tv_reviewers=(TextView)view.findViewById(R.id.item_myweekly_reviewers);
        tv_cc=(TextView)view.findViewById(R.id.item_myweekly_cc);
        layout_reviewers=view.findViewById(R.id.item_myweekly_reviewerslayout);
        layout_cc=view.findViewById(R.id.item_myweekly_cclayout);
        layout_comment=(LinearLayout)view.findViewById(R.id.item_myweekly_commentlayout);
        line_comment=view.findViewById(R.id.item_myweekly_commentunderline);
        btn_summary=view.findViewById(R.id.item_myweekly_summarybtn);
        btn_addcomment=view.findViewById(R.id.item_myweekly_addcommentbtn);
        btn_edit=view.findViewById(R.id.item_myweekly_editbtn);
        tv_comment=(TextView)view.findViewById(R.id.item_myweekly_addcommenttv);
        img_comment=(ImageView)view.findViewById(R.id.item_myweekly_addcommenimg);

    }
    public void setValue(final WeeklyDALEx dalex){
        marginView.setVisibility(View.VISIBLE);
        // Registering a listener makes the layout clickable, so taps on it are consumed here and
        // trigger nothing.
        layout_common.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        String strdate=dalex.getWeekOfYear();
        if(TextUtils.isEmpty(strdate)){
            // A missing week row leaves the date empty for an unknown division id.
            WeekOfYearDALEx todayWeek=WeekOfYearDALEx.get().queryById(dalex.getXwweekdiviedid());
            if(todayWeek!=null){
                String starttime=todayWeek.getXwstarttime();
                String endtime=todayWeek.getXwendtime();
                strdate=String.format("第%d周  %s 至 %s",todayWeek.getXwweek(),starttime,endtime);
            }
        }
        // The week text is written back onto the weekly, so a later bind of the same object skips
        // the lookup when it is non-empty. strdate can still be null here if the weekly had none
        // and no week row was found, hence the guard on the next line.
        dalex.setWeekOfYear(strdate);
        tv_date.setText(strdate==null?"":strdate);
        iv_icon.setImageResource(R.drawable.img_contact_default);
        tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm",dalex.getXwsendtime()));
        // A receive type of 1 shows the CC label; every other value hides it.
        if(dalex.getXwreceivetype()==1) view_iscc.setVisibility(View.VISIBLE);
        else view_iscc.setVisibility(View.GONE);
        // Type 0 and type 1 both use the green circle and green text with their own labels. Any
        // other type clears the icon and label and falls back to gray.
        if(dalex.getXwweektype()==0){
            tv_type.setText("周计划");
            tv_type.setCompoundDrawables(circle_green,null,null,null);
            tv_type.setTextColor(context.getResources().getColor(R.color.green_crm));
        }
        else if(dalex.getXwweektype()==1){
            tv_type.setText("周总结");
            tv_type.setTextColor(context.getResources().getColor(R.color.green_crm));
            tv_type.setCompoundDrawables(circle_green,null,null,null);
        }
        else {
            tv_type.setCompoundDrawables(null,null,null,null);
            tv_type.setText("");
            tv_type.setTextColor(context.getResources().getColor(R.color.gray_font_1));
        }
        tv_sendname.setText(dalex.getXwsendername());
        tv_content.setText(dalex.getXwdescript());
        if(TextUtils.isEmpty(dalex.getXwdescript())) tv_content.setVisibility(View.GONE);
        else tv_content.setVisibility(View.VISIBLE);
        // The numeric sender is turned into a string for the contact lookup. An unknown sender
        // gets an empty icon source instead of keeping the previous row's icon.
        ContactDALEx contactDALEx= ContactDALEx.get().queryByUsernumber(dalex.getXwsender()+"");
        if(contactDALEx!=null) iv_icon.setIcon(contactDALEx.getLogourl());
        else iv_icon.setIcon("");
        setCC(dalex);
        setReviewers(dalex);
        setCommentLayout(dalex);
        // Type 1 marks a summary; every other type is treated as a plan for the summary and edit
        // buttons.
        final boolean isSummary=dalex.getXwweektype()==1?true:false;
        // The summary button shows only for a plan that has no summary yet and was sent by the
        // current account. For example, type 0, hasSummary false and sender 1001 with last account
        // "1001" shows it; any one of these failing hides it.
        if(isSummary==false&&dalex.isHasSummary()==false && CrmAppContext.getInstance().getLastAccount().equals(dalex.getXwsender()+"")) btn_summary.setVisibility(View.VISIBLE);
        else btn_summary.setVisibility(View.GONE);
        // The listener is set whether or not the button is visible; it passes only the weekly id.
        btn_summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                i.setClass(context,WeeklyAddSummaryActivity.class);
                i.putExtra("weeklyid",dalex.getXwweeklyid());
                context.startActivity(i);
            }
        });
        // Summaries open the summary editor and plans open the plan editor. Both receive the
        // weekly id and the week division id.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                if(isSummary==false) i.setClass(context,WeeklyEditActivity.class);
                else i.setClass(context,WeeklyEditSummaryActivity.class);
                i.putExtra("weeklyid",dalex.getXwweeklyid());
                i.putExtra("weekdividedid",dalex.getXwweekdiviedid());
                context.startActivity(i);
            }
        });
        // The sender number is compared as a string with the last account, the same test used for
        // the summary button.
        final boolean isSenderMe=CrmAppContext.getInstance().getLastAccount().equals(dalex.getXwsender()+"");
        if(isSenderMe)  btn_edit.setVisibility(View.VISIBLE);
        else btn_edit.setVisibility(View.GONE);
            // The sender gets the reply label and comment icon, and others get the review label
            // and read icon. The same label is later passed to the comment dialog as its title
            // text.
            final String commentLabel=isSenderMe?"回复":"批阅";
        final int imageRes=isSenderMe?R.drawable.img_weekly_comment:R.drawable.img_weekly_read;
        tv_comment.setText(commentLabel);
        img_comment.setImageResource(imageRes);
        btn_addcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog view is created for each tap, so no state carries over between
                // comment attempts.
                CommentAddView commentAddView=new CommentAddView(context);
                commentAddView.show(dalex.getXwweeklyid(), commentLabel, new CommentAddView.OnSubmitAction() {
                    // onResult appends the comment built in onSubmit, so it relies on onSubmit
                    // having run first for this dialog.
                    OfficeCommentDALEx comment;
                    @Override
                    public String onSubmit(String content) {
                        // The current account must have a contact row whose user number parses as
                        // an integer, or building the comment throws.
                        ContactDALEx contact=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
                        comment=new OfficeCommentDALEx();
                        comment.setCommenttype(13);
                        // Each comment gets a fresh random id; the weekly id links it back to this
                        // weekly.
                        comment.setXwcommentid(UUID.randomUUID().toString());
                        comment.setXwdynamicid(dalex.getXwweeklyid());
                        comment.setXwcommenter(Integer.valueOf(contact.getUsernumber()));
                        comment.setXwcommentname(contact.getUsername());
                        comment.setXwcontent(content);
                        // The sender's comment goes through the comment call and anyone else's
                        // through the read-over call. The service's string result is returned to
                        // the dialog.
                        return isSenderMe?new OfficeService().weeklyComment(comment):new OfficeService().weeklyReadOver(comment);
                    }
                    @Override
                    public void onResult(boolean result, String reason) {
                        if(result){
                            // On success the comment is added to the in-memory list and the list
                            // is redrawn, so the row updates without reloading; getCommentarray
                            // makes the list when the weekly has none yet.
                            dalex.getCommentarray().add(comment);
                            setCommentLayout(dalex);
                        }
                        else ((BasicSherlockActivity)context).onToastErrorMsg(reason);
                    }
                });
            }
        });
    }

    /**
     * Clearing the container first keeps repeated calls, after a rebind or a new comment, from
     * duplicating rows. A null or empty list hides both the container and its underline. Otherwise
     * one copyable row is added per comment, in list order.
     */
    private void setCommentLayout(WeeklyDALEx dalex){
        layout_comment.removeAllViews();
        if(dalex.getCommentarray()==null||dalex.getCommentarray().size()==0){
            layout_comment.setVisibility(View.GONE);
            line_comment.setVisibility(View.GONE);
        }
        else{
            line_comment.setVisibility(View.VISIBLE);
            layout_comment.setVisibility(View.VISIBLE);
            for(OfficeCommentDALEx comment:dalex.getCommentarray()){
                CommentCopyTextView tv_comment=new CommentCopyTextView(context);
                tv_comment.setComment(comment.getXwcommentname(),comment.getXwcontent());
                layout_comment.addView(tv_comment);
            }
        }

    }
    /**
     * Comma-separated reviewer names are shown separated by two spaces: "Ann,Bob" becomes "Ann
     * Bob". A null or empty value hides the whole reviewer row.
     */
    private void setReviewers(WeeklyDALEx dalex){
        if(TextUtils.isEmpty(dalex.getReviewersname())) layout_reviewers.setVisibility(View.GONE);
        else{
            layout_reviewers.setVisibility(View.VISIBLE);
            String array[]=dalex.getReviewersname().split(",");
            tv_reviewers.setText(TextUtils.join("  ", array));
        }
    }
    /**
     * Works the same way as setReviewers, but for the CC names and the CC row.
     */
    private void setCC(WeeklyDALEx dalex){
        if(TextUtils.isEmpty(dalex.getCcsname()))  layout_cc.setVisibility(View.GONE);
        else{
            layout_cc.setVisibility(View.VISIBLE);
            String array[]=dalex.getCcsname().split(",");
            tv_cc.setText(TextUtils.join("  ", array));
        }
    }
    /**
     * The caller adds this root view to its container; it is the same view for the holder's whole
     * life.
     */
    public View getContentView(){
        return rootView;
    }
}
