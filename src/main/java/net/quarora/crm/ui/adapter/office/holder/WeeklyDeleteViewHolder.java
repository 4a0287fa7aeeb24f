/*
 * Shows a message about a weekly report as a list row: its text, its send time and the week it
 * refers to. The constructor inflates the row and binds the fields through ButterKnife; setValue
 * reads a week division id from the message parameters and turns it into a heading.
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
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.util.CommonUtil;

public class WeeklyDeleteViewHolder {
    Context context;
    ContactDALEx me;
    View rootView;

    @Bind(R.id.item_weeklydelete_date)
    TextView tv_date;
    @Bind(R.id.item_weeklydelete_content)
    TextView tv_content;
    @Bind(R.id.item_weeklydelete_sendtime)
    TextView tv_sendtime;

    /**
     * The fields stay null until ButterKnife.bind runs, so setValue must not be called before the
     * constructor finishes.
     */
    public WeeklyDeleteViewHolder(Context context) {
        this.context = context;
        me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        rootView = LayoutInflater.from(context).inflate(R.layout.item_weekly_delete, null);
        ButterKnife.bind(this, rootView);
    }

    /**
     * msg must not be null. Its parameters string is used as a week division id; week 7 shows 第7周
     * with its start and end strings, and when no week matches the date label is set to empty.
     */
    public void setValue(MessageDALEx msg) {
        tv_content.setText(msg.getContent());
        tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", msg.getSendtime()));
        String dividedid = msg.getParameters();
        String weekOfYear = "";
        WeekOfYearDALEx todayWeek = WeekOfYearDALEx.get().queryById(dividedid);
        if (todayWeek != null) {
            String starttime = todayWeek.getXwstarttime();
            String endtime = todayWeek.getXwendtime();
            weekOfYear = String.format("第%d周 %s 至 %s", todayWeek.getXwweek(), starttime, endtime);
        }
        tv_date.setText(weekOfYear);
    }

    public View getContentView() {
        return rootView;
    }
}
