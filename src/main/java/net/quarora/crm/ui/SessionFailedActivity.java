/*
 * Shows a session-expired notice whose text comes from the launching intent's Tag_text extra,
 * falling back to a default login-expired message when that extra is missing or empty. The confirm
 * button and a tap anywhere on the root view both finish the activity. onDestroy then calls
 * registerLogion on the app context, so every way of leaving, the back key included, passes
 * through that call.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;

public class SessionFailedActivity extends Activity {
	
	public static final String Tag_clearData = "Tag_clearData";
	public static final String Tag_text = "Tag_text";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		CrmObjectCache.getInstance().putActivityTree(this);
		setContentView(R.layout.activity_system_sessionfailed);
		
		String msg = getIntent().getStringExtra(Tag_text);
		if(TextUtils.isEmpty(msg)){
			msg = "登录已过期，请重新登录";
		}
		
		TextView tv_content = (TextView)findViewById(R.id.sessionfailed_text);
		tv_content.setText(msg);
		
		findViewById(R.id.sessionfailed_button_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionFailedActivity.this.finish();
			}
		});
		
		findViewById(R.id.sessionfailed_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionFailedActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destruction, whatever route closed the screen.
		CrmAppContext.getInstance().registerLogion();
	}
}
