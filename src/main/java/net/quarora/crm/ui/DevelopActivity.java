/*
 * Shows a fixed layout under a title and registers itself with CrmAppContext as the current
 * context; its click, message and event callbacks do nothing.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.BasicUIEvent;

public class DevelopActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CrmAppContext.setContext(this);
		setContentView(R.layout.layout_develop);
		getDefaultNavigation().setTitle("加紧开发");
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {

	}

}
