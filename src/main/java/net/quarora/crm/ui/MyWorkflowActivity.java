/*
 * Task list screen: loads a WorkflowListView as soon as it is created. The action bar's right
 * button opens WorkflowTypeListActivity.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import net.quarora.crm.R;
import net.quarora.crm.widget.listview.workflow.WorkflowListAdapter;
import net.quarora.crm.widget.listview.workflow.WorkflowListView;

public class MyWorkflowActivity extends BasicSherlockActivity implements
		View.OnClickListener {

	private WorkflowListView approvalList;
	private WorkflowListAdapter adapter;
	protected ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workflow_my);
		initView();
		// Must follow initView, which is where approvalList is found.
		approvalList.refreshApprovals();
	}

	private void initView() {
		getDefaultNavigation().setTitle("任务");
		approvalList = (WorkflowListView) findViewById(R.id.list_workflow_my);

		actionBar = getSupportActionBar();
		// Assumes the support action bar has a custom view containing actionbar_btn_right. If
		// either is absent, this throws during onCreate.
		LinearLayout actionBar_btn_right = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_btn_right);
		actionBar_btn_right.setVisibility(View.VISIBLE);
		actionBar_btn_right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				startActivity(new Intent(MyWorkflowActivity.this, WorkflowTypeListActivity.class));
			}
			
		});
	}
	/**
	 * The action bar button uses its own listener, and this method has an empty body.
	 */
	@Override
	public void onClick(View v) {
	}
}
