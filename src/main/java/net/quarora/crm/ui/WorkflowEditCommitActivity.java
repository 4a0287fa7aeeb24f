/*
 * Final commit screen for a decision on a workflow case. The case detail, pre-commit parameters,
 * chosen decision and scenario data all come from the intent. The user picks the next approver
 * through WorkflowContactSelectActivity and edits copy recipients in a grid. On submit, the base
 * check gates a UICore event task. The task runs execute, whose JSON result is posted to the
 * handler, and handleMessage parses it with WorkflowCommitEntity. That entity calls back
 * onSuccess, onError or onTimeout, and a success also finishes the cached WorkflowDetailActivity.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowCommitEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class WorkflowEditCommitActivity extends BasicSherlockActivity implements BasicUIEvent,Handler.Callback,ResponseEntity.OnResponseListener{

	/**请求审批人*/
	public final static int APPROVER_REQUEST = 1024;
	public final static int UIEVENT_SUBMIT = 0x33DE;
	
	/**审批人控件*/
	LabelEditText nextPrincipal;
	/**抄送人控件*/
	private ContactMultiChoiceGridView gridView;
	/**审批参数*/
	protected WorkflowPreCommitParams preCommitDatas;
	protected WorkflowDetailData detailData;
	protected int[] users;
	/**选中的审批人*/
	protected ContactDALEx selectedUser;
	protected String choice;
	Handler handler;
	/**应用场景数据*/
	private String appdata;
	List<ContactDALEx> copyUsers = new ArrayList<ContactDALEx>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent data is read before the title is set, because the title is the choice string.
		loadDatas();
		setContentView(R.layout.activity_workflow_editcommit);
		getDefaultNavigation().setTitle(choice);
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		initView();
		// sethandleMessage drops results while the handler is null, so it is created here during
		// onCreate.
		handler = new Handler(this);
	}
	private void loadDatas(){
		Intent intent = getIntent();
		detailData = (WorkflowDetailData) intent.getSerializableExtra("work_detail_response");
		preCommitDatas = (WorkflowPreCommitParams) intent.getSerializableExtra("work_presubmit_response");
		choice = intent.getStringExtra("work_detail_choice");
		appdata = intent.getStringExtra("work_appdata");
	}
	
    private void initView() {
        nextPrincipal = (LabelEditText) findViewById(R.id.editcommit_let_approver);
        nextPrincipal.setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// For a non-free step, the selectable approvers are limited to the step's Users.
				// Each userid must parse as an int or parseInt throws.
				intent.putExtra("IsFree", preCommitDatas.nextstepinfo.IsFree);
				if(!preCommitDatas.nextstepinfo.IsFree) {
					int[] approverIds = new int[preCommitDatas.nextstepinfo.Users.length];
					for (int i = 0; i < preCommitDatas.nextstepinfo.Users.length; i++) {
						approverIds[i] = Integer.parseInt(preCommitDatas.nextstepinfo.Users[i].userid);
					}
					intent.putExtra("approverIds", approverIds);
				}
				// The current copy recipients are passed along so the selection screen knows who
				// is already chosen.
				intent.putExtra("copyUsers", gridView.getSelectedContactNums());	
				intent.setClass(WorkflowEditCommitActivity.this, WorkflowContactSelectActivity.class);
				startActivityForResult(intent, APPROVER_REQUEST);
			}
		});
        gridView = (ContactMultiChoiceGridView) findViewById(R.id.leave_edit_gridview);
        
        copyUsers.clear();
        // Each copy-user number is turned into a string to look up its contact.
        for (int userNum : detailData.getCaseInfo().copyuser) {
        	copyUsers.add(ContactDALEx.get().queryByUsernumber(Integer.valueOf(userNum).toString()));
		}
        // The grid's members are replaced only when the case has at least one copy user.
        if (copyUsers.size() != 0) {
        	gridView.replaceMembers(copyUsers);
		}
    }
    
	private void refreshPrincipal() {
		nextPrincipal.setValue(selectedUser.getUsername());
	}
	
	@Override
	protected boolean submit() {
		boolean isLegal = super.submit();
		if (isLegal) {
			UICore.eventTask(this, this, UIEVENT_SUBMIT, "正在提交数据，请稍候...", null);
		}
		// True is returned whether or not the base check passed; the task is started only when it
		// did.
		return true;
	}

	/**
	 * 创建应用场景数据
	 */
	protected  String createSubmitData(){
		// Subclasses may override this; here it returns the intent's scenario data unchanged.
		return appdata;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UIEVENT_SUBMIT: {
			String json = (String) msg.obj; 
			new WorkflowCommitEntity().handleResponse(json, this);
		}break;
		}
		return false;
	}

	@Override
	public void execute(int eventid, Object eventobj) {
		switch (eventid) {
		case UIEVENT_SUBMIT:{
			// The service result is handed to the handler, which was created in onCreate, so
			// handleMessage parses it on that handler's thread.
			sethandleMessage(UIEVENT_SUBMIT, submitToService());
		}break;
		}
	}

	protected void sethandleMessage(int what,Object obj){
		if(handler != null){
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && APPROVER_REQUEST == requestCode){
			String approverId = data.getStringExtra("approverId");
			// The previous approver is re-enabled in the grid before the new one is disabled. This
			// way only the current approver is blocked from being a copy recipient.
			if (selectedUser != null) {
				gridView.enableMember(selectedUser);
			}
			selectedUser = ContactDALEx.get().queryByUsernumber(approverId);
			gridView.addDisableMember(selectedUser);
			refreshPrincipal();
		}
	}
	
	protected String submitToService(){
		WorkflowService service = new WorkflowService();
		// An empty string is passed as the sixth argument, and the copy recipients are read from
		// the grid at submit time.
		String json = service.workflowEditCommit(detailData, choice, preCommitDatas,createSubmitData(),"",selectedUser,gridView.getSelectedContactNums());
		return json;
	}

	@Override
	public void onTimeout() {
		onToastErrorMsg("提交超时，请检查网络");
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		WorkflowCommitEntity response = (WorkflowCommitEntity) entity;
		
		if(response.response_params.result){
			onToast(new OnDismissCallbackListener("提交成功",2) {
				
				@Override
				public void onCallback() {
					finish();
				}
			});
			// The result is set now, while finish runs only after the success toast is dismissed.
			setResult(RESULT_OK);
			// The detail screen is found in the activity cache and closed, so leaving this screen
			// does not return to it.
			WorkflowDetailActivity detailActivity = 
					(WorkflowDetailActivity) CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
			if (detailActivity != null) {
				detailActivity.finish();
			}
			
		}else{
			// A failed result shows the server's message string.
			onToastErrorMsg(response.response_params.message);
		}
		
		// The refresh broadcast is sent for both successful and failed results.
		this.sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
	}

	@Override
	public void onError(String errorCode, String errorMsg) {
		onToast(errorMsg);
	}
	
	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		// Submission needs a value in the approver field.
		if(!nextPrincipal.validate()){
			result.add("请选择审批人");
		}
		return result;
	}
}
