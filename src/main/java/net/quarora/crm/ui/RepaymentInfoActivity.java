/*
 * Shows one repayment record read-only. init reads "repaymentid" from the Intent and starts a
 * BusinesstaskTask of type 103 with it. When the type-103 broadcast arrives, the record is read
 * from local storage by that id and shown in the fields, or a toast says it was deleted and closes
 * the screen once dismissed. handleMessage, execute and onClick do nothing.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.task.BusinesstaskTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class RepaymentInfoActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback,
        View.OnClickListener {

    private RepaymentDALEx repayment;
    private BusinesstaskTask task;
    /**
     * Taken from the Intent extra and used both as the task argument and as the local lookup key;
     * it may be null if the extra is absent.
     */
    private String repaymentid;

    private LabelEditText let_contract;
    private LabelEditText let_money;
    private LabelEditText let_payname;
    private LabelEditText let_paytime;
    private LabelEditText let_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_repaymentrecord_info);
        init();
        filter.addAction("broadcast_businesstask");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    private void init() {
        getDefaultNavigation().setTitle("回款登记详情");

        let_contract = (LabelEditText) findViewById(R.id.repaymentrecord_info_let_contract);
        let_money = (LabelEditText) findViewById(R.id.repaymentrecord_info_let_money);
        let_payname = (LabelEditText) findViewById(R.id.repaymentrecord_info_let_payname);
        let_paytime = (LabelEditText) findViewById(R.id.repaymentrecord_info_let_paytime);
        let_remark = (LabelEditText) findViewById(R.id.repaymentrecord_info_let_remark);

        repaymentid = getIntent().getStringExtra("repaymentid");

        startTask();
    }

    /**
     * Pay time is shown as yyyy-MM-dd only when it is non-empty; a null or empty value shows an
     * empty field.
     */
    private void refreshPage(RepaymentDALEx repayment) {
        let_contract.setValue(repayment.getXwcontractname());
        let_money.setValue(repayment.getXwmoney());
        let_payname.setValue(repayment.getXwpayname());
        let_paytime.setValue(TextUtils.isEmpty(repayment.getXwpaytime()) ? "" : CommonUtil
                .dateToFormat("yyyy-MM-dd", repayment.getXwpaytime()));
        let_remark.setValue(repayment.getXwremark());
    }

    /**
     * Any running fetch is cancelled before the new type-103 task starts.
     */
    private void startTask() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new BusinesstaskTask(this, 103);
        task.startTask(this, new Object[] { repaymentid });
        let_contract.showLoading();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                if (paramIntent.getAction().equals("broadcast_businesstask")) {
                    int taskType = paramIntent.getIntExtra("taskType", 0);

                    @SuppressWarnings("unused")
                    boolean result = paramIntent.getBooleanExtra("result", false);
                    @SuppressWarnings("unused")
                    String response = paramIntent.getStringExtra("response");
                    // The local record is read whatever result and response say, so a failed fetch
                    // still shows a record already stored locally.
                    if (taskType == 103) {
                        repayment = RepaymentDALEx.get().queryById(repaymentid);
                        if (repayment != null) {
                            refreshPage(repayment);
                        } else {
                            // finish runs in the dismiss callback, so the user sees the message
                            // before the screen closes.
                            onToast(new OnDismissCallbackListener("该记录已删除", 1) {
                                @Override
                                public void onCallback() {
                                    super.onCallback();
                                    finish();
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Initialised at construction, so onCreate can add the action before registering the receiver.
     */
    IntentFilter filter = new IntentFilter();

    @Override
    public void onClick(View paramView) {
        // No view ids are handled; every click falls through to default.
        switch (paramView.getId()) {
        default:
            break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
    }

}
