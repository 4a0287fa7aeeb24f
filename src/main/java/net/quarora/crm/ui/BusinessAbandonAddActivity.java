/*
 * Screen for recording why a business opportunity is abandoned. The caller passes the opportunity
 * id as the "businessid" extra. Without that id, the submit button is hidden and the form is never
 * wired. On submit, EVENT_SUBMIT goes to UICore.eventTask with this activity as the event target,
 * and execute builds a dynamic record and calls the abandon service. The service's string result
 * is posted to a handler, so handleMessage reacts on the thread that created it. The business and
 * dynamic fields are filled in execute and read back in handleMessage, so the success path depends
 * on execute having run first.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.basedata.AbandonreasonDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

//商机弃单
public class BusinessAbandonAddActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback {
    /**
     * Serves as both the task event id and the Message.what value, linking execute to
     * handleMessage.
     */
    private static final int EVENT_SUBMIT = 4161;

    private Handler handler;
    private LabelEditText let_reason;
    private EditText edt_content;
    private String businessid;

    /**
     * Both set in execute; handleMessage reads them only when the result is "200".
     */
    private BusinessDALEx business;
    private BizDynamicDALEx dynamic;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.activity_business_abandon);
        init();
        // Created after init, on the UI thread; sethandleMessage silently drops results while this
        // is null.
        handler = new Handler(this);
    }

    /**
     * 页面初始化
     */
    private void init() {
        NavigationText navigation = new NavigationText(this);
        navigation.setTitle("弃单原因");
        navigation.setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        businessid = getIntent().getStringExtra("businessid");
        // With no id, the navigation is not attached and the edit views are never looked up, so
        // submit cannot run against them.
        if (businessid == null) {
            navigation.getRightButton().hide();
        } else {
            setNavigation(navigation);
            edt_content = (EditText) findViewById(R.id.business_abandon_content);
            let_reason = (LabelEditText) findViewById(R.id.business_abandon_let);
            // Insertion order is kept, so the "无" entry with an empty value comes first, followed
            // by each stored reason. Reason text is both label and value, so duplicate reasons
            // collapse into one entry.
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            map.put("无", "");
            List<AbandonreasonDALEx> listreason = AbandonreasonDALEx.get().queryAll();
            for (AbandonreasonDALEx mAbandonreasonDALEx : listreason) {
                map.put(mAbandonreasonDALEx.getXwreason(), mAbandonreasonDALEx.getXwreason());
            }
            let_reason.setOptions(map);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case EVENT_SUBMIT:
                // A null result means failure, "200" means success, and any other string is shown
                // to the user as the error text.
                String result = (String) message.obj;
                if (result == null) {
                    onToast("弃单失败");
                } else {
                    if (result.equals("200")) {
                        onToast(new OnDismissCallbackListener("弃单成功", 2) {
                            @Override
                            public void onCallback() {
                                BusinessAbandonAddActivity.this.finish();
                            }
                        });
                        // Observers are notified and the new dynamic is broadcast only after a
                        // successful abandon.
                        BusinessObserver.notifyAbondan(this, business);
                        Intent intent = new Intent("broadcast_refresh_businessdynamic");
                        intent.putExtra("dynamic", dynamic);
                        sendBroadcast(intent);
                    } else {
                        onToast(result);
                    }
                }
                break;
        }

        return false;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case EVENT_SUBMIT:
                String abandonreason = let_reason.getValue();
                String additionreason = edt_content.getText().toString();
                // For reason "A" and extra text "B" the content is "A。B。"; with empty extra text
                // it is "A。".
                StringBuilder content = new StringBuilder();
                content.append(abandonreason + "。");
                if (!TextUtils.isEmpty(additionreason)) {
                    content.append(additionreason + "。");
                }
                business = BusinessDALEx.get().queryById(businessid);
                ContactDALEx me = ContactDALEx.get().queryByUsernumber(
                        CrmAppContext.getInstance().getLastAccount());
                dynamic = BizDynamicDALEx.get();
                dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
                dynamic.setXwopporid(businessid);
                // Integer.valueOf throws NumberFormatException if the last account is not a
                // number.
                dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
                dynamic.setXwsendername(me.getUsername());
                dynamic.setXwdynamictype(IDynamic.DynamicType.Abandon.code);
                dynamic.setXwcontent(content.toString());
                dynamic.setXwsendtime(CommonUtil.getTime());

                // The service result goes straight into the message; handleMessage casts it to
                // String.
                sethandleMessage(EVENT_SUBMIT, ServiceFactory.BusinessService
                        .bizChanceAbandon(business, dynamic, abandonreason,
                                additionreason));
                break;
        }
    }

    private void sethandleMessage(int handleID, Object msgObj) {
        if (this.handler != null) {
            Message localMessage = Message.obtain(this.handler, handleID,
                    msgObj);
            this.handler.sendMessage(localMessage);
        }
    }

    @Override
    protected boolean submit() {
        // Hides the soft keyboard before the progress task starts.
        keyboardControl(false, edt_content);

        // The task starts only if the base check passes; true is returned either way.
        if (super.submit()) {
            UICore.eventTask(this, this, EVENT_SUBMIT, "正在提交数据，请稍候...",
                    null);
        }
        return true;
    }

    @Override
    protected List<String> validate() {
        List<String> result = new ArrayList<String>();
        // Only the reason option is required, and the extra text may be empty.
        if (!let_reason.validate()) {
            result.add("请选择弃单原因");
        }

        return result;
    }

}
