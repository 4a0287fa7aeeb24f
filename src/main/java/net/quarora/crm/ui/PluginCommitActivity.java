/*
 * Resubmits a workflow plugin form. The intent carries the form values and plugin data as JSON
 * text plus two Gson-encoded parameter objects, which onCreate merges into approvewfParams.
 * refreshView fills the approver field and the copy-user grid from those parameters. Picking an
 * approver goes through WorkflowContactSelectActivity and sets selectedUser, which validate
 * requires. submit copies the approver and the grid's selection into approvewfParams, posts it
 * through a dialog task, and maps the response to a dismiss message or, on success, closes this
 * screen and any open WorkflowDetailActivity.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.plugin.PluginPreCommitCaseEntity;
import net.quarora.crm.data.model.WorkflowPluginApprovewfParams;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCommitActivity extends BasicSherlockActivity{

	public static final String Tag_EntityValue="Tag_EntityValue";
	public static final String Tag_PluginData="Tag_PluginData";
	public static final String Tag_ApprovewfParams="Tag_ApprovewfParams";
	public static final String Tag_PreCommitParams="Tag_PreCommitParams";
	
	private LabelEditText let_approverName;
	
	private WorkflowPreCommitParams preCommitParams;
	private WorkflowPluginApprovewfParams approvewfParams;
	private int[] copyUser;
	
	private JSONArray entityValue;
	private JSONObject pluginData;
	private ContactDALEx selectedUser;
	private ContactMultiChoiceGridView gridView;
	/**
	 * Parsed user ids of the next step's approvers, handed to the contact picker when the step is
	 * not free.
	 */
	private int[] approverIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_editcommit);
		
		try {
			entityValue=new JSONArray(getIntent().getStringExtra(Tag_EntityValue));
			pluginData=new JSONObject(getIntent().getStringExtra(Tag_PluginData));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		approvewfParams=new Gson().fromJson(getIntent().getStringExtra(Tag_ApprovewfParams), WorkflowPluginApprovewfParams.class);
		preCommitParams=new Gson().fromJson(getIntent().getStringExtra(Tag_PreCommitParams), WorkflowPreCommitParams.class);
		approvewfParams.entityValue=entityValue;
		approvewfParams.data=pluginData;
		
		let_approverName=(LabelEditText) findViewById(R.id.editcommit_let_approver);
		
		getDefaultNavigation().setTitle("重新发起");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
		
		refreshView();
	}
	
	private void refreshView() {
		WorkflowPreCommitParams.Info.User[] approvers = preCommitParams.nextstepinfo.Users;
		boolean isFree = preCommitParams.nextstepinfo.IsFree;
		// Each userid must parse as an int; for example, users "12" and "15" give {12, 15}.
		approverIds=new int[preCommitParams.nextstepinfo.Users.length];
		for(int i=0;i<preCommitParams.nextstepinfo.Users.length;i++){
			WorkflowPreCommitParams.Info.User user=preCommitParams.nextstepinfo.Users[i];
			approverIds[i]=Integer.parseInt(user.userid);
		}
		// With a fixed step and exactly one approver, the field shows that approver's name and is
		// not clickable.
		boolean canChangeApprover = !isFree && approvers.length == 1;
		if(canChangeApprover){
			// Integer.valueOf followed by toString turns an id such as "007" into "7" before the
			// lookup.
			let_approverName.setValue(ContactDALEx.get().queryByUsernumber(Integer.valueOf(approvers[0].userid).toString()).getUsername());
			let_approverName.setClickable(false);
		}
		let_approverName.setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// The picker gets the free flag, the allowed approver ids (only for a fixed step)
				// and the copy users chosen so far.
				i.putExtra("IsFree", isFree);
				if(!isFree){
					i.putExtra("approverIds", approverIds);
				}
				i.putExtra("copyUsers",gridView.getSelectedContactNums());
				i.setClass(PluginCommitActivity.this, WorkflowContactSelectActivity.class);
				// The result comes back in onActivityResult under request code 201.
				startActivityForResult(i, 201);
			}
		});
 		gridView = (ContactMultiChoiceGridView) findViewById(R.id.leave_edit_gridview);
		// Rebuilt from the parameters on every call; the grid is replaced only when at least one
		// copy user exists.
		copyUsers.clear();
		for(int userNum : approvewfParams.CopyUser){
			copyUsers.add(ContactDALEx.get().queryByUsernumber(Integer.valueOf(userNum).toString()));
		}
		if(copyUsers.size()!=0)
			gridView.replaceMembers(copyUsers);
	}
	
	@Override
	protected boolean submit() {
		// Nothing is sent unless super.submit() returns true; this method itself always returns
		// true.
		if (super.submit()) {
			//更新申请单
			if(selectedUser!=null){
				// A chosen approver overrides the handler passed in the parameters.
				approvewfParams.handeruserid=selectedUser.getUsernumber();
				approvewfParams.handerusername=selectedUser.getUsername();
			}
			// Uses the grid's current selection, not the list loaded in refreshView.
			approvewfParams.CopyUser = gridView.getSelectedContactNums();
			new SimpleDialogTask(PluginCommitActivity.this){
				@Override
				public Object onAsync() {
					return ServiceFactory.PluginService.approvewf(approvewfParams);
				}
				
				@Override
				public void onResult(Object asyncResult) {
					final String result=(String)asyncResult;
					new PluginPreCommitCaseEntity().handleResponse(result, new ResponseEntity.OnResponseListener() {
						
						@Override
						public void onTimeout() {
							setDismissCallback("提交超时",1);
						}
						
						@Override
						public void onSuccess(String responseString, ResponseEntity responseEntity) {
							PluginPreCommitCaseEntity resultEntity=(PluginPreCommitCaseEntity) responseEntity;
							if(resultEntity.response_params.result){
								//提交审批成功
								OnDismissCallbackListener l=new OnDismissCallbackListener("提交成功", 2) {
									@Override
									public void onCallback() {
										finish();
									}
								};
								setDismissCallback(l);
								sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
								// An open WorkflowDetailActivity found in the activity tree is
								// finished as well.
								WorkflowDetailActivity detailActivity=(WorkflowDetailActivity) CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
								if(detailActivity!=null){
									detailActivity.finish();
								}
							}else{
								// Error code -25003 runs the configuration change logic instead of
								// showing the message.
								if(resultEntity.response_params.errorcode==-25003){
									new SystemLogicHelper().runConfigChange();
								}else{
									String message=((PluginPreCommitCaseEntity) responseEntity).response_params.message;
									setDismissCallback(message,1);	
								}
							}
						}
						
						@Override
						public void onError(String errorCode, String errorMsg) {
							setDismissCallback(errorMsg,1);
						}
					});
				}
			}.startTask("正在提交，请稍候...");
		}
		return true;
	}
	
	/**
	 * Contacts for approvewfParams.CopyUser, shown in the grid and refilled by refreshView.
	 */
	List<ContactDALEx> copyUsers = new ArrayList<ContactDALEx>();
	
	@Override
	protected List<String> validate() {
		List<String> result=new ArrayList<String>();
		// Only selectedUser counts here; the name that refreshView fills in does not set it.
		if(selectedUser==null){
			result.add("请选择"+let_approverName.getLabel());
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 201:
			// A cancelled pick leaves the current approver unchanged.
			if(resultCode==RESULT_OK){
				String approverId=data.getStringExtra("approverId");
				// The previous approver is re-enabled before the new one is disabled, so only the
				// current approver is blocked in the copy-user grid; for example, picking 7 and
				// then 9 leaves only 9 disabled.
				if(selectedUser!=null)
					gridView.enableMember(selectedUser);
				selectedUser=ContactDALEx.get().queryByUsernumber(approverId);
				gridView.addDisableMember(selectedUser);
				let_approverName.setValue(selectedUser.getUsername());
			}
			break;
		}
	}
	
}
