/*
 * Final step of filing a business report, built on WorkflowAddActivity. onCreate reads the
 * business from the "business" extra. submitToService fills WorkflowRequestParams with a new case
 * id, the current user as flow user, the opportunity and customer ids, the chosen approver, copy
 * users and app data, then calls reportapply. onSuccess also finishes the BusinessReportActivity
 * that started this flow and sends a report notification.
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

public class BusinessReportSubmitActivity extends WorkflowAddActivity {

	protected static final String Tag_business = "business";
	
	BusinessDALEx business;
	
	/**
	 * One instance is kept and overwritten on each submit.
	 */
	WorkflowRequestParams requestParams = new WorkflowRequestParams();
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		getDefaultNavigation().setTitle("商机报备");
		business = (BusinessDALEx) getIntent().getSerializableExtra(Tag_business);
	}
	
	@Override
	protected String submitToService() {
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
    	// A random UUID makes each submission a new case.
    	requestParams.caseid = UUID.randomUUID().toString();
    	requestParams.flowid = flowid;
    	requestParams.flowname = flowname;
    	requestParams.flowuserid = me.getUsernumber();
    	requestParams.flowusername = me.getUsername();
    	// bizid1 carries the opportunity id and bizid2 its customer id.
    	requestParams.bizid1 = business.getXwopporid();
    	requestParams.bizid2 = business.getXwcustid();
    	requestParams.appid = appid;
    	requestParams.handeruserid = approver.getUsernumber();
    	requestParams.handerusername = approver.getUsername();
    	requestParams.copyuser = users;
    	requestParams.appdata = appdata;
    	// The remark is always sent empty from this screen.
    	requestParams.remark = "";
    	requestParams.stepname = params.getInfo().getStepName();
		return ServiceFactory.BusinessService.reportapply(requestParams);
	}
	
	@Override
	public void onSuccess() {
		super.onSuccess();
		// Finishes the earlier report screen found in the object cache, so going back does not
		// return to it.
		CrmObjectCache.getInstance().getActivityInTree(BusinessReportActivity.class.getName()).finish();
		BusinessObserver.notifyReport(this, business);
	}
}
