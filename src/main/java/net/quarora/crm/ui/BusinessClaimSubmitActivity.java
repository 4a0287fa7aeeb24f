/*
 * Final step of a business claim application. onCreate reads the business and remark extras.
 * submitToService fills WorkflowRequestParams with a new case id, the flow fields held by the base
 * page, the current user as applicant, the approver, copy users, appdata and the step name, then
 * sends them with claimApply. handleMessage parses the reply through BizClaimApplyEntity. On
 * success it closes BusinessClaimActivity at once and this page after the dialog.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Message;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizClaimApplyEntity;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BusinessClaimSubmitActivity extends WorkflowAddActivity {

	/**
	 * Same key under which BusinessClaimActivity passes the opportunity.
	 */
	protected static final String Tag_business = "business";
	protected static final String Tag_remark = "remark";
	
	BusinessDALEx business;
	String remark;
	BizClaimApplyEntity.ResponseParams responseParams;
	
	/**
	 * Reused across submissions; every field is overwritten on each submitToService call.
	 */
	WorkflowRequestParams requestParams = new WorkflowRequestParams();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().setTitle("商机认领");
		business = (BusinessDALEx) getIntent().getSerializableExtra(Tag_business);
		remark = getIntent().getStringExtra(Tag_remark);
	}
	
	@Override
	protected String submitToService() {
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		// Each submission gets a new random case id.
		requestParams.caseid = UUID.randomUUID().toString();
		requestParams.flowid = this.flowid;
		requestParams.flowname = this.flowname;
		requestParams.flowuserid = me.getUsernumber();
		requestParams.flowusername = me.getUsername();
		requestParams.bizid1 = business.getXwopporid(); //商机id
		// Only the opportunity id is sent as a business id; the second stays empty.
		requestParams.bizid2 = "";
		requestParams.appid = this.appid;
		requestParams.handeruserid = approver.getUsernumber();
		requestParams.handerusername = approver.getUsername();
		requestParams.copyuser = this.users;
		requestParams.appdata = this.appdata;
		requestParams.remark = this.remark;
		// The step name is taken from the pre-add params held by the base page.
		requestParams.stepname = params.getInfo().getStepName();
		return ServiceFactory.BusinessService.claimApply(requestParams);
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		String result = (String) msg.obj;
		// responseParams is only set in onSuccess; on timeout or error it stays null.
		responseParams = null;
		new BizClaimApplyEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
			
			@Override
			public void onTimeout() {
				onToast("商机认领申请超时");
			}
			
			@Override
			public void onSuccess(String json, ResponseEntity response) {
				BizClaimApplyEntity entity =  (BizClaimApplyEntity) response;
				responseParams = entity.response_params;
			}
			
			@Override
			public void onError(String errorCode, String errorMsg) {
				onToast(errorMsg);
			}
		});
		
		// Timeout and error text were already shown by the callbacks, so nothing more is done
		// here.
		if (responseParams == null)
			return false;
		if (!responseParams.result) 
			onToast(responseParams.message);
		else {
			
			//finsh前2页
			CrmObjectCache.getInstance().getActivityInTree(BusinessClaimActivity.class.getName()).finish();
			
			onToast( new OnDismissCallbackListener("申请成功",2) 
			{
				@Override
				public void onCallback() {
					super.onCallback();
					finish();
				}
			});
		}
		return false;
	}

}
