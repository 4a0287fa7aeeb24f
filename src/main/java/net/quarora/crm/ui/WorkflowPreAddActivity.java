/*
 * Gathers a general application form (content, quantity, unit, remark, linked customer and
 * business, photos), optionally prefilled from a case passed in the intent. The right navigation
 * button runs validate through the inherited submit, then execute uploads the photos, builds the
 * appdata JSON and posts it with flowid to WorkflowService.workflowPreAdd. A successful response
 * opens WorkflowAddActivity with the returned params, and this screen finishes when that step
 * reports RESULT_OK. selectedCustomer and selectedBusiness are shared by the chooser results, the
 * cancel callback and createAppData, which keep the two links consistent.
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
import net.quarora.crm.data.entity.workflow.WorkflowPreAddEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.PhotoSelectGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkflowPreAddActivity extends MultiMediaActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback, LabelEditText.onCancelListener{
	private String appid;
	private String flowid;

	//原始的申请
	WorkflowDetailData.CaseInfo caseInfo = null;
	
	//选择的客户和机会
	CustomerDALEx selectedCustomer = null;
	BusinessDALEx selectedBusiness = null;
	
	/**
	 * Request codes are told apart in onActivityResult, so these two and WORKFLOW_ADD must stay
	 * distinct.
	 */
	private static final int REQUEST_CUSTOMER = 1023;
	private static final int REQUEST_BUSINESS = 1024;
	/**
	 * Extra key under which the business chooser receives the selected customer's id.
	 */
	public final static String WORKFLOW_PREADD_CUSTID = "workflow_preadd_custid";
	
	/**
	 * JSON form payload written by createAppData. It is both sent to the service and forwarded to
	 * WorkflowAddActivity, so both see the same string.
	 */
	private String appdata;
	private static final int UI_Event_Submit = 10101;
	
	public static final int WORKFLOW_ADD = 853;
	
	WorkflowPreAddEntity preAdd;
	
	//页面控件
	private PhotoSelectGridView gridview_photo;
	
	private LinearLayout container;
	private LabelEditText flowContent;//申请内容
	private LabelEditText flowCount;//申请数量
	private LabelEditText flowUnit;//单位
	private LabelEditText flowRemark;//备注
	private LabelEditText flowCustomer;//关联客户
	private LabelEditText flowBuz;//关联业务
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flowid = getIntent().getStringExtra("flowid");
		appid = getIntent().getStringExtra("appid");
		
		setContentView(R.layout.activity_workflow_preadd);
		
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

		// The cancel callback only reacts to the customer field. Cancelling the business field
		// leaves selectedBusiness set, but createAppData skips it once the field text is empty.
		flowCustomer.setOnCancelListener(this);
		flowBuz.setOnCancelListener(this);
		
		flowCustomer.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkflowPreAddActivity.this, CustomerChooserActvity.class);
				startActivityForResult(intent, REQUEST_CUSTOMER);
			}
		});
		
		flowBuz.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null when no customer is chosen, so the chooser receives a null extra
				// rather than an id.
				String custId = null;
				if(selectedCustomer != null) {
					custId = selectedCustomer.getXwcustid();
				}
				Intent intent = new Intent(WorkflowPreAddActivity.this, BusinessChooserActvity.class);
				intent.putExtra(WORKFLOW_PREADD_CUSTID, custId);
				startActivityForResult(intent, REQUEST_BUSINESS);
			}
		});
	}
	
	private void inflateViews() {
		// Prefill only: each LabelEditText in the container whose label matches a key of the
		// parsed case data gets that value. Unmatched fields stay empty. The "图片附件" entry is a
		// comma-separated list of photo URIs.
		caseInfo = (WorkflowDetailData.CaseInfo) getIntent().getSerializableExtra("workflow_case_info");
		
		if(caseInfo != null) {
			Map<String, String> datas = caseInfo.parseAppData();
			gridview_photo.addPhotoUris(datas.get("图片附件").split(","));
			for(int i = 0; i < container.getChildCount(); i++) {
				if(container.getChildAt(i) instanceof LabelEditText) {
					LabelEditText let = (LabelEditText) container.getChildAt(i);
					if(datas.containsKey(let.getLabel())){
						let.setValue(datas.get(let.getLabel()));
					}
				}
			}
		}
	}
	
	@Override
	protected boolean submit() {
		// The background event task starts only when the inherited submit accepts. The method
		// reports true either way.
		if (super.submit()) {
			UICore.eventTask(this, this, UI_Event_Submit, "请稍候...", null);
		}
		return true;
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case UI_Event_Submit:
			// Photos are uploaded before createAppData runs, so the upload URLs it collects come
			// after the upload step. On failure it stops with a toast and nothing is sent.
			boolean isUploadSuccess = gridview_photo.uploadPhoto();
			if (!isUploadSuccess) {
				onToastErrorMsg("上传图片失败");
				break;
			}
			createAppData();
			
			WorkflowService service = new WorkflowService();
			String json = service.workflowPreAdd(flowid, appdata);
			
			//下个页面数据
			preAdd = new WorkflowPreAddEntity();
			preAdd.handleResponse(json, new ResponseEntity.OnResponseListener() {
				@Override
				public void onTimeout() {
					
				}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					// Replaces the placeholder entity with the parsed one, whose response_params
					// go to the next screen.
					preAdd = (WorkflowPreAddEntity) entity;
					
					Intent i = new Intent();
					i.putExtra("flowid", flowid);
					i.putExtra("appid", appid);
					i.putExtra("params", preAdd.response_params);
					i.putExtra("appdata", appdata);
					i.putExtra("flowname", "通用申请");
					i.setClass(WorkflowPreAddActivity.this, WorkflowAddActivity.class);
					startActivityForResult(i, WORKFLOW_ADD);
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {
					
				}
			});
			
			
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any cancelled chooser leaves the current selection untouched. Because of this return,
		// the WORKFLOW_ADD branch below only runs with RESULT_OK.
		if(resultCode != RESULT_OK) return;
		
		switch (requestCode) {
		case REQUEST_CUSTOMER:
			selectedCustomer = (CustomerDALEx) data.getSerializableExtra("customer_selected");
			flowCustomer.setValue(selectedCustomer.getXwcustname());
			
			// A linked business is dropped when there is no business object behind the field, or
			// when it belongs to a different customer. Example: a business for customer A is shown
			// and customer B is picked, so the business is cancelled and nulled.
			if(!TextUtils.isEmpty(flowBuz.getContentValue())) {
				if(selectedBusiness == null || !selectedBusiness.getXwcustid().equals(selectedCustomer.getXwcustid())) {
					flowBuz.cancel();
					selectedBusiness = null;
				}
			}
			break;

		case REQUEST_BUSINESS:
			selectedBusiness = (BusinessDALEx) data.getSerializableExtra("business_selected");
			flowBuz.setValue(selectedBusiness.getXwopporname());
			flowCustomer.setValue(selectedBusiness.getXwcustname());
			// Choosing a business also fixes the customer. It prefers the locally stored record,
			// otherwise it builds one holding only the business's customer id and name.
			selectedCustomer = CustomerDALEx.get().queryById(selectedBusiness.getXwcustid());
			if(selectedCustomer == null) {
				selectedCustomer = new CustomerDALEx();
				selectedCustomer.setXwcustid(selectedBusiness.getXwcustid());
				selectedCustomer.setXwcustname(selectedBusiness.getXwcustname());
			}
			break;
		case WORKFLOW_ADD:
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
	 * Serialises the fields into appdata. Customer and business keys are included only when an
	 * object is selected and its field still shows text. xwimage is a JSON array with one
	 * uploadUrl per photo, in grid order. On a JSONException, the keys put so far are still
	 * serialised.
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
		// Stops at the first LabelEditText in layout order that fails validate. The list therefore
		// holds at most one message, "请输入" plus that field's label.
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
			// Clearing the customer also clears the business field, since a business only makes
			// sense under its customer.
			selectedCustomer = null;
			flowBuz.cancel();
			break;

		default:
			break;
		}
	}


}
