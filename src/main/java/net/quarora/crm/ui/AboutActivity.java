/*
 * Shows the about screen. onCreate registers the activity with CrmAppContext, builds a titled
 * navigation bar with its right button hidden, and fills two text views with the application name
 * and a version label from CommonUtil. The click, message and execute callbacks from the
 * implemented interfaces return false or do nothing, so the screen offers no interaction beyond
 * navigation.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

public class AboutActivity extends BasicSherlockActivity implements View.OnClickListener,BasicUIEvent,Handler.Callback {
	TextView tv_appname;
	TextView tv_version;
	public static final int Event_EditGroupName = 10101010;
	Handler handler;
	String groupid;
	EditText edt_groupname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		// The handler routes its messages to this activity's handleMessage, which consumes none of
		// them.
		handler=new Handler(this);
		setContentView(R.layout.activity_about);
		NavigationContainer navigation = new NavigationText(this).setTitle("关于我们").build();
		navigation.getRightButton().hide();
		setNavigation(navigation);
		tv_appname=(TextView)findViewById(R.id.about_tv_appname);
		tv_version=(TextView)findViewById(R.id.about_tv_version);
		// The label is the fixed prefix, then the version name, a dot and the version code, e.g.
		// version 2.1 with code 35 gives "QuaroraCRM_A001_2.1.35".
		tv_version.setText("QuaroraCRM_A001_"+CommonUtil.getVersion(this)+"."+CommonUtil.getVersionCode(this));
		tv_appname.setText(CommonUtil.getApplicationName(this));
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
