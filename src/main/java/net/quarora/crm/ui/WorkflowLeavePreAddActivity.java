/*
 * Leave request form with fields for leave type, start, end, total time and reason, plus a photo
 * grid. The form can be prefilled from case info passed in the intent. Tapping next validates the
 * fields and uploads the photos. It then builds the leave data as JSON, asks the service for
 * pre-add parameters and opens WorkflowAddActivity with them. The form closes when that screen
 * returns RESULT_OK.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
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

public class WorkflowLeavePreAddActivity extends MultiMediaActivity implements View.OnClickListener,BasicUIEvent,Handler.Callback{

	private static final int UI_Event_Submit = 10101;
	public static final int WORKFLOW_ADD = 854;
	private LinearLayout container;
	private LabelEditText leaveType,startTime,endTime,totalTime,leaveReason;
	private PhotoSelectGridView gridview_photo;
	
	private String[] types;
	/**
	 * Maps each leave type label to a 1-based code string, kept in array order.
	 */
	LinkedHashMap<String, String> ops = new LinkedHashMap<String, String>();
	WorkflowPreAddEntity preAdd;
	private String flowid;
	private String appid;
	private String appdata;
	WorkflowDetailData.CaseInfo caseInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flowid = getIntent().getStringExtra("flowid");
		appid = getIntent().getStringExtra("appid");	
		setContentView(R.layout.activity_workflow_leavepreadd);
		
		initView();
		inflateViews();
	}
	
	private void initView() {
		getDefaultNavigation().setTitle("请假单");
		getDefaultNavigation().setRightButton("下一步", this);
		getDefaultNavigation().getRightButton2().hide(true);
		container = (LinearLayout) findViewById(R.id.leave_container);
		leaveType = (LabelEditText) findViewById(R.id.leave_let_type);
		startTime = (LabelEditText) findViewById(R.id.leave_let_startTime);
		endTime = (LabelEditText) findViewById(R.id.leave_let_endTime);
		totalTime = (LabelEditText) findViewById(R.id.leave_let_totalTime);
		leaveReason = (LabelEditText) findViewById(R.id.leave_let_reason);
		gridview_photo = (PhotoSelectGridView) findViewById(R.id.leave_photo);
		types = getResources().getStringArray(R.array.leave_type);
		
		ops = new LinkedHashMap<String, String>();
		// For example, types {"a","b"} give a→"1" and b→"2"; the code is what createAppData later
		// parses as the leave type.
		for (int i = 1; i <= types.length; i++) {
			ops.put(types[i-1], Integer.toString(i));
		}
		leaveType.setOptions(ops);
		
		Date today = new Date();
		// Both dates default to the current day.
		startTime.setDefaultDate(today);
		endTime.setDefaultDate(today);
	}
	
	private void inflateViews(){
		caseInfo = (WorkflowDetailData.CaseInfo) getIntent().getSerializableExtra("workflow_case_info");
		if (caseInfo != null) {
			// Parsed app data is keyed by field label, and each LabelEditText whose label matches
			// a key is prefilled.
			Map<String, String> datas = caseInfo.parseAppData();
			
			// Photos are prefilled only when the "图片附件" key is present.
			String photoUris = datas.get("图片附件");
			if (photoUris != null) {
				// The stored value is a comma-separated list of photo URIs.
				gridview_photo.addPhotoUris(photoUris.split(","));
			}
			LabelEditText let;
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) instanceof LabelEditText) {
					let = (LabelEditText) container.getChildAt(i);
					if (datas.containsKey(let.getLabel())) {
						let.setValue(datas.get(let.getLabel()));
					}
				}
			}
		}
	}

	@Override
	protected boolean submit() {
		if(super.submit()){
			// The task starts only when the base submit returns true, yet true is always returned.
			UICore.eventTask(this, this, UI_Event_Submit, "正在跳转...", null);
		}
		return true;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void execute(int eventid, Object eventobj) {
		switch (eventid) {
		case UI_Event_Submit:
			// Photos are uploaded first because createAppData reads each photo's uploadUrl. A
			// failed upload stops the step with a toast.
			boolean isUploadSuccess = gridview_photo.uploadPhoto();
			if (!isUploadSuccess) {
				onToastErrorMsg("上传图片失败");
				break;
			}
			
			//请假单应用场景数据
			createAppData();
			
			WorkflowService entity = new WorkflowService();
			// The service call and the parsing of its response both run inside this event task.
			String json = entity.workflowPreAdd(flowid, appdata);
			preAdd = new WorkflowPreAddEntity();
			
			preAdd.handleResponse(json, new ResponseEntity.OnResponseListener() {
				@Override
				public void onTimeout() {
					onToastErrorMsg("请求超时");
				}
				
				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					preAdd = (WorkflowPreAddEntity) entity;
					Intent i = new Intent();
					i.putExtra("flowid", flowid);
					i.putExtra("appid", appid);
					// The next screen gets the pre-add parameters, the built app data and a fixed
					// flow name, and its result comes back under WORKFLOW_ADD.
					i.putExtra("params", preAdd.response_params);
					i.putExtra("appdata", appdata);
					i.putExtra("flowname", "请假单");
					i.setClass(WorkflowLeavePreAddActivity.this, WorkflowAddActivity.class);
					startActivityForResult(i,WORKFLOW_ADD);
				}
				
				@Override
				public void onError(String errorCode, String errorMsg) {
					onToastErrorMsg(errorMsg);
				}
			});
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		submit();
	}
	
	@Override
	protected List<String> validate() {
		// The base result is discarded, and only this screen's field checks decide validity.
		super.validate();
		
		List<String> result = new ArrayList<String>();
		String inputPrefix = "请输入";
		String selectPrefix = "请选择";
		String toast;
		LabelEditText let;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof LabelEditText) {
				let = (LabelEditText) container.getChildAt(i);
				if (!let.validate()) {
					// selection-type fields get the "select" prefix, others the "input" prefix
					switch (let.getViewType()) {
					case 2:
					case 10:
					case 13:
						toast = selectPrefix + let.getLabel();
						break;
					default:
						toast = inputPrefix + let.getLabel();
						break;
					}
					result.add(toast);
					
					// Checking stops at the first invalid field, so at most one message is
					// returned.
					return result;
				}
			}
		}
		
		return result;
	}
	
	private void createAppData() {
		JSONObject innerJb = new JSONObject();
		try {
			// Each submit creates a new random leave id.
			innerJb.put("xwleaveid", UUID.randomUUID().toString());
			// The type value must be a numeric code from ops, and total time must parse as a
			// double. Otherwise a NumberFormatException escapes, which this catch does not handle.
			innerJb.put("xwleavetype", Integer.parseInt(leaveType.getValue()));
			innerJb.put("xwbegintime", startTime.getValue());
			innerJb.put("xwendtime", endTime.getValue());
			innerJb.put("xwtotaltime", Double.parseDouble(totalTime.getValue()));
			innerJb.put("xwremark", leaveReason.getValue());
			List<ImageUri> photos = gridview_photo.getPhotoUris();
			List<String> uploadUrls = new ArrayList<String>();
			for (ImageUri uri : photos) {
				uploadUrls.add(uri.uploadUrl);
			}
			innerJb.put("xwimage", new JSONArray(uploadUrls));
		} catch (JSONException e) {
			// On a JSON error the trace is printed and appdata is still built from whatever keys
			// were already put.
			e.printStackTrace();
		}
		appdata = innerJb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case WORKFLOW_ADD:
			// Only an OK result from the add screen closes this form as well.
			if(resultCode == RESULT_OK){
				finish();
			}
			break;
		}
	}
}
