/*
 * Sends an opportunity's win record to the win workflow and handles the server's reply. onCreate
 * reads the opportunity and its win record from the intent. submitToService fills a new
 * WorkflowRequestParams from the logged-in contact, the inherited flow, approver, copy users and
 * form data, then returns the service's raw reply. handleMessage parses that reply for the submit
 * event only. On success, the opportunity the server returns replaces the held one and is saved,
 * but only when it has an id. onSuccess then closes the win screen and notifies the business
 * observers with the current opportunity.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.business.BizYingdanapplyEntity;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;

/**
 * 赢单申请: sends the win record ("businesswin") of an opportunity ("business") to the win
 * workflow, as the second step after the win screen.
 */
public class BusinessWinSubmitActivity extends WorkflowAddActivity {

	/**
	 * Extra keys for the serialized opportunity and win record. submitToService uses both values
	 * without a null check, so the caller must pass both.
	 */
	protected static final String Tag_business = "business";
	protected static final String Tag_businesswin = "businesswin";

	BusinessDALEx business;
	BusinessWinDALEx businessWin;

	WorkflowRequestParams requestParams = new WorkflowRequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().setTitle("赢单申请");
		business = (BusinessDALEx) getIntent().getSerializableExtra(Tag_business);
		businessWin = (BusinessWinDALEx) getIntent().getSerializableExtra(Tag_businesswin);
	}

	@Override
	protected String submitToService() {
		// me is used without a null check, so a contact record must exist for the last account.
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		// A fresh random case id is made on every call, so each submission starts a separate
		// workflow case.
		requestParams.caseid = UUID.randomUUID().toString();
		requestParams.flowid = flowid;
		requestParams.flowname = flowname;
		requestParams.flowuserid = me.getUsernumber();
		requestParams.flowusername = me.getUsername();
		// bizid1 is the opportunity, bizid2 its win record
		requestParams.bizid1 = business.getXwopporid();
		requestParams.bizid2 = businessWin.getXwyingdanid();
		requestParams.appid = appid;
		requestParams.handeruserid = approver.getUsernumber();
		requestParams.handerusername = approver.getUsername();
		requestParams.copyuser = users;
		requestParams.appdata = appdata;
		requestParams.remark = "";
		requestParams.stepname = params.getInfo().getStepName();
		return ServiceFactory.BusinessService.yingdanapply(businessWin, requestParams);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only the submit event's reply is parsed here; both paths return false.
		if (msg.what != UI_Event_Submit) {
			return false;
		}
		new BizYingdanapplyEntity().handleResponse((String) msg.obj, new ResponseEntity.OnResponseListener() {
			@Override
			public void onSuccess(String json, ResponseEntity entity) {
				BusinessDALEx updated = ((BizYingdanapplyEntity) entity).response_params;
				// Without an id in the reply, the opportunity from the intent stays and is the one
				// passed to the observers.
				if (updated != null && !TextUtils.isEmpty(updated.getXwopporid())) {
					BusinessDALEx.get().save(updated);
					business = updated;
				}
				// The call is qualified because the listener's own onSuccess(String,
				// ResponseEntity) hides the activity's onSuccess() by name inside this anonymous
				// class.
				BusinessWinSubmitActivity.this.onSuccess();
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				onToast(errorMsg);
			}

			@Override
			public void onTimeout() {
				onToast("赢单申请超时");
			}
		});
		return false;
	}

	@Override
	public void onSuccess() {
		super.onSuccess();
		// closes the win screen that opened this one
		Activity winActivity = CrmObjectCache.getInstance().getActivityInTree(BusinessWinActivity.class.getName());
		// Null when the win screen is not in the cached activity tree, and then nothing is closed.
		if (winActivity != null) {
			winActivity.finish();
		}
		BusinessObserver.notifyWin(this, business);
	}
}
