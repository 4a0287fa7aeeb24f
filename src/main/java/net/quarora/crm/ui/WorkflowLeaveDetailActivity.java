/*
 * Runs WorkflowDetailActivity's creation unchanged and replaces its message, event and click
 * callbacks with ones that do nothing.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

public class WorkflowLeaveDetailActivity extends WorkflowDetailActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void execute(int eventid, Object eventobj) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
