/*
 * Shows an existing business opportunity read-only and starts a claim workflow for it. onCreate
 * loads the local copy and fills an info-mode form with its fixed and expand fields. The next
 * button hands this page to UICore.eventTask, and execute finds the claim workflow and serialises
 * the record into appdata. It then calls workflowPreAdd and posts the reply through the handler.
 * handleMessage parses that reply and, on success, opens BusinessClaimSubmitActivity with the flow
 * details, appdata, pre-add params and business, so workflowItem and appdata must be set by
 * execute before the message is handled.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreAddEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

/**
 * 商机认领，先引发UI效果
 *
 */
public class BusinessClaimActivity extends BasicSherlockActivity implements BasicUIEvent ,Handler.Callback{

	/**
	 * Created and filled only when a business extra was passed.
	 */
	FieldLabelContainer container;
	private BusinessDALEx business;
	
	
	/**
	 * Set in execute and read in the success callback; a message is posted only when it is
	 * non-null.
	 */
	private WorkflowItemDALEx workflowItem;
	private Handler handler;
	private static final int UI_Event_Submit = 101;
	/**
	 * JSON of the record's values built in execute and forwarded to the submit page.
	 */
	private String appdata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_business_claim);
		handler=new Handler(this);
		getDefaultNavigation().setTitle("商机认领");
		getDefaultNavigation().setRightButton("下一步", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		// Only the primary right button is shown.
		getDefaultNavigation().getRightButton2().hide(true);
		business = (BusinessDALEx) getIntent().getSerializableExtra("business");
		if (business!=null) {
			BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
			if (localBusiness!=null) {
				business = localBusiness;
			}
			container = (FieldLabelContainer) findViewById(R.id.business_delay_container);
			container.setMode(FieldLabelContainer.Mode.INFO);
			List<FieldDescriptDALEx> descripts = FieldDescriptDALEx.get().queryByEntityregFieldName("商机");
			container.addLabel(descripts,false);
			// Expand fields are merged over the fixed-field map with putAll, so an expand value
			// wins when both use the same key.
			Map<String,String> fields = business.getAnnotationFieldValue();
			if (business.getExpandfields()!=null) {
				Map<String,String> expandFields = business.getExpandfields();
				fields.putAll(expandFields);
			}
			container.setFieldValue(fields);
			//所属客户
			IContent xwcustname = container.getLabel("xwcustid");
			// If the customer label stays empty after filling, it is set from the stored customer
			// name instead.
			if (TextUtils.isEmpty(xwcustname.getFieldValue())) {
				if (xwcustname instanceof ContentCustomerSelect) {
					ContentCustomerSelect custname = (ContentCustomerSelect) xwcustname;
					custname.setByCustname(business.getXwcustname());
				}
				
			}
		}
	}
	
	@Override
	protected boolean submit() {
		if(super.submit()){
			UICore.eventTask(this,
					this, UI_Event_Submit, "请稍候...",
					null);
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UI_Event_Submit:
			/*
			 * Call App Logic
			 */
			final String result = (String) msg.obj;
			new WorkflowPreAddEntity().handleResponse(result,
					new ResponseEntity.OnResponseListener() {
						@Override
						public void onTimeout() {
							onToast("商机认领申请超时");
						}

						@Override
						public void onSuccess(String jsonStr,
								ResponseEntity entity) {
							WorkflowPreAddEntity result = (WorkflowPreAddEntity ) entity;
							WorkflowPreAddParams params = result.response_params;
							// The submit page is opened only when the reply carries params;
							// otherwise nothing further happens.
							if (params!=null) {
								Intent intent = new Intent(BusinessClaimActivity.this, BusinessClaimSubmitActivity.class);
								intent.putExtra("flowid", workflowItem.getFlowid());
								intent.putExtra("flowname", workflowItem.getFlowname());
								intent.putExtra("appid", workflowItem.getAppid());
								intent.putExtra("appdata", appdata);
								intent.putExtra("params", params);
								intent.putExtra("business", business);
								startActivity(intent);
							}
						}

						@Override
						public void onError(String errorCode, String errorMsg) {
							onToast(errorMsg);
						}
					});

			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		workflowItem = WorkflowItemDALEx.get().queryByName("商机认领");
		// With no workflow item of that name, no message is posted and handleMessage is not
		// reached.
		if (workflowItem != null) {// 业务判断
			appdata = makeAppData();
			sethandleMessage(UI_Event_Submit,
					new WorkflowService().workflowPreAdd(
							workflowItem.getFlowid(), appdata));
		}
	}
	
	/**
	 * Posting through the handler created in onCreate makes handleMessage run on the main looper;
	 * with no handler the result is dropped.
	 */
	private void sethandleMessage(int what, Object obj) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	/**
	 * Serialises the record's getAFValue map with Gson to form appdata.
	 */
	private String makeAppData() {
		Gson gson = new Gson();
		return gson.toJson(business.getAFValue());
	}

	
}
