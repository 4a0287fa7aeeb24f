/*
 * Records a win for an opportunity, either directly or by starting an approval workflow, chosen by
 * business.isWinEnable(). onCreate loads the opportunity and picks the button label, and
 * refreshFieldLayout builds the input labels in the background. submit runs the UI_Event_Submit
 * task. Its execute step builds a BusinessWinDALEx with setProperty, then calls either
 * workflowPreAdd or yingdan and posts the reply to the handler. handleMessage then opens
 * BusinessWinSubmitActivity, or notifies observers and finishes. The fields dalex, workflowItem
 * and appdata are written in execute and read later in handleMessage's callbacks, so both handlers
 * depend on that order.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizYingdanEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreAddEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BusinessWinActivity extends BasicSherlockActivity implements
        BasicUIEvent, Handler.Callback {

    /**
     * One code is used for both the eventTask call in submit and the message posted back to
     * handleMessage.
     */
    private static final int UI_Event_Submit = 101;

    private BusinessDALEx business;
    /**
     * Rebuilt on every submit by setProperty with a new random win id. It must exist before
     * makeAppData and the handleMessage callbacks use it.
     */
    private BusinessWinDALEx dalex;
    /**
     * Set in execute only on the workflow path; its flow id, name and app id are passed on to
     * BusinessWinSubmitActivity.
     */
    private WorkflowItemDALEx workflowItem;

    private FieldLabelContainer container;
    private List<FieldDescriptDALEx> fieldDescripts;

    private String appdata;
    /**
     * Created in onCreate with this activity as its callback, so posted messages reach
     * handleMessage on the thread that ran onCreate.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_business_win);
        handler = new Handler(this);
        getDefaultNavigation().setTitle("赢单");
        business = (BusinessDALEx) getIntent().getSerializableExtra(
                "business");
        // Without an opportunity extra the method stops here, leaving the screen with no buttons,
        // no field container and no field loading.
        if (business == null)
            return;

        // The stored copy, when there is one, replaces the intent's copy, so isWinEnable and the
        // ids reflect local data.
        BusinessDALEx localBusiness = BusinessDALEx.get().queryById(
                business.getXwopporid());
        if (localBusiness != null) {
            business = localBusiness;
        }
        View.OnClickListener submit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        };
        // On the workflow path the button reads as a next step and the second right button is
        // hidden. On the direct path it submits straight away.
        if (business.isWinEnable()) {
            getDefaultNavigation().setRightButton("下一步", submit);
            getDefaultNavigation().getRightButton2().hide(true);
        } else {
            getDefaultNavigation().setRightButton("提交", submit);
        }

        container = (FieldLabelContainer) findViewById(R.id.business_win_container);
        container.setMode(FieldLabelContainer.Mode.ADD);
        refreshFieldLayout();
    }

    /**
     * The field descriptors are found in the background through the expand-info entry with the
     * given name, and the labels are added on the UI thread. If that entry or its descriptors are
     * missing, no labels are added.
     */
    private void refreshFieldLayout() {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                ExpandinfoDALEx info = ExpandinfoDALEx.get()
                        .queryByName("赢单");
                if (info != null) {
                    fieldDescripts = FieldDescriptDALEx.get()
                            .queryByEntityregid(info.getKey());
                }
                return null;
            }

            protected void onPostExecute(String result) {
                if (fieldDescripts != null) {
                    container.addLabel(fieldDescripts);
                }
            }

        }.execute();

    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case UI_Event_Submit:
                final String result = (String) msg.obj;
                // The same flag as in execute picks the parser, so both must see the same business
                // object between the two steps.
                if(business.isWinEnable()) {
                    WorkflowPreAddEntity entity = new WorkflowPreAddEntity();
                    entity.handleResponse(result, new ResponseEntity.OnResponseListener() {
                        
                        @Override
                        public void onTimeout() {
                            onToast("赢单申请超时");
                            
                        }
                        
                        @Override
                        public void onSuccess(String json, ResponseEntity entity) {
                            WorkflowPreAddEntity preAddEntity= (WorkflowPreAddEntity) entity;
                            WorkflowPreAddParams item = preAddEntity.response_params;
                            
                            // The submit screen opens only when the pre-add response reports
                            // success. A failed result shows its message, and a null parameter
                            // block is ignored.
                            if (item != null && item.isResult()) {
                                Intent intent = new Intent(BusinessWinActivity.this,
                                        BusinessWinSubmitActivity.class);
                                intent.putExtra("flowid", workflowItem.getFlowid());
                                intent.putExtra("flowname", workflowItem.getFlowname());
                                intent.putExtra("appid", workflowItem.getAppid());
                                // The JSON built by makeAppData in execute is sent on as-is, so
                                // the next screen gets exactly what the pre-add check saw.
                                intent.putExtra("appdata", appdata);
                                intent.putExtra("params", item);
                                intent.putExtra("business", business);
                                intent.putExtra("businesswin", dalex);
                                startActivity(intent);
                            }else if (item != null) {
                                onToastErrorMsg(item.getMessage());
                            }
                            
                        }
                        
                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            onToast(errorMsg);
                        }
                    });
                    
                } else {
                    new BizYingdanEntity().handleResponse(result,
                            new ResponseEntity.OnResponseListener() {
                                
                                @Override
                                public void onTimeout() {
                                    onToastErrorMsg("赢单失败");
                                }
                                
                                @Override
                                public void onSuccess(String json, ResponseEntity entity) {
                                    // 商机 发出商机赢单通知
                                    BusinessObserver.notifyWin(BusinessWinActivity.this, business);
                                    Intent i = new Intent("broadcast_refresh_businessdynamic");
                                    // The win activity is found by the id generated in
                                    // setProperty, which execute's bizActivityInfo call refreshed.
                                    // If it is not found locally, the dynamics list gets no
                                    // broadcast.
                                    BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dalex.getXwyingdanid());
                                    if (dynamic != null) {
                                        i.putExtra("dynamic", dynamic);
                                        sendBroadcast(i);
                                    }
                                    onToast(new OnDismissCallbackListener("赢单成功", 2) {
                                        @Override
                                        public void onCallback() {
                                            finish();
                                        }
                                    });
                                }
                                
                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    // For error code -25101 the screen still sends the win
                                    // notification and closes once the toast is dismissed. It also
                                    // closes BusinessDynamicActivity when CrmObjectCache still
                                    // holds it.
                                    if (errorCode.equals("-25101")) {
                                        onToast(new OnDismissCallbackListener(errorMsg, 1) {
                                            @Override
                                            public void onCallback() {
                                                if (CrmObjectCache.getInstance()
                                                        .getActivityInTree(
                                                                BusinessDynamicActivity.class
                                                                        .getName()) != null)
                                                    CrmObjectCache
                                                            .getInstance()
                                                            .getActivityInTree(
                                                                    BusinessDynamicActivity.class
                                                                            .getName())
                                                            .finish();
                                                BusinessObserver.notifyWin(BusinessWinActivity.this, business);
                                                finish();
                                            }
                                        });
                                    } else {
                                        onToast(errorMsg);
                                    }
                                    
                                }
                            });
                            
                }
                break;
        }
        
        return false;
    }

    @Override
    public void execute(int what, Object object) {
        switch (what) {
            case UI_Event_Submit:
                // The record is built before either branch, because both the workflow data and the
                // direct yingdan call read dalex.
                setProperty();
                if(business.isWinEnable()) {
                    workflowItem = WorkflowItemDALEx.get().queryByName("赢单");
                    // If no workflow with the given name exists, no message is posted, so
                    // handleMessage is not reached for this attempt.
                    if (workflowItem != null) {
                        appdata = makeAppData();
                        WorkflowService service = new WorkflowService();
                        sethandleMessage(UI_Event_Submit, service.workflowPreAdd(
                                workflowItem.getFlowid(), appdata));
                    }
                } else {
                   String result = ServiceFactory.BusinessService.yingdan(dalex);
                   // When the server answered, refresh the opportunity and its new win activity here,
                   // off the UI thread and before handleMessage notifies, so listeners read current data.
                   if (!TextUtils.isEmpty(result)) {
                       ServiceFactory.BusinessService.bizChanceInfo(dalex.getXwopporid());
                       ServiceFactory.BusinessService.bizActivityInfo(dalex.getXwyingdanid());
                   }
                   sethandleMessage(UI_Event_Submit, result);
                }
                break;
        }
    }

    /**
     * Serializes the current dalex's getAFValue() to JSON; it must be called after setProperty.
     */
    private String makeAppData() {
        return new Gson().toJson(dalex.getAFValue());
    }

    /**
     * Message.obtain ties the message to handler, so sendMessage delivers it to handleMessage.
     * With a null handler the result is dropped.
     */
    private void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

    @Override
    protected List<String> validate() {
        // The parent's list is discarded; only the container's single validation message, when
        // non-empty, is returned.
        super.validate();
        List<String> result = new ArrayList<String>();
        String validate = container.validate();
        if (!TextUtils.isEmpty(validate))
            result.add(validate);
        return result;
    }

    @Override
    protected boolean submit() {
        // The task starts only when super.submit() returns true. The method returns true either
        // way.
        boolean validate = super.submit();
        if (validate) {
            UICore.eventTask(BusinessWinActivity.this, BusinessWinActivity.this,
                    UI_Event_Submit, "正在提交申请...", null);
        }
        return true;

    }

    protected void setProperty() {
        dalex = new BusinessWinDALEx();
        dalex.setXwcustid(business.getXwcustid());
        dalex.setXwopporid(business.getXwopporid());
        // A fresh UUID on every call means a repeated submit sends a different win id. That same
        // id is later used to find the win activity after success.
        dalex.setXwyingdanid(UUID.randomUUID().toString());
        dalex.setAnnotationField(container.getFixFieldValue());
        dalex.setExpandfields(container.getExpandFieldValue());
    }
}
