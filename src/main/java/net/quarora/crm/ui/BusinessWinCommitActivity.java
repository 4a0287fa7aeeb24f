/*
 * Submits an approval decision on a win workflow and reacts to the server's reply. submitToService
 * copies the case details, the user's choice and remark, the next handler and the next step name
 * into the shared params object, then calls yingdanaudit. handleMessage treats "200" as success:
 * it refreshes the report-business list and the affairs list, closes WorkflowDetailActivity if
 * cached, and finishes after the toast. Any other non-empty reply is shown to the user, and an
 * empty one as a timeout.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.model.WorkflowCommitParams;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BusinessWinCommitActivity extends WorkflowCommitActivity {

    protected static final String Tag_business = "business";

    BusinessDALEx business;
    /**
     * One instance is reused across submits. submitToService overwrites every field it sets each
     * time, so no value from an earlier attempt carries over.
     */
    WorkflowCommitParams params = new WorkflowCommitParams();

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
    }

    @Override
    protected String submitToService() {
        WorkflowDetailData.CaseInfo info = detailData.getCaseInfo();
        params.caseid = info.caseid;
        params.appid = info.appid;
        params.flowid = info.flowid;
        params.flowname = info.flowname;
        params.choice = choice;
        params.remark = mark.getText().toString();
        params.itemid = info.itemid;

        // With no next handler selected, both handler fields are sent as empty strings rather than
        // left over or null.
        if (selectedUser != null) {
            params.handeruserid = selectedUser.getUsernumber();
            params.handerusername = selectedUser.getUsername();
        } else {
            params.handeruserid = "";
            params.handerusername = "";
        }

        params.bizid1 = info.bizid1;
        params.bizid2 = info.bizid2;
        params.submitdata = createSubmitData();
        // The step name comes from the pre-commit data, so that data must be loaded before a
        // submit.
        params.stepname = preCommitDatas.nextstepinfo.StepName;
        return ServiceFactory.BusinessService.yingdanaudit(params);
    }

    @Override
    public boolean handleMessage(Message msg) {
        String result = (String) msg.obj;
        // The constant comes first in the comparison, so a null result falls through to the
        // timeout branch without an exception.
        if ("200".equals(result))// 提交成功
        {
            onToast(new OnDismissCallbackListener("提交成功", 2) {
                @Override
                public void onCallback() {
                    super.onCallback();
                    finish();
                }
            });

            BusinessObserver.notifyList(BusinessWinCommitActivity.this, BusinessObserver.ListType.ReportBusiness);
            sendBroadcast(new Intent("broadcast_refresh_myAffairs"));

            WorkflowDetailActivity detailActivity = (WorkflowDetailActivity) CrmObjectCache.getInstance()
                    .getActivityInTree(WorkflowDetailActivity.class.getName());
            // The detail screen is closed only if CrmObjectCache still holds it, so nothing
            // happens when it was already gone.
            if (detailActivity != null)
                detailActivity.finish();

        } else if (!TextUtils.isEmpty(result)) {
            onToast(result);
        } else
            onToast("提交超时");

        return false;
    }

}
