/*
 * Edits the weekly summary of one week, identified by the "weekdividedid" intent extra, and shows
 * that week's plan next to it as read-only text. refreshView loads the week header and sorts the
 * week's records into plan (type 0) and summary. The submit button is shown only when both are
 * found. Submit runs UICore.eventTask with Event_submit, which leads to execute; execute writes
 * the edited text into the summary record, calls weeklyUpdate, and posts the reply through the
 * Handler to handleMessage, which reports the outcome.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.receiver.WeeklyObserver;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 修改周总结页面
 */
public class WeeklyEditSummaryActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback {

    private LabelEditText let_week;
    private TextView tv_summary;//周计划
    private EditText edt_summary;//周总结

    /**
     * One id serves both as the eventTask key dispatched to execute and as the Message.what value
     * read in handleMessage.
     */
    private static final int Event_submit = 11112;

    private WeeklyDALEx dalex_summary;
    private WeeklyDALEx dalex_weekly;
    private String weekdividedid;

    private Handler handler;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        // Handler(Callback) binds to the looper of the thread running onCreate and routes messages
        // to this activity's handleMessage.
        handler = new Handler(this);
        setContentView(R.layout.activity_weekly_editsummary);

        NavigationContainer navigation = new NavigationText(this).setTitle("编辑周总结").setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        setNavigation(navigation);

        edt_summary = (EditText) findViewById(R.id.weeklyeditsummary_edt_summary);
        tv_summary = (TextView) findViewById(R.id.weeklyeditsummary_tv_plan);
        let_week = (LabelEditText) findViewById(R.id.weeklyeditsummary_let_week);

        weekdividedid = getIntent().getStringExtra("weekdividedid");

        // With no week id, refreshView is skipped and the fields stay as the layout defines them.
        if(!TextUtils.isEmpty(weekdividedid)){
            refreshView();
        }

    }

    private void refreshView(){
        WeekOfYearDALEx week = WeekOfYearDALEx.get().queryById(weekdividedid);
        if (week != null) {
            let_week.setValue(week.getXwstarttime() + " 至 " + week.getXwendtime());
            let_week.setLabel("第"+week.getXwweek()+"周");
            // Hides the label's red text view and makes the week field read-only, since the week
            // cannot be changed here.
            let_week.getLabelRedTextView().setVisibility(View.GONE);
            let_week.getLabelLayout().setGravity(Gravity.LEFT);
            let_week.getLabelLayout().setPadding(CommonUtil.dip2px(this, 10), 0, 0, 0);
            let_week.setIsReadOnly(true);
            let_week.getLabelLayout().invalidate();
        }
        List<WeeklyDALEx> list = WeeklyDALEx.get().queryByDiviedid(weekdividedid);
        // If several records share a type, the last one in the list wins.
        for (WeeklyDALEx dalex : list) {
            // 类型 0 为周计划，其余为周总结
            if (dalex.getXwweektype() == 0) {
                dalex_weekly = dalex;
            } else {
                dalex_summary = dalex;
            }
        }
        // Both records must exist: the plan fills the read-only text and the summary fills the
        // editor. Otherwise both are cleared and submit is hidden.
        if (dalex_summary != null && dalex_weekly != null) {
            edt_summary.setText(dalex_summary.getXwdescript());
            tv_summary.setText(dalex_weekly.getXwdescript());
            getDefaultNavigation().getRightButton().show();
        } else {
            edt_summary.setText("");
            tv_summary.setText("");
            getDefaultNavigation().getRightButton().hide();
        }
    }


    @Override
    public boolean handleMessage(Message message) {
        try {
            switch (message.what) {
                case Event_submit:
                    String msg = (String) message.obj;
                    // Same reply rules as the plan editor: empty is failure, "200" is success, and
                    // any other text is shown as the error.
                    if (TextUtils.isEmpty(msg)) {
                        onToastErrorMsg("提交失败");
                    } else if (msg.equals("200")) {
                        onToast(new OnDismissCallbackListener("提交成功", 2) {
                            @Override
                            public void onCallback() {
                                finish();
                            }
                        });
                        // The edit notification is sent right after the success toast is set up;
                        // the finish waits for the toast's dismiss callback.
                        WeeklyObserver.notifyWeeklyEdit(this, dalex_summary.getXwweeklyid());
                    } else {
                        onToastErrorMsg(msg);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    @Override
    public void execute(int unique, Object object) {
        switch (unique) {
            case Event_submit:
                // Copies the editor text into the summary record just before sending it.
                dalex_summary.setXwdescript(edt_summary.getText().toString());
                sethandleMessage(Event_submit, new OfficeService().weeklyUpdate(dalex_summary));
                break;
            default:
                break;
        }
    }

    private void sethandleMessage(int what, Object object) {
        if (handler != null) {
            // Message.obtain takes a pooled message with what and obj set; with no handler, the
            // reply is dropped.
            Message msg = Message.obtain(handler, what, object);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected List<String> validate() {
        List<String> messages = new ArrayList<String>();
        if (TextUtils.isEmpty(edt_summary.getText().toString())) {
            messages.add("请输入周总结");
        }
        return messages;
    }

    @Override
    protected boolean submit() {
        // Both branches return true; a failed check only stops the event task from starting.
        if(super.submit()) {
            UICore.eventTask(this, this, Event_submit, "正在提交数据，请稍候...", null);
            return true;
        }else{
            return true;
        }
    }
}
