/*
 * Shows a notice that a daily report was deleted. The constructor inflates item_daily_delete and
 * binds its three text views. setValue fills them from a MessageDALEx, and getContentView hands
 * the row to its container.
 */
package net.quarora.crm.ui.adapter.office.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.util.CommonUtil;

/**
 * 日报删除消息布局
 */
public class DailyDeleteViewHolder {

    View rootView;

    Context context;

    ContactDALEx me;

    @Bind(R.id.item_dailydelete_date)
    TextView tv_date;
    @Bind(R.id.item_dailydelete_content)
    TextView tv_content;
    @Bind(R.id.item_dailydelete_sendtime)
    TextView tv_sendtime;

    public DailyDeleteViewHolder(Context ctx){
        context = ctx;
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

        // Binding must come after inflation, or the @Bind fields stay null.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.item_daily_delete, null);
        ButterKnife.bind(this, rootView);
    }

    /**
     * 设置删除日报需要的数据
     * @param msg
     */
    public void setValue(MessageDALEx msg){
        // The message text is shown unchanged.
        tv_content.setText(msg.getContent());
        // The send time is formatted down to the minute, as "yyyy-MM-dd HH:mm".
        tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", msg.getSendtime()));
        // The report's own date is taken from the message parameters through parseOfficeDate and
        // shown as "yyyy-MM-dd". It is a separate value from the send time above.
        tv_date.setText(CommonUtil.parseOfficeDate(msg.getParameters(), "yyyy-MM-dd"));
    }

    public View getContentView() {
        return rootView;
    }
}
