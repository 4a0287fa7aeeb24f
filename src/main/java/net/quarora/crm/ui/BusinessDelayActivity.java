/*
 * First step of a business delay request. It shows the business's fields read-only, preferring the
 * locally stored record, and refreshes them after a BusinessTask reload. "下一步" (next) runs
 * validation, which requires a delay reason. It then runs execute as a UI event task: execute
 * finds the workflow named "商机延期" (business delay), serialises the business's AF values to JSON as
 * appdata, and calls workflowPreAdd. The reply is posted through the handler to handleMessage. On
 * success, handleMessage opens BusinessDelaySubmitActivity with the flow ids, the pre-add params,
 * the business and the typed reason.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreAddEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

/**
 * @ClassName: BusinessDelayActivity
 * @Description: 商机延期申请页面
 */
public class BusinessDelayActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback {

    /**
     * Event id passed to UICore.eventTask and reused as Message.what, so handleMessage can
     * recognise the pre-add reply.
     */
    private static final int UI_Event_Submit = 0x65;

    private Handler handler;
    FieldLabelContainer container;
    private BusinessDALEx business;

    EditText edt_reason;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_business_delay);
        // Created in onCreate, so handleMessage runs on the thread that created the activity.
        handler = new Handler(this);

        getDefaultNavigation().setTitle("延期申请");
        getDefaultNavigation().setRightButton("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        getDefaultNavigation().getRightButton2().hide(true);

        // The intent copy is a fallback: if the same id exists in the local store, that record
        // replaces it.
        business = (BusinessDALEx) getIntent().getSerializableExtra("business");
        if (business != null) {
            BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
            if (localBusiness != null) {
                business = localBusiness;
            }
            container = (FieldLabelContainer) findViewById(R.id.business_delay_container);
            // INFO mode shows the business fields for reading rather than editing.
            container.setMode(FieldLabelContainer.Mode.INFO);
            List<FieldDescriptDALEx> descripts = FieldDescriptDALEx.get().queryByEntityregFieldName("商机");
            container.addLabel(descripts, false);
            // Annotation fields and expand fields are applied to the same container one after the
            // other; the task callback below repeats both calls.
            container.setFieldValue(business.getAnnotationFieldValue());
            container.setFieldValue(business.getExpandfields());
            // After the task finishes, the record is re-read from the local store and its values
            // are reapplied. The customer label is also set explicitly with both the customer id
            // and the customer name.
            BusinessTask task = new BusinessTask(BusinessDelayActivity.this, 104) {

                @Override
                protected void onPreExecute() {
                    loading("正在加载数据，请稍候...");
                }

                @Override
                protected void onPostExecute(String result) {
                    dismissLoading();
                    BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
                    if (localBusiness != null) {
                        business = localBusiness;
                    }
                    container.setFieldValue(business.getAnnotationFieldValue());
                    container.setFieldValue(business.getExpandfields());
                    ContentCustomerSelect customer = (ContentCustomerSelect) container.getLabel("xwcustid");
                    if(customer != null){
                        customer.setFieldValue(business.getXwcustid(),business.getXwcustname());
                    }
                }
            };
            // Starts the reload for this business id; the loading dialog shown in onPreExecute is
            // dismissed in onPostExecute.
            task.startTask(BusinessDelayActivity.this, business.getXwopporid());
            edt_reason = (EditText) findViewById(R.id.business_delay_reason);
        }
    }


    @Override
    protected boolean submit() {
        // The UI event runs only when the base class's submit returns true; this method returns
        // true either way.
        if (super.submit()) {
            UICore.eventTask(BusinessDelayActivity.this, this, UI_Event_Submit, "请稍候...", null);
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UI_Event_Submit:
                String result = (String) msg.obj;
                WorkflowPreAddEntity entity = new WorkflowPreAddEntity();
                entity.handleResponse(result, new ResponseEntity.OnResponseListener() {
                    public void onTimeout() {
                        onToast("商机延期申请超时");
                    }

                    public void onSuccess(String json, ResponseEntity response) {
                        WorkflowPreAddEntity entity = ((WorkflowPreAddEntity) response);
                        WorkflowPreAddParams params = entity.response_params;
                        // A success with no response params does nothing, and no toast is shown.
                        if (params != null) {
                            Intent intent = new Intent(BusinessDelayActivity.this, BusinessDelaySubmitActivity.class);
                            // workflowItem and appdata were set by execute before it posted this
                            // message, so they match the request that produced the reply.
                            intent.putExtra("flowid", BusinessDelayActivity.this.workflowItem.getFlowid());
                            intent.putExtra("flowname", BusinessDelayActivity.this.workflowItem.getFlowname());
                            intent.putExtra("appid", BusinessDelayActivity.this.workflowItem.getAppid());
                            intent.putExtra("appdata", appdata);
                            intent.putExtra("params", params);
                            intent.putExtra("business", business);
                            // The reason typed on this page goes to the submit page as its remark.
                            intent.putExtra("remark", edt_reason.getText().toString());
                            startActivity(intent);
                        }
                    }

                    public void onError(String errorCode, String purpose) {
                        onToast(purpose);
                    }
                });
                break;
        }
        // Returns false in every case, including unknown message ids.
        return false;
    }

    private String appdata;
    private WorkflowItemDALEx workflowItem;

    @Override
    public void execute(int mes, Object obj) {
        // If no workflow named "商机延期" exists, no message is posted, and nothing follows the task.
        workflowItem = WorkflowItemDALEx.get().queryByName("商机延期");
        if (workflowItem != null) {
            appdata = makeAppData();
            sethandleMessage(UI_Event_Submit, new WorkflowService().workflowPreAdd(workflowItem.getFlowid(), appdata));
        }
    }

    /**
     * The message is dropped when the handler is null; Message.obtain reuses a pooled message
     * instead of allocating a new one.
     */
    private void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            Message msg = Message.obtain(handler, what, obj);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected List<String> validate() {
        List<String> list = super.validate();
        // Adds to the base class's error list, so existing checks are kept and a missing reason is
        // one more entry.
        if (TextUtils.isEmpty(edt_reason.getText())) {
            list.add("请输入延期原因");
        }
        return list;
    }

    /**
     * 得到AppData
     */
    private String makeAppData() {
        // Gson turns the raw map from getAFValue into a JSON object string. The same string goes
        // to workflowPreAdd and, as the "appdata" extra, to the submit page.
        Gson gson = new Gson();
        HashMap value = business.getAFValue();
        String appdata = gson.toJson(value);
        return appdata;
    }
}
