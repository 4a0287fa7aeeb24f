/*
 * Shows a small dialog-style notice telling the user to log in again after the system
 * configuration has changed. The text comes from the "message" extra when one is given. When the
 * screen is destroyed, the app context's login registration is triggered.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.util.CommonUtil;

public class ConfigChangeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		// Registers this screen as the current context and adds it to the cached activity tree
		// before any views are built.
		CrmObjectCache.getInstance().putActivityTree(this);
		setContentView(R.layout.activity_system_sessionfailed);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = getWindow().getAttributes();
		// Makes the window 300 dp wide, fully opaque, and dims the screen behind it by half, so it
		// looks like a centred dialog.
		lp.width = CommonUtil.dip2px(this, 300); // 设置宽度
		lp.alpha = 1f; //设置透明度
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		
		TextView tv_title = (TextView) findViewById(R.id.dialog_title);
		TextView tv_content = (TextView) findViewById(R.id.dialog_content);
		tv_title.setText("系统通知");
		tv_content.setText("企业管理员修改了系统配置，请重新登录。");
		
		// A non-empty "message" extra replaces the default text; a missing or empty extra keeps
		// it.
		String msg = getIntent().getStringExtra("message");
		if(!TextUtils.isEmpty(msg)){
			tv_content.setText(msg);
		}
		
		LinearLayout btn_logout = (LinearLayout) findViewById(R.id.dialog_logout);
		btn_logout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every teardown, whether the button or the back key closed the screen, so leaving
		// always leads to registerLogion.
		CrmAppContext.getInstance().registerLogion();
	}

	
}
