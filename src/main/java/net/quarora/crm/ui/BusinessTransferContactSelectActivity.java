/*
 * Lets the user pick one contact as the new owner of the opportunities passed in as JSON, then
 * transfers them to that contact. onCreate decodes the list into businessList and sets up the
 * submit button. The button checks the selection and asks for confirmation, then starts the
 * Event_submit task through UICore.eventTask with the chosen ContactDALEx. execute calls
 * bizChanceTransfer on that task and posts the reply to the handler. handleMessage then either
 * reports the error or notifies BusinessObserver, returns RESULT_OK and finishes.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class BusinessTransferContactSelectActivity extends ContactSingleChoiceActivity{

    // Event code shared by the confirm dialog's eventTask call, execute and handleMessage, so all
    // three must use the same value.
    private static final int Event_submit = 10101;
    
    // Filled in onCreate from the "transefData" extra, then read twice: by execute for the
    // transfer call, and by handleMessage to collect the opportunity ids after success.
    List<BusinessDALEx> businessList;
    
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        getDefaultNavigation().setTitle("选择新负责人");
        String selectedData = getIntent().getStringExtra("transefData");
        
        // The anonymous TypeToken subclass keeps the generic List<BusinessDALEx> type, so Gson
        // builds BusinessDALEx items rather than generic maps.
        businessList = new Gson().fromJson(selectedData, new TypeToken<List<BusinessDALEx>>() {
        }.getType());
        getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                String singleSelected = contactAdapter.getSingleChoiceSelected();
                if(TextUtils.isEmpty(singleSelected)){
                    onToast("请选择人员");
                }else{
                    // The adapter yields only a user number, so the full contact is loaded locally
                    // for the dialog title and the transfer call. If no contact matches, the click
                    // does nothing.
                    final ContactDALEx manager = ContactDALEx.get().queryByUsernumber(singleSelected);
                    
                    if(manager!=null){
                        
                        SweetAlertDialog dialog = new SweetAlertDialog(BusinessTransferContactSelectActivity.this, SweetAlertDialog.NORMAL_TYPE);
                        dialog.setTitleText("确定把选中商机转移给:"+manager.getUsername()+"?");
                        dialog.setCancelText("取消");
                        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        });
                        dialog.setConfirmText("确定");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // The contact is passed as the event object and comes back as obj
                                // in execute under Event_submit.
                                UICore.eventTask(BusinessTransferContactSelectActivity.this, BusinessTransferContactSelectActivity.this, Event_submit, "正在提交数据，请稍候...", manager);
                            }
                        });
                        dialog.show();
                    }
                }
                
            }
        });
        
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
        case Event_submit:
            ContactDALEx selectedManager = (ContactDALEx) obj;
            String result = ServiceFactory.BusinessService.bizChanceTransfer(businessList, selectedManager);
            // The service reply is not handled here but posted to the handler, so handleMessage
            // deals with it as a separate step.
            sethandleMessage(Event_submit, result);
            break;
        }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case Event_submit:
            String result = (String) msg.obj;
            if(TextUtils.isEmpty(result)) {
                onToast("商机转移失败");
            } else {
                // Only the exact string "200" counts as success. Any other non-empty reply is
                // shown to the user as it stands.
                if(result.equals("200")) {
                    List<String> opporids = new ArrayList<String>();
                    for(BusinessDALEx b : businessList) {
                        opporids.add(b.getXwopporid());
                    }
                    BusinessObserver.notifyBusinessTranself(this, opporids);

                    onToast(new OnDismissCallbackListener("商机转移成功") {
                        @Override
                        public void onCallback() {
                            super.onCallback();
                            // RESULT_OK is what BusinessTransferSelectActivity checks for request
                            // code 106, so that screen closes as well once the toast is dismissed.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    onToast(result);
                }

            }
            break;
        }
        // Returning false tells the Handler the message was not fully consumed, so the Handler's
        // own handleMessage also runs.
        return false;
    }
    
    // When the inherited handler is null, the message is never sent and the transfer result is
    // silently dropped.
    private void sethandleMessage(int what, Object obj) {
        if (handler != null) {
            Message localMessage = Message.obtain(handler, what, obj);
            handler.sendMessage(localMessage);
        }
    }

}
