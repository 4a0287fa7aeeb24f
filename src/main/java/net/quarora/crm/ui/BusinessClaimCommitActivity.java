/*
 * Approval step for a business claim. submitToService builds WorkflowCommitParams from the loaded
 * case info, the chosen option, the remark, the selected handler and the next step name, then
 * sends them with claimAudit. handleMessage reads the JSON reply into BizClaimAuditEntity. On
 * success it refreshes the claimed opportunity, closes the workflow detail page and this page
 * after the dialog, and broadcasts an affairs refresh. params is shared so that handleMessage can
 * reuse the bizid1 set during submission.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.entity.business.BizClaimAuditEntity;
import net.quarora.crm.data.model.WorkflowCommitParams;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 商机认领审批
 *
 */
public class BusinessClaimCommitActivity extends WorkflowCommitActivity {

	protected static final String Tag_business = "business";
	
	BusinessDALEx business;
	
	/**
	 * Kept as a field so handleMessage can read bizid1 after submitToService filled it.
	 */
	WorkflowCommitParams params = new WorkflowCommitParams();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Without a selected handler, empty strings are sent for both handler fields.
		if (selectedUser!=null){
			params.handeruserid = selectedUser.getUsernumber();
			params.handerusername = selectedUser.getUsername();
		}  else {
			params.handeruserid = "";
			params.handerusername = "";
		}
		// The step name comes from the pre-commit reply's next step info.
		params.stepname = preCommitDatas.nextstepinfo.StepName;
		params.bizid1 = info.bizid1;
		params.submitdata = createSubmitData();
		return ServiceFactory.BusinessService.claimAudit(params);
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		String result = (String) msg.obj;
		BizClaimAuditEntity entity = new Gson().fromJson(result, BizClaimAuditEntity.class);
		// Success needs an empty error_code and non-null response_params, and
		// response_params.result then decides between success and failure text.
		if (TextUtils.isEmpty(entity.error_code)&&entity.response_params!=null) {
			if (entity.response_params.result) {
				// Asks the service for fresh details of the claimed opportunity.
				ServiceFactory.BusinessService.bizChanceInfo(params.bizid1);
				onToast(new OnDismissCallbackListener("提交成功", 2) {
					@Override
					public void onCallback() {
						super.onCallback();
						// The detail page is looked up by class name in the activity cache and
						// closed only when it is present.
						WorkflowDetailActivity detailActivity = (WorkflowDetailActivity) CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
						if (detailActivity!=null) detailActivity.finish();
						finish();
					}
				});
				sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
			} else {
				// The service's message is preferred, and a fixed timeout text is used when it is
				// empty.
				if (!TextUtils.isEmpty(entity.response_params.message)) onToast(entity.response_params.message);
				else onToast("提交超时");
			}
			
		} else  if ("-25101".equals(entity.error_code)) {
				//独占未通过
			onToast(new OnDismissCallbackListener(entity.error_msg,1) {
				@Override
				public void onCallback() {
					// For this error code, after the dialog is dismissed the detail page, if still
					// open, and this page are both closed.
					if (CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName())!=null) {
						CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName()).finish();
					}
					finish();
				}
			});
		}
		return false;
	}
	
}
