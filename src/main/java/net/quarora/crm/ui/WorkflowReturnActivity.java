/*
 * Lets the user send a workflow case back with a typed reason. onCreate reads the case and the
 * chosen option from the launching Intent's "CaseInfo" and "Choice" extras, and the navigation
 * bar's right button calls submit. submit passes the case, the choice and the reason to the
 * workflow service on a SimpleDialogTask. onResult then uses the returned string to decide whether
 * to refresh lists and close the detail screen and this one, or to show a message.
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

public class WorkflowReturnActivity extends BasicSherlockActivity{
	
	EditText let_reason;
	
	WorkflowDetailData.CaseInfo caseInfo;
	String choice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_return);
		getDefaultNavigation().setTitle("退回");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		let_reason = (EditText)findViewById(R.id.workflow_return_reason);
		// The caller must set both extras; if CaseInfo is missing, caseInfo stays null and is
		// handed to the service as is.
		caseInfo = (WorkflowDetailData.CaseInfo)getIntent().getSerializableExtra("CaseInfo");
		choice = getIntent().getStringExtra("Choice");
	}
	
	@Override
	protected boolean submit() {
		// The request starts only when the base class submit returns true, and this method returns
		// true either way.
		if(super.submit()){
			new SimpleDialogTask(this){
				
				@Override
				public Object onAsync() {
					return ServiceFactory.WorkflowService.workflowSendback(caseInfo,choice, let_reason.getText().toString());
				}
				
				@Override
				public void onResult(Object result) {
					String msg = (String) result;
					// Only the exact string "200" counts as success. Any other non-empty reply is
					// shown as the error text, and a null or empty reply falls back to the generic
					// failure message.
					if("200".equals(msg)){
						sendBroadcast(new Intent("broadcast_refresh_myAffairs"));//发送广播，通知更新列表
						WorkflowDetailActivity activity = (WorkflowDetailActivity) CrmObjectCache.getInstance().getActivityInTree(WorkflowDetailActivity.class.getName());
						if (activity!=null){
							activity.finish();
						}
						setDismissCallback(new OnDismissCallbackListener("提交成功", 2) {
							@Override
							public void onCallback() {
								WorkflowReturnActivity.this.finish();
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
		List<String> result = new ArrayList<String>();
		boolean flag = true;
		
		// A reason is required here, so an empty field adds the prompt message to the returned
		// list.
		flag = !TextUtils.isEmpty(let_reason.getText().toString());
		if(!flag) result.add("请输入退回原因");
		
		return result;
	}
}
