/*
 * Builds one row showing a comment on a daily report, with a quoted block for the report it
 * answers. The constructor inflates item_daily_comment and binds its widgets. setValue fills in
 * the commenter's icon, name, time and text, then looks the report up and passes it to
 * setRemarkView. setRemarkView shows or hides the quoted block, chooses the action label and sends
 * taps to DailyDetailActivity. getContentView returns the inflated row for the caller to place.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.ui.DailyDetailActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CopyTextView;
import net.quarora.crm.widget.imageview.IconImageView;

/**
 * 日报回复消息布局
 */
public class DailyCommentViewHolder {

    View rootView;

    Context context;

    ContactDALEx me;

    @Bind(R.id.item_dailycomment_icon)
    IconImageView iv_icon;
    @Bind(R.id.item_dailycomment_addcommentbtn)
    View btn_addcomment;
    @Bind(R.id.item_dailycomment_sender)
    TextView tv_sender;
    @Bind(R.id.item_dailycomment_time)
    TextView tv_time;
    @Bind(R.id.item_dailycomment_content)
    CopyTextView tv_content;

    //下面是回复消息外围布局
    @Bind(R.id.item_dailycomment_remarktime)
    TextView tv_remarktime;
    @Bind(R.id.item_dailycomment_remarkcontent)
    TextView tv_remarkcontent;
    @Bind(R.id.item_dailycomment_remark)
    View layout_remark;
    @Bind(R.id.item_dailycomment_remarkname)
    TextView tv_remarkname;
    @Bind(R.id.item_dailycomment_comlayout)
    View layout_comlayout;
    @Bind(R.id.item_dailycomment_addcommenttv)
    TextView tv_addcomment;
    @Bind(R.id.item_dailycomment_addcommenimg)
    ImageView img_comment;

    public DailyCommentViewHolder(Context ctx){
        context = ctx;
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

        // The row is inflated without a parent, so its root layout parameters are settled only by
        // the container the caller later adds it to.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.item_daily_comment, null);
        // Binding must follow inflation; until it runs every @Bind field is null and setValue
        // would fail.
        ButterKnife.bind(this, rootView);
    }

    /**
     * 设置日报消息视图所需数据
     * @param comment
     * comment:评论实例
     */
    public void setValue(OfficeCommentDALEx comment){
        layout_comlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // A default image is shown first, then replaced through setIcon with the commenter's logo
        // or an empty value.
        iv_icon.setImageResource(R.drawable.img_contact_default);

        // A missing comment time leaves the label blank instead of passing an empty string to the
        // date formatter.
        if(TextUtils.isEmpty(comment.getXwcommenttime())){
            tv_time.setText("");
        }else{
            tv_time.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", comment.getXwcommenttime()));
        }
        tv_sender.setText(comment.getXwcommentname());
        tv_content.setText(comment.getXwcontent());

        // Concatenating with "" turns the commenter id into the username string the contact lookup
        // takes; the lookup can return null, which is handled below.
        ContactDALEx contact = ContactDALEx.get().queryByUsernumber(comment.getXwcommenter()+"");
        if(contact != null){
            iv_icon.setIcon(contact.getLogourl());
        }else{
            iv_icon.setIcon("");
        }

        // The report may no longer be stored locally; setRemarkView accepts null and hides the
        // quoted block in that case.
        DailyDALEx daily = DailyDALEx.get().queryById(comment.getXwdynamicid());
        setRemarkView(daily);
    }

    /**
     * 设置回复消息
     * @param daily
     */
    public void setRemarkView(final DailyDALEx daily){
        if(daily != null){
            layout_comlayout.setVisibility(View.VISIBLE);
            tv_remarktime.setText(daily.getXwdate());
            tv_remarkname.setText(daily.getXwsendername());
            tv_remarkcontent.setText(daily.getXwcontent());

            // The label becomes 回复 with the comment icon when the signed-in account equals the
            // report's sender, and 批阅 with the read icon otherwise. For example, account "1001"
            // with sender 1001 gives "1001".equals("1001"), so the user sees 回复 on their own
            // report.
            boolean isComment = daily != null && CrmAppContext.getInstance().getLastAccount().equals(""+daily.getXwsender());
            String commentText = isComment ? "回复" : "批阅";
            int imageRes = isComment ? R.drawable.img_weekly_comment : R.drawable.img_weekly_read;
            tv_addcomment.setText(commentText);
            img_comment.setImageResource(imageRes);
        }else{
            layout_comlayout.setVisibility(View.GONE);
        }

        // Both listeners are set even when daily is null; each checks daily when tapped, so taps
        // on a row with no report do nothing.
        layout_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(daily != null){
                    Intent intent = new Intent(context, DailyDetailActivity.class);
                    intent.putExtra("Tag_id", daily.getXwdailyid());
                    context.startActivity(intent);
                }
            }
        });
        btn_addcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(daily != null) {
                    Intent intent = new Intent(context, DailyDetailActivity.class);
                    intent.putExtra("Tag_id", daily.getXwdailyid());
                    // This extra is the only difference from the quoted-block tap above and asks
                    // the detail screen to open ready for a new comment.
                    intent.putExtra("Tag_autoComment", true);
                    context.startActivity(intent);
                }
            }
        });
    }

    public View getContentView() {
        return rootView;
    }
}
