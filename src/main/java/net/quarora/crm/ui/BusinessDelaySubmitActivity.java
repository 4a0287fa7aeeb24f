/*
 * Final step of a business delay request. It reads the business and remark extras and builds a
 * WorkflowRequestParams with a fresh random case id. The current user is the applicant, and the
 * flow ids, approver, copied users, appdata and step name are inherited from WorkflowAddActivity.
 * The request is sent with delayapply. On success it finishes the first delay page and notifies
 * business observers of the delay.
 */
package net.quarora.crm.ui;

import android.os.Bundle;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;

/**
 * @ClassName: BusinessDelaySubmitActivity
 * @Description: 商机延期提交页面
 */
public class BusinessDelaySubmitActivity extends WorkflowAddActivity {

    WorkflowRequestParams requestParams = new WorkflowRequestParams();
    BusinessDALEx business;
    String remark;

    protected static final String Tag_business = "business";
    protected static final String Tag_remark = "remark";

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        getDefaultNavigation().setTitle("延期申请");
        business = (BusinessDALEx) getIntent().getSerializableExtra(Tag_business);
        remark = getIntent().getStringExtra(Tag_remark);

    }

    @Override
    protected String submitToService() {
        // The applicant is the contact whose user number matches the last logged-in account.
        ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
        // Each submission gets a new random case id.
        requestParams.caseid = UUID.randomUUID().toString();
        requestParams.flowid = flowid;
        requestParams.flowname = flowname;
        requestParams.flowuserid = me.getUsernumber();
        requestParams.flowusername = me.getUsername();
        requestParams.bizid1 = business.getXwopporid();
        // Only the business id is sent; the second business id is always empty.
        requestParams.bizid2 = "";
        requestParams.appid = appid;
        requestParams.handeruserid = approver.getUsernumber();
        requestParams.handerusername = approver.getUsername();
        requestParams.copyuser = users;
        requestParams.appdata = appdata;
        requestParams.remark = remark;
        requestParams.stepname = params.getInfo().getStepName();
        return ServiceFactory.BusinessService.delayapply(requestParams);
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        // Finishes the delay page found in CrmObjectCache, so going back does not return to the
        // first step.
        CrmObjectCache.getInstance().getActivityInTree(BusinessDelayActivity.class.getName()).finish();
		BusinessObserver.notifyDelay(this, business);
    }
}
