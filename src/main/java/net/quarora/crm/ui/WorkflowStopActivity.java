/*
 * Lets the user stop a workflow case, following the same steps as the send-back screen. It reads
 * "CaseInfo" and "Choice" from the Intent and submits the typed reason through workflowStop on a
 * SimpleDialogTask. On the string "200" it closes the cached WorkflowDetailActivity, broadcasts a
 * refresh of the affairs list, and finishes itself once the success dialog is dismissed.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class WorkflowStopActivity extends BasicSherlockActivity {
	
	EditText let_reason;
	
	WorkflowDetailData.CaseInfo caseInfo;
	String choice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_stop);
		getDefaultNavigation().setTitle("中止");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		let_reason = (EditText)findViewById(R.id.workflow_stop_reason);
		caseInfo = (WorkflowDetailData.CaseInfo)getIntent().getSerializableExtra("CaseInfo");
		choice = getIntent().getStringExtra("Choice");
	}
	
	@Override
	protected boolean submit() {
		if(super.submit()){
			new SimpleDialogTask(this){
				
				@Override
				public Object onAsync() {
					// The reason text is read when the background call runs and is sent unchanged,
					// even when it is empty.
					return ServiceFactory.WorkflowService.workflowStop(caseInfo,choice, let_reason.getText().toString());
				}
				
				@Override
				public void onResult(Object result) {
					String msg = (String) result;
					// Only an exact "200" is success. A non-empty reply is shown as the error, and
					// a null or empty one gives the generic failure text.
					if("200".equals(msg)){
						WorkflowDetailActivity activity = (WorkflowDetailActivity) CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
						if (activity!=null){
							activity.finish();
						}

						sendBroadcast(new Intent("broadcast_refresh_myAffairs"));//发送广播，通知更新列表

						setDismissCallback(new OnDismissCallbackListener("提交成功", 2) {
							@Override
							public void onCallback() {
								WorkflowStopActivity.this.finish();
							}
						});
					} else if(!TextUtils.isEmpty(msg)){
						setDismissCallback(msg, 1);
					} else {
						setDismissCallback("提交失败");
					}
					
				}
			}.startTask("正在提交数据，请稍候...");
		}
		return true;
	}
	
	@Override
	protected List<String> validate() {
		super.validate();
		// No reason is required on this screen, because the list stays empty and this method adds
		// no checks of its own.
		List<String> result = new ArrayList<String>();
		
		return result;
	}

}
