/*
 * Records a repayment against the opportunity passed in the Intent under "business". Opening the
 * screen starts a BusinesstaskTask of type 102 with the opportunity id, and the receiver parses a
 * successful type-102 "broadcast_businesstask" result into the contract list that the contract
 * field offers as single-choice options. The navigation button calls submit, which hands
 * UI_EVENT_Submit to UICore.eventTask. execute then validates, builds a repayment and a matching
 * dynamic entry, sends both through BizTaskService and posts the returned string to handleMessage,
 * which on "200" closes the screen and broadcasts refresh requests.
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
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.biztask.CustomerContractidsEntity;
import net.quarora.crm.data.service.BizTaskService;
import net.quarora.crm.task.BusinesstaskTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

public class RepaymentAddActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback {
    /**
     * Serves both as the event code given to UICore.eventTask and as Message.what, so execute and
     * handleMessage switch on the same value.
     */
    private static final int UI_EVENT_Submit = 101010101;
    private BizDynamicDALEx dynamic;
    private RepaymentDALEx repayment;
    /**
     * Stays null until a successful type-102 broadcast is parsed; while it is null, tapping the
     * contract field restarts the fetch instead of showing options.
     */
    private CustomerContractidsEntity contractidsEntity;
    private BusinesstaskTask task;

    private LabelEditText let_contract;
    private LabelEditText let_money;
    private LabelEditText let_payname;
    private LabelEditText let_paytime;
    private LabelEditText let_remark;
    private BusinessDALEx business; // 商机信息
    /**
     * Keyed by each field's label text and filled in init, so two fields with the same label would
     * leave only the later one in the map.
     */
    private Map<String, LabelEditText> letMap = new HashMap<String, LabelEditText>();
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            letMap.clear();
        }
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_repaymentrecord_add);
        init();
        // Created on the main thread in onCreate, so messages posted by sethandleMessage reach
        // handleMessage there; sethandleMessage drops messages while this is still null.
        handler = new Handler(this);
        // The receiver and filter fields are set by field initialisers at construction, so both
        // exist here even though they are declared further down.
        filter.addAction("broadcast_businesstask");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a task still running is cancelled so its result
        // is not awaited after the screen is gone.
        unregisterReceiver(receiver);
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    private void init() {
        getDefaultNavigation().setTitle("回款登记");
        getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // 从 Intent 取回商机信息
        business = (BusinessDALEx) getIntent().getSerializableExtra("business");
        // 合同单号、本期回款金额、回款人、回款时间、备注
        let_contract = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_contract);
        let_money = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_money);
        let_payname = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_payname);
        let_paytime = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_paytime);
        let_remark = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_remark);

        // Each entry maps a field's label to that field.
        letMap.put(let_contract.getLabel(), let_contract);
        letMap.put(let_money.getLabel(), let_money);
        letMap.put(let_payname.getLabel(), let_payname);
        letMap.put(let_paytime.getLabel(), let_paytime);
        letMap.put(let_remark.getLabel(), let_remark);

        let_contract.setOnContentClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Builds options from contract name to contract id in server order; a repeated
                // name keeps its first position but takes the later id, because LinkedHashMap
                // keeps insertion order on re-insert.
                if (contractidsEntity != null && contractidsEntity.response_params != null
                        && contractidsEntity.response_params.xwcontract != null) {
                    CustomerContractidsEntity.ResponseParams.Xwcontract[] contracts = contractidsEntity.response_params.xwcontract;
                    LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
                    for (CustomerContractidsEntity.ResponseParams.Xwcontract c : contracts) {
                        options.put(c.name, c.id);
                    }
                    let_contract.setOptions(options);
                    let_contract.showSingleOptionsDialog();
                } else {
                    startTask();
                }
            }

        });
        // Pay time defaults to the current date, so the user only changes it for earlier payments.
        let_paytime.setDefaultDate(new Date());
        // Prefetches the contract list on open so the first tap usually finds options ready.
        startTask();
    }

    /**
     * business must have been supplied in the Intent, since its opportunity id is read here; a
     * running fetch is cancelled before a new one replaces it.
     */
    private void startTask() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        task = new BusinesstaskTask(this, 102);
        task.startTask(this, new Object[] { business.getXwopporid() });
        // The spinner is hidden by the receiver when any type-102 result arrives, successful or
        // not.
        let_contract.showLoading();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            try {
                // A parse failure from Gson or a null action throws into the catch below, leaving
                // contractidsEntity unchanged.
                if (paramIntent.getAction().equals("broadcast_businesstask")) {
                    int taskType = paramIntent.getIntExtra("taskType", 0);

                    boolean result = paramIntent.getBooleanExtra("result", false);
                    String response = paramIntent.getStringExtra("response");
                    if (taskType == 102) {
                        if (let_contract != null) {
                            let_contract.hideLoading();
                        }
                        if (result) {
                            Gson gson = new Gson();
                            contractidsEntity = gson.fromJson(response, CustomerContractidsEntity.class);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    IntentFilter filter = new IntentFilter();

    @Override
    protected List<String> validate() {
        List<String> result = new ArrayList<String>();
        if (!let_contract.validate()) {
            result.add("请选择" + let_contract.getLabel());
        }
        if (!let_money.validate()) {
            result.add("请输入" + let_money.getLabel());
        }
        if (!let_payname.validate()) {
            result.add("请输入" + let_payname.getLabel());
        }
        if (!let_paytime.validate()) {
            result.add("请选择" + let_paytime.getLabel());
        }
        if (!let_remark.validate()) {
            result.add("请输入" + let_remark.getLabel());
        }
        return result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case UI_EVENT_Submit: {
            String result = (String) msg.obj;
            if (result == null) {
                onToast("新增回款登记失败");
            } else {
                if (result.equals("200")) {
                    Toast.makeText(this, "新增回款登记成功", Toast.LENGTH_SHORT).show();
                    finish();
                    // finish only schedules the close, so both refresh broadcasts are still sent;
                    // the second carries the dynamic built in execute.
                    sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
                    Intent intent = new Intent("broadcast_refresh_businessdynamic");
                    intent.putExtra("dynamic", dynamic);
                    sendBroadcast(intent);
                } else {
                    onToast(result);
                }
            }
        }
            break;
        }
        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
        case UI_EVENT_Submit: {
            final List<String> validateMap = validate();
            if (validateMap.size() != 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        onToast(validateMap.get(0));
                    }
                });
            } else {
                repayment = RepaymentDALEx.get();

                // The stored id comes from the selected option's value, while the name is taken
                // from the text the field displays.
                repayment.setXwcontractid(let_contract.getValue());
                repayment.setXwcontractname(let_contract.getEditText().getText().toString());
                repayment.setXwmoney(let_money.getValue());
                repayment.setXwcustid(business.getXwcustid());
                repayment.setXwopporid(business.getXwopporid());
                repayment.setXwopporname(business.getXwopporname());
                // The payment id is generated here and reused as the dynamic's activity id, which
                // links the two records.
                repayment.setXwpaymentid(UUID.randomUUID().toString());
                repayment.setXwpayname(let_payname.getValue());
                repayment.setXwpaytime(let_paytime.getValue());
                repayment.setXwremark(let_remark.getValue());
                // Integer.valueOf throws NumberFormatException if the last account is not a
                // numeric string.
                repayment.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));

                // dynamic
                dynamic = BizDynamicDALEx.get();
                dynamic.setXwcontent("客户回款了！这是大家共同努力的结果，合作愉快！");
                dynamic.setXwoppor_activityid(repayment.getXwpaymentid());
                dynamic.setXwsendtime(CommonUtil.getTime());
                dynamic.setXwdynamictype(IDynamic.DynamicType.Repayment.code);
                ContactDALEx me = ContactDALEx.get().queryByUsernumber(
                        CrmAppContext.getInstance().getLastAccount());
                // If no local contact matches the account, the sender name and number are left
                // unset.
                if (me != null) {
                    dynamic.setXwsendername(me.getUsername());
                    dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
                }
                dynamic.setXwopporid(repayment.getXwopporid());
                BizTaskService entity = new BizTaskService();
                // handleMessage casts this result to String.
                sethandleMessage(UI_EVENT_Submit, entity.repaymentRecord(repayment, dynamic));
            }
        }
            break;
        }
    }

    private void sethandleMessage(int code, Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler, code, obj);
            handler.sendMessage(localMessage);
        }
    }

    @Override
    protected boolean submit() {
        // The event only starts when the base class submit approves; true is returned either way.
        if (super.submit()) {
            UICore.eventTask(this, this, UI_EVENT_Submit, "正在新增回款登记...", null);
        }
        return true;
    }
}
