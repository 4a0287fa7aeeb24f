/*
 * Shows the service agreement screen. onCreate registers the activity with CrmAppContext, then
 * sets the agreement layout and a titled navigation bar with the right button hidden. The click,
 * message and execute callbacks do nothing, so all content comes from the layout.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

public class AgreementDepictActivity extends BasicSherlockActivity implements View.OnClickListener,BasicUIEvent,Handler.Callback {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_agreement);
		NavigationContainer navigation = new NavigationText(this).setTitle("服务协议").build();
		navigation.getRightButton().hide();
		setNavigation(navigation);
	
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {

	}
}
