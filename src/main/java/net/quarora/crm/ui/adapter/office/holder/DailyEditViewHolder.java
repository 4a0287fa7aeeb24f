/*
 * Shows a notice that a daily report was edited, and opens that report when the row is tapped. The
 * constructor inflates item_daily_edit and binds its views. setValue fills the date, content and
 * send time from a MessageDALEx and wires the tap. getContentView returns the row.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.ui.DailyDetailActivity;
import net.quarora.crm.util.CommonUtil;

/**
 * 日报修改消息布局
 */
public class DailyEditViewHolder {

    View rootView;

    Context context;

    ContactDALEx me;

    @Bind(R.id.item_dailyedit_date)
    TextView tv_date;
    @Bind(R.id.item_dailyedit_content)
    TextView tv_content;
    @Bind(R.id.item_dailyedit_comlayout)
    View layout_comlayout;
    @Bind(R.id.item_dailyedit_sendtime)
    TextView tv_sendtime;

    public DailyEditViewHolder(Context ctx){
        context = ctx;
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

        rootView = LayoutInflater.from(ctx).inflate(R.layout.item_daily_edit, null);
        ButterKnife.bind(this, rootView);
    }

    /**
     * 设置日报修改所需数据
     * @param msg
     */
    public void setValue(final MessageDALEx msg){
        tv_content.setText(msg.getContent());
        tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", msg.getSendtime()));
        // Both date fields use the same formats as the deleted-report row: minute precision for
        // the send time and day precision for the report date parsed from the parameters.
        tv_date.setText(CommonUtil.parseOfficeDate(msg.getParameters(), "yyyy-MM-dd"));

        // The listener captures msg, which is why the parameter is final; a later setValue call
        // replaces this listener.
        layout_comlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existence is checked at tap time, not when the row is built, so a report deleted
                // afterwards makes the tap do nothing instead of opening an empty detail screen.
                if(DailyDALEx.get().isExist(msg.getEntityid())) {
                    Intent intent = new Intent(context, DailyDetailActivity.class);
                    // The message's entity id is passed as Tag_id, the same extra key the comment
                    // row uses for the report id.
                    intent.putExtra("Tag_id", msg.getEntityid());
                    context.startActivity(intent);
                }
            }
        });
    }

    public View getContentView() {
        return rootView;
    }
}
