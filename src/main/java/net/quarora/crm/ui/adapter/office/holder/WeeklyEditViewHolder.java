/*
 * Shows one weekly message as a row: its content, its send time and the week it belongs to, and
 * opens the weekly's detail screen when the row is tapped. The constructor inflates
 * item_weekly_edit and binds the annotated fields, so it must run before setValue. getContentView
 * returns the inflated root for the caller to place.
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
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.ui.WeeklyDetailActivity;
import net.quarora.crm.util.CommonUtil;

public class WeeklyEditViewHolder {

    /**
     * These fields are package-private so the binder class in this package can assign them.
     */
    @Bind(R.id.item_weeklyedit_date)TextView tv_date;
    @Bind(R.id.item_weeklyedit_content)TextView tv_content;
    @Bind(R.id.item_weeklyedit_sendtime)TextView tv_sendtime;
    @Bind(R.id.item_weeklyedit_comlayout)View layout_comlayout;

    Context context;
    ContactDALEx me;
    View rootView;

    public WeeklyEditViewHolder(Context context){
        this.context=context;
        me=ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        rootView= LayoutInflater.from(context).inflate(R.layout.item_weekly_edit,null);
        ButterKnife.bind(this,rootView);
    }
    public void setValue(final MessageDALEx msg){
        tv_content.setText(msg.getContent());
        tv_sendtime.setText(CommonUtil.dateToFormat("yyyy-MM-dd HH:mm",msg.getSendtime()));
        // The message parameters are used directly as the week division id for the week lookup.
        String dividedid=msg.getParameters();
        String strdate="";
        WeekOfYearDALEx todayWeek=WeekOfYearDALEx.get().queryById(dividedid);
        if(todayWeek!=null){
            String starttime=todayWeek.getXwstarttime();
            String endtime=todayWeek.getXwendtime();
            // If no week row matches, strdate stays empty and the date line is blank. This format
            // puts one space after the week number.
            strdate=String.format("第%d周 %s 至 %s",todayWeek.getXwweek(),starttime,endtime);
        }
        tv_date.setText(strdate);
        layout_comlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only when the weekly exists locally and can be loaded;
                // otherwise the tap does nothing.
                if(WeeklyDALEx.get().isExist(msg.getEntityid())){
                    WeeklyDALEx weekly=WeeklyDALEx.get().queryById(msg.getEntityid());
                    if(weekly!=null){
                        Intent i=new Intent(context,WeeklyDetailActivity.class);
                        i.putExtra("Tag_id",msg.getEntityid());
                        context.startActivity(i);
                    }
                }

            }
        });
    }
    public View getContentView(){
        return rootView;
    }
}
