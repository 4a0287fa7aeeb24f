package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.FileUtils;

/**
 * Hands the downloaded update ("savePath") to the system installer. An optional update closes
 * right after; a necessary one ("necessary") stays with its install button, and leaving it quits
 * the app, as refusing a forced update does.
 */
public class ApkInstallActivity extends BasicSherlockActivity {

	private String savePath;
	private boolean necessary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The package path given by the screen that started this one.
		savePath = getIntent().getStringExtra("savePath");
		necessary = getIntent().getBooleanExtra("necessary", false);
		setContentView(R.layout.activity_apk_install);
		getDefaultNavigation().setTitle("版本更新");
		getDefaultNavigation().getRightButton().hide();
		TextView tips = (TextView) findViewById(R.id.apk_install_tips);
		if (necessary) {
			tips.setText("新版本已下载完成，请安装后继续使用");
		}
		findViewById(R.id.apk_install_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				install();
			}
		});
		// Installs at once; only an optional update closes itself, and only once the installer
		// opened. Otherwise the button stays to try again.
		if (install() && !necessary) {
			finish();
		}
	}

	/**
	 * Opens the installer on the package; false when it is missing or nothing installs it.
	 */
	private boolean install() {
		Intent intent = FileUtils.createFileIntent(this, savePath);
		if (intent == null) {
			onToast("安装包不存在，请重新下载");
			return false;
		}
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			onToast("无法打开安装程序");
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		if (necessary) {
			// A necessary update cannot be skipped: leaving quits the whole app.
			CrmAppContext.getInstance().exitApp();
		}
		super.onBackPressed();
	}
}
