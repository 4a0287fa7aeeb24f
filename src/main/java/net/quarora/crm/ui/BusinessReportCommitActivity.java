/*
 * Sends an approval decision for a business report workflow step. submitToService fills one reused
 * WorkflowCommitParams from the loaded case info, the current choice, the remark and the selected
 * handler, then calls reportaudit. handleMessage reads the reply string. On "200" it shows a toast
 * that closes this screen, notifies the report-business list, broadcasts a refresh of my affairs
 * and finishes a cached WorkflowDetailActivity if one exists.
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

public class BusinessReportCommitActivity extends WorkflowCommitActivity {

	protected static final String Tag_business = "business";
	
	BusinessDALEx business;
	
	WorkflowCommitParams params = new WorkflowCommitParams();
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
	}
	
	@Override
	protected String submitToService() {
		// The ids and names come from detailData, so the case details must already be loaded
		// before submitting.
		WorkflowDetailData.CaseInfo info = detailData.getCaseInfo();
        params.caseid = info.caseid;
        params.appid = info.appid;
    	params.flowid = info.flowid;
    	params.flowname = info.flowname;
    	params.choice = choice;
        params.remark = mark.getText().toString();
    	params.itemid = info.itemid;
		
		// With no handler chosen, empty strings are sent instead of null.
		if(selectedUser!=null){
	    	params.handeruserid = selectedUser.getUsernumber();
	    	params.handerusername = selectedUser.getUsername();
		}else{
	    	params.handeruserid = "";
	    	params.handerusername = "";
		}
		params.bizid1 = info.bizid1;
    	params.submitdata = createSubmitData();
    	// The step name comes from the pre-commit data's next step, so the pre-commit call must
    	// have finished first.
    	params.stepname = preCommitDatas.nextstepinfo.StepName;
		return ServiceFactory.BusinessService.reportaudit(params);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean handleMessage(Message msg) {
		String result = (String) msg.obj;
		// Comparing the literal first handles a null reply; a null or empty reply falls through to
		// the timeout message.
		if("200".equals(result)){
			onToast(new OnDismissCallbackListener("提交成功",2) {
				@Override
				public void onCallback() {
					super.onCallback();
					finish();
				}
			});
			BusinessObserver.notifyList(this, BusinessObserver.ListType.ReportBusiness);
			sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
			// The workflow detail screen found in the object cache is closed as well, so it does
			// not stay open with stale state after the decision.
			WorkflowDetailActivity detailActivity = (WorkflowDetailActivity) CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
			if(detailActivity!=null){
				detailActivity.finish();
			}
		}else if(!TextUtils.isEmpty(result)){
			onToast(result);
		}else{
			onToast("提交超时");
		}
		return false;
	}
}
