/*
 * Shows a business opportunity read-only as labelled fields and starts its "商机报备" workflow.
 * onCreate takes the business from the intent, prefers the stored row with the same id, and fills
 * the container from the "商机" field descriptors. It then runs a BusinessTask with code 104, whose
 * completion re-reads the row and refills the fields, including the customer. The "下一步" button
 * runs an event task: execute looks up the workflow by name, serializes the business values to
 * JSON and calls workflowPreAdd. handleMessage then parses the reply and opens
 * BusinessReportSubmitActivity. workflowItem and appdata are set in execute and read later in
 * handleMessage.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreAddEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

public class BusinessReportActivity extends BasicSherlockActivity implements BasicUIEvent,Handler.Callback{

	/**
	 * 0x65 equals 101, the literal code the "下一步" button passes to UICore.eventTask, so that click
	 * reaches both the execute case and the handleMessage case.
	 */
	private static final int UI_Event_Submit = 0x65;
	
	/**
	 * Replaced by the stored copy whenever one exists, so later steps work on the database version
	 * rather than the intent copy.
	 */
	private BusinessDALEx business;
	
	private FieldLabelContainer container;
	
	private Handler handler;
	
	private WorkflowItemDALEx workflowItem;
	private String appdata;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_business_report);
		handler = new Handler(this);
		getDefaultNavigation().setRightButton("下一步", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UICore.eventTask(BusinessReportActivity.this,BusinessReportActivity.this,101, "请稍候...",null);
			}
		});
		getDefaultNavigation().getRightButton2().hide(true);
		getDefaultNavigation().setTitle("商机报备");
		business = (BusinessDALEx) getIntent().getSerializableExtra("business");
		if(business!=null){
			// Looks up the stored row by opportunity id; if none exists, the object from the
			// intent stays in use.
			BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
			if(localBusiness!=null){
				business = localBusiness;
			}
			container = (FieldLabelContainer) findViewById(R.id.business_report_container);
			// INFO mode shows the labels for reading.
			container.setMode(FieldLabelContainer.Mode.INFO);
			
			List<FieldDescriptDALEx> descripts = FieldDescriptDALEx.get().queryByEntityregFieldName("商机");
			container.addLabel(descripts,false);
			// Applied in two passes: the annotated field values first, then the expanded custom
			// fields.
			container.setFieldValue(business.getAnnotationFieldValue());
			container.setFieldValue(business.getExpandfields());
			
			// After the task finishes, the stored row is read again and both value passes are
			// repeated, so changes saved while it ran are shown.
			BusinessTask task = new BusinessTask(this,104) {
				@Override
				protected void onPreExecute() {
					loading("正在加载数据，请稍候...");
				}
				@Override
				protected void onPostExecute(String result) {
					dismissLoading();
					BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
					if(localBusiness!=null){
						business = localBusiness;
					}
					container.setFieldValue(business.getAnnotationFieldValue());
					container.setFieldValue(business.getExpandfields());
					// The customer selector is filled separately with both the customer id and the
					// name.
					ContentCustomerSelect customer = (ContentCustomerSelect) container.getLabel("xwcustid"); 
					if(customer != null){
						customer.setFieldValue(business.getXwcustid(), business.getXwcustname());
					}
				}
			};
			// The opportunity id is the task's only argument.
			task.startTask(this,new String [] {business.getXwopporid()});
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UI_Event_Submit:
			String result = (String) msg.obj;
			// handleResponse routes the reply to exactly one of the timeout, success or error
			// callbacks below.
			WorkflowPreAddEntity data = new WorkflowPreAddEntity();
			data.handleResponse(result, new ResponseEntity.OnResponseListener() {
				@Override
				public void onTimeout() {
					onToast("商机报备申请超时");
				}
				
				@Override
				public void onSuccess(String json, ResponseEntity response) {
					WorkflowPreAddEntity data = (WorkflowPreAddEntity) response;
					WorkflowPreAddParams responseParams = data.response_params;
					// Without response params nothing happens and no message is shown.
					if(responseParams != null){
						Intent i = new Intent(BusinessReportActivity.this,BusinessReportSubmitActivity.class);
						// The next screen gets the flow identity, the same JSON that was sent to
						// the pre-add call, the returned params and the business.
						i.putExtra("flowid", workflowItem.getFlowid());
						i.putExtra("flowname", workflowItem.getFlowname());
						i.putExtra("appid", workflowItem.getAppid());
						i.putExtra("appdata", appdata);
						i.putExtra("params", responseParams);
						i.putExtra("business", business);
						startActivity(i);
					}
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {
					onToast(errorMsg);
				}
			});
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case UI_Event_Submit:
			// If the workflow is not found or business is null, nothing is posted, so
			// handleMessage never runs and the user gets no message.
			workflowItem = WorkflowItemDALEx.get().queryByName("商机报备");
			if(workflowItem!=null && business!=null){
				// Stored in a field so handleMessage can forward the exact JSON that was
				// submitted.
				appdata = makeAppData();
				WorkflowService service = new WorkflowService();
				String result = service.workflowPreAdd(workflowItem.getFlowid(), appdata);
				sethandleMessage(UI_Event_Submit, result);
			}
			break;
		}
	}
	
	/**
	 * Serializes the business's getAFValue() result with Gson.
	 */
	private String makeAppData(){
		return new Gson().toJson(business.getAFValue());
	}
	
	private void sethandleMessage(int what, Object obj){
		if(handler!=null){
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}
}
