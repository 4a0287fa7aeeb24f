/*
 * Lets the user write a weekly summary for the weekly plan named by the "weeklyid" intent extra.
 * onCreate loads the plan, shows its description and week range, and may queue an Event_template
 * task that fills the edit box with a template. The Submit button queues an Event_submit task once
 * super.submit() passes. That task builds a new WeeklyDALEx from the plan and the typed text and
 * sends it. execute does the service call for each event and posts the result through
 * sethandleMessage to the handler, so handleMessage shows toasts, closes the screen and notifies
 * WeeklyObserver.
 */
package net.quarora.crm.ui;

import android.content.IntentFilter;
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
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.smartreminder.SmartWeeklyEntity;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.data.service.SmartReminderService;
import net.quarora.crm.receiver.WeeklyObserver;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class WeeklyAddSummaryActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback {

    /**
     * Editable summary text; validate checks it and execute sends it as the description.
     */
    private EditText edt_summary;
    /**
     * Read-only view that shows the plan's description for reference.
     */
    private TextView tv_summary;
    /**
     * Read-only field that shows the week range of the plan.
     */
    private LabelEditText let_week;

    /**
     * The plan being summarized; it stays null when the extra is empty or the id is not found
     * locally, and execute reads it for both events.
     */
    private WeeklyDALEx weeklyDalex;
    /**
     * Created with this activity as its Callback, so posted results reach handleMessage;
     * sethandleMessage drops any result while it is null.
     */
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        handler = new Handler(this);

        setContentView(R.layout.activity_weekly_addsummary);

        NavigationContainer navigation=new NavigationText(this).setTitle("周总结").
                setRightButton("提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit();
                    }
                });
        setNavigation(navigation);

        edt_summary=(EditText)findViewById(R.id.weeklyaddsummary_edt_summary);
        tv_summary=(TextView)findViewById(R.id.weeklyaddsummary_tv_plan);

        let_week=(LabelEditText)findViewById(R.id.weeklyaddsummary_let_week);


        String weeklyid=getIntent().getStringExtra("weeklyid");

        if(!TextUtils.isEmpty(weeklyid)){
            weeklyDalex=WeeklyDALEx.get().queryById(weeklyid);
            if(weeklyDalex!=null){
                tv_summary.setText(weeklyDalex.getXwdescript());
                WeekOfYearDALEx week=WeekOfYearDALEx.get().queryById(weeklyDalex.getXwweekdiviedid());
                if(week!=null){
                    // For week 12, for example, the label becomes "第12周" and the value is the
                    // start time, " 至 ", then the end time.
                    let_week.setValue(week.getXwstarttime()+" 至 "+week.getXwendtime());
                    let_week.setLabel("第"+week.getXwweek()+"周");
                    let_week.getLabelRedTextView().setVisibility(View.GONE);//不显示必填
                    let_week.getLabelLayout().setGravity(Gravity.CENTER);
                    // The week comes from the plan, so the user cannot edit it.
                    let_week.setIsReadOnly(true);
                    let_week.getLabelLayout().invalidate();
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction("broadcast_office");

                FunctionsetDALEx setDALEx=FunctionsetDALEx.get().queryByType(1);

                // The template is requested when no type-1 setting exists, or when that setting's
                // status is 1; any other status leaves the edit box empty.
                if(setDALEx==null||(setDALEx!=null&&setDALEx.getXwstatus()==1)){
                    //判断职能是否开启
                    UICore.eventTask(this, this, Event_template, "获取周总结模板中，请稍候...", null);

                }
            }

        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what)
            {
                case Event_submit:{
                    String result=(String)msg.obj;
                    // A null or empty result gets the generic failure toast.
                    if(TextUtils.isEmpty(result))
                        onToastErrorMsg("提交失败");
                    else{
                        // Only the exact string "200" counts as success; any other text is shown
                        // to the user as the error.
                        if(result.equals("200")){

                            // The activity finishes only when this toast is dismissed.
                            onToast(new OnDismissCallbackListener("提交成功",2) {
                                @Override
                                public void onCallback() {
                                    WeeklyAddSummaryActivity.this.finish();


                                }
                            });

                            //周总结推送
                            WeeklyObserver.notifyAddSummary(this,dalex_summary);
                        }
                        else
                            onToastErrorMsg(result);
                    }
                }   return false;
                case Event_template:{
                    String res=(String)msg.obj;
                    SmartWeeklyEntity entity=new SmartWeeklyEntity();
                    // handleResponse parses the raw reply; on success the returned response_params
                    // text replaces anything already in the edit box, and a timeout or an error
                    // only shows a toast.
                    entity.handleResponse(res, new ResponseEntity.OnResponseListener() {
                        @Override
                        public void onTimeout() {
                            onToast("获取模板失败");

                        }

                        @Override
                        public void onSuccess(String json, ResponseEntity entity) {
                            SmartWeeklyEntity response = (SmartWeeklyEntity) entity;
                            String template = response.response_params;
                            edt_summary.setText(template);

                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            onToast("获取模板失败");

                        }
                    });


                }   return false;
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * These codes are shared by UICore.eventTask, execute and handleMessage to match each task
     * with its result.
     */
    private static final int Event_submit=11112;
    private static final int Event_template=11113;


    @Override
    public void execute(int event, Object param) {
        switch (event)
        {
            case Event_submit:{
                // The sender is the contact whose user number matches the last signed-in account.
                ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

                dalex_summary=new WeeklyDALEx();

                dalex_summary.setCcsnum(weeklyDalex.getCcsnum());

                dalex_summary.setCcsname(weeklyDalex.getCcsname());

                dalex_summary.setReviewersnum(weeklyDalex.getReviewersnum());

                dalex_summary.setReviewersname(weeklyDalex.getReviewersname());

                dalex_summary.setXwdescript(edt_summary.getText().toString());

                // Integer.valueOf throws NumberFormatException if the user number is not numeric.
                dalex_summary.setXwsender(Integer.valueOf(me.getUsernumber()));

                dalex_summary.setXwsendername(me.getUsername());

                dalex_summary.setXwsendtime(CommonUtil.getTime());

                // A fresh random id is used, so each submit creates a new summary record instead
                // of updating the plan.
                dalex_summary.setXwweeklyid(UUID.randomUUID().toString());

                dalex_summary.setXwweekdiviedid(weeklyDalex.getXwweekdiviedid());

                // The plan's own id links the summary back to the plan.
                dalex_summary.setXwweeklyplanid(weeklyDalex.getXwweeklyid());

                dalex_summary.setXwweektime(weeklyDalex.getXwweektime());

                dalex_summary.setXwweektype(1);

                // The service reply travels as msg.obj, and handleMessage casts it to String.
                sethandleMessage(Event_submit, new OfficeService().submitWeekly(dalex_summary));

            }   break;
            case Event_template:
                sethandleMessage(Event_template, new SmartReminderService().smartWeekly(weeklyDalex.getXwweekdiviedid()));
                break;


            default:
                break;
        }
    }

    /**
     * Message.obtain takes a pooled Message already targeted at the handler.
     */
    private void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }


    @Override
    protected List<String> validate() {
        // An empty list means the input passed.
        List<String> result = new ArrayList<String>();

        if(TextUtils.isEmpty(edt_summary.getText().toString()))
            result.add("请输入周总结");

        return result;
    }


    @Override
    protected boolean submit() {
        if (super.submit()) {
            UICore.eventTask(this, this, Event_submit, "正在提交数据，请稍候...", null);
        }
        return true;
    }

    /**
     * Set in the Event_submit branch of execute and read by handleMessage when it notifies
     * WeeklyObserver.
     */
    WeeklyDALEx dalex_summary;
}
