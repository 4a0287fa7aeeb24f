/*
 * Resubmits an existing workflow case through the same form layout as the add screen. It prefills
 * the fields, photos and the customer and business links from the case in the intent. On the next
 * button, after validation, execute uploads photos, builds the appdata JSON and calls
 * WorkflowService.workflowPreCommit with the workflow data and the "重新发起" choice. A successful
 * response stores its params in responseData and posts a message to a main-thread Handler.
 * handleMessage then opens WorkflowEditCommitActivity, and this screen finishes when that returns
 * RESULT_OK. The selection fields are shared by the chooser results, the cancel callback and
 * createAppData.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreCommitEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.PhotoSelectGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowPreEditActivity extends MultiMediaActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback, LabelEditText.onCancelListener{
	private String appid;
	private String flowid;

	//原始的申请
	WorkflowDetailData.CaseInfo caseInfo = null;
	/**
	 * Whole workflow detail from the intent. It is passed to workflowPreCommit and forwarded
	 * unchanged to the commit screen.
	 */
	WorkflowDetailData data;
	
	//选择的客户和机会
	CustomerDALEx selectedCustomer = null;
	BusinessDALEx selectedBusiness = null;
	
	private static final int REQUEST_CUSTOMER = 1023;
	private static final int REQUEST_BUSINESS = 1024;
	public final static String WORKFLOW_PREADD_CUSTID = "workflow_preadd_custid";
	
	private String appdata;
	private static final int UI_Event_Submit = 10101;
	/**
	 * Must stay distinct from the two chooser request codes, because onActivityResult switches on
	 * all three.
	 */
	public static final int WORKFLOW_EDIT = 853;
	
	//页面控件
	private PhotoSelectGridView gridview_photo;
	
	private LinearLayout container;
	private LabelEditText flowContent;//申请内容
	private LabelEditText flowCount;//申请数量
	private LabelEditText flowUnit;//单位
	private LabelEditText flowRemark;//备注
	private LabelEditText flowCustomer;//关联客户
	private LabelEditText flowBuz;//关联业务
	
	/**
	 * Params of the last successful pre-commit response. handleMessage treats null as a failed
	 * submit.
	 */
	WorkflowPreCommitParams responseData;
	Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flowid = getIntent().getStringExtra("flowid");
		appid = getIntent().getStringExtra("appid");
		data = (WorkflowDetailData) getIntent().getSerializableExtra("workflow_data");
		
		setContentView(R.layout.activity_workflow_preadd);
		
		// The Handler is built in onCreate, so it is bound to the main thread's looper, and
		// handleMessage runs on the UI thread even when the response callback does not.
		handler = new Handler(this);

		initView();
		
		inflateViews();
		
	}
	
	private void initView() {
		getDefaultNavigation().setTitle("通用申请");
		getDefaultNavigation().setRightButton("下一步", this);
		getDefaultNavigation().getRightButton2().hide(true);
		
		container = (LinearLayout) findViewById(R.id.flow_let_container);
		flowContent = (LabelEditText) findViewById(R.id.flow_let_content);
		flowCount = (LabelEditText) findViewById(R.id.flow_let_count);
		flowUnit = (LabelEditText) findViewById(R.id.flow_let_unit);
		flowRemark = (LabelEditText) findViewById(R.id.flow_let_remark);
		
		flowCustomer = (LabelEditText) findViewById(R.id.flow_let_customer);
		flowBuz = (LabelEditText) findViewById(R.id.flow_let_buz);
		
		gridview_photo = (PhotoSelectGridView) findViewById(R.id.flow_photo);
		//设置取消监听
		flowCustomer.setOnCancelListener(this);
		flowBuz.setOnCancelListener(this);
		//点击进入客户列表
		flowCustomer.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkflowPreEditActivity.this, CustomerChooserActvity.class);
				startActivityForResult(intent, REQUEST_CUSTOMER);
			}
		});
		//点击进入机会列表
		flowBuz.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when no customer is selected. That null is still put as the extra.
				String custId = null;
				if(selectedCustomer != null) {
					custId = selectedCustomer.getXwcustid();
				}
				Intent intent = new Intent(WorkflowPreEditActivity.this, BusinessChooserActvity.class);
				intent.putExtra(WORKFLOW_PREADD_CUSTID, custId);
				startActivityForResult(intent, REQUEST_BUSINESS);
			}
		});
	}
	
	private void inflateViews() {
		caseInfo = (WorkflowDetailData.CaseInfo) getIntent().getSerializableExtra("workflow_case_info");
		
		if(caseInfo != null) {
			Map<String, String> datas = caseInfo.parseAppData();
			// Second map of the case holding the raw ids and names (xwcustid, xwcustname,
			// xwopporid, xwopporname) that the label-keyed map lacks.
			Map<String, String> datasCust = caseInfo.parseAppDataCustId();
			gridview_photo.addPhotoUris(datas.get("图片附件").split(","));
			for(int i = 0; i < container.getChildCount(); i++) {
				String value = null;
				if(container.getChildAt(i) instanceof LabelEditText) {
					LabelEditText let = (LabelEditText) container.getChildAt(i);
					value = datas.get(let.getLabel());
					if(datas.containsKey(let.getLabel())){
						let.setValue(value);
					}
					
					// Rebuilds selectedCustomer from the case id. Without it, createAppData would
					// omit xwcustid on resubmission even though the field shows a name. It falls
					// back to a record holding only the case's id and name when none is stored
					// locally.
					if(let.getLabel().equals("关联客户") && !TextUtils.isEmpty(datas.get(let.getLabel()))) {
						selectedCustomer = CustomerDALEx.get().queryById(datasCust.get("xwcustid"));
						if(selectedCustomer == null) {
							selectedCustomer = new CustomerDALEx();
							selectedCustomer.setXwcustid(datasCust.get("xwcustid"));
							selectedCustomer.setXwcustname(datasCust.get("xwcustname"));
						}
						
					}
					// The same for the business, so a resubmission keeps its link.
					if(let.getLabel().equals("关联商机") && !TextUtils.isEmpty(datas.get(let.getLabel()))) {
						selectedBusiness = BusinessDALEx.get().queryById(datasCust.get("xwopporid"));
						if(selectedBusiness == null) {
							selectedBusiness = new BusinessDALEx();
							selectedBusiness.setXwopporid(datasCust.get("xwopporid"));
							selectedBusiness.setXwopporname(datasCust.get("xwopporname"));
							selectedBusiness.setXwcustid(datasCust.get("xwcustid"));
						}
					}
					
				}
			}
		}
	}
	
	@Override
	protected boolean submit() {
		if (super.submit()) {
			// The background task starts only when the inherited submit accepts. The return value
			// is true regardless.
			UICore.eventTask(this, this, UI_Event_Submit, "请稍候...", null);
		}
		return true;
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		// Receives the message posted from onSuccess. It forwards the response params, the
		// original detail, the "重新发起" choice and the same appdata that was sent.
		switch (msg.what) {
		case UI_Event_Submit:
			if(responseData == null) {
				onToast("提交失败");
				break;
			}
			
			Intent intent = new Intent();
			intent.setClass(this, WorkflowEditCommitActivity.class);
			intent.putExtra("work_presubmit_response", responseData);
			intent.putExtra("work_detail_response", data);
			intent.putExtra("work_detail_choice", "重新发起");
			intent.putExtra("work_appdata", appdata);
			startActivityForResult(intent, WORKFLOW_EDIT);
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case UI_Event_Submit:
			// Uploading first means the URLs read by createAppData come after the upload. A failed
			// upload ends with a toast and no service call.
			boolean isUploadSuccess = gridview_photo.uploadPhoto();
			if (!isUploadSuccess) {
				onToastErrorMsg("上传图片失败");
				break;
			}
			createAppData();
			
			WorkflowService service = new WorkflowService();
			// The pre-commit call carries the whole workflow detail plus the resubmit choice, not
			// only flowid.
			String json = service.workflowPreCommit(data, "重新发起", appdata);
			
			//下个页面数据
			new WorkflowPreCommitEntity().handleResponse(json, new ResponseEntity.OnResponseListener() {
				@Override
				public void onTimeout() {
					onToastErrorMsg("提交失败");
				}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					WorkflowPreCommitEntity response = (WorkflowPreCommitEntity) entity;
					// Stored before the message is sent, so handleMessage sees the new value.
					responseData = response.response_params;
					
					Message msg = Message.obtain(handler, UI_Event_Submit, null);
					handler.sendMessage(msg);
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {
					onToastErrorMsg(TextUtils.isEmpty(errorMsg) ? "提交失败" : errorMsg);
				}
			});
			
			
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled choosers change nothing. The WORKFLOW_EDIT branch can therefore only be
		// reached with RESULT_OK.
		if(resultCode != RESULT_OK) return;
		
		switch (requestCode) {
		case REQUEST_CUSTOMER:
			selectedCustomer = (CustomerDALEx) data.getSerializableExtra("customer_selected");
			flowCustomer.setValue(selectedCustomer.getXwcustname());
			
			// With no business object behind a non-empty field, the field is simply cleared. With
			// one, it is cleared and nulled only when its customer id differs from the newly
			// chosen customer's.
			if(!TextUtils.isEmpty(flowBuz.getContentValue())) {
				if(selectedBusiness != null) {
					if(!selectedBusiness.getXwcustid().equals(selectedCustomer.getXwcustid())) {
						flowBuz.cancel();
						selectedBusiness = null;
					}
				} else {
					flowBuz.cancel();
				}
			}
			break;

		case REQUEST_BUSINESS:
			selectedBusiness = (BusinessDALEx) data.getSerializableExtra("business_selected");
			flowBuz.setValue(selectedBusiness.getXwopporname());
			flowCustomer.setValue(selectedBusiness.getXwcustname());
			// The customer follows the chosen business. It uses the local record when one exists,
			// otherwise a minimal one with id and name from the business.
			selectedCustomer = CustomerDALEx.get().queryById(selectedBusiness.getXwcustid());
			if(selectedCustomer == null) {
				selectedCustomer = new CustomerDALEx();
				selectedCustomer.setXwcustid(selectedBusiness.getXwcustid());
				selectedCustomer.setXwcustname(selectedBusiness.getXwcustname());
			}
			break;
		case WORKFLOW_EDIT:
			if(resultCode == RESULT_OK){
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		//判断输入完整性
		submit();
	}
	
	/**
	 * Builds appdata from the fields. Links are sent only while their field shows text, and
	 * xwimage lists each photo's uploadUrl in grid order. After a JSONException, whatever was put
	 * before it is still serialised.
	 */
	private void createAppData() {
		JSONObject innerJb = new JSONObject();
		
		try {
			innerJb.put("xwapplycontent", flowContent.getValue());
			innerJb.put("xwapplyvalue", flowCount.getValue());
			innerJb.put("xwapplyunit", flowUnit.getValue());
			innerJb.put("xwremark", flowRemark.getValue());
			
			if(selectedCustomer != null && !TextUtils.isEmpty(flowCustomer.getContentValue())) {
			innerJb.put("xwcustid", selectedCustomer.getXwcustid());
			innerJb.put("xwcustname", selectedCustomer.getXwcustname());
			}
			
			// A business loaded from the case is in selectedBusiness too, so it is sent as shown.
			if(selectedBusiness != null&& !TextUtils.isEmpty(flowBuz.getContentValue())) {
			innerJb.put("xwopporid", selectedBusiness.getXwopporid());
			innerJb.put("xwopporname", selectedBusiness.getXwopporname());
			}
			
			List<ImageUri> photos = gridview_photo.getPhotoUris();
			List<String> uploadUrls = new ArrayList<String>();
			for(ImageUri uri : photos) {
				uploadUrls.add(uri.uploadUrl);
			}
			innerJb.put("xwimage", new JSONArray(uploadUrls));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		appdata = innerJb.toString();
	}

	@Override
	protected List<String> validate() {
		super.validate();
		
		List<String> result = new ArrayList<String>();
		String toast;
		// Only the first failing LabelEditText in layout order is reported, so the list holds zero
		// or one "请输入" message.
		for(int i = 0; i < container.getChildCount(); i++) {
			if(container.getChildAt(i) instanceof LabelEditText) {
				LabelEditText let = (LabelEditText) container.getChildAt(i);
				if(!let .validate()) {
					toast = "请输入" + let.getLabel();
					result.add(toast);
					return result;
				}
			}
		}
		return result;
	}

	@Override
	public void onCancel(View view) {
		switch (view.getId()) {
		case R.id.flow_let_customer:
			// Cancelling the customer cascades to the business field. Cancelling the business
			// alone leaves selectedBusiness, which createAppData then ignores because the field is
			// empty.
			selectedCustomer = null;
			flowBuz.cancel();
			break;

		default:
			break;
		}
	}


}
