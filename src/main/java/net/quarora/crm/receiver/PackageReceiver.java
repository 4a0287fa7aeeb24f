package net.quarora.crm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.SystemLogicHelper;

/**
 * Installs and removals of packages, as the home screens register it (and the app's own
 * replacement, MY_PACKAGE_REPLACED). When the package is this app's own (an update put in place
 * by ApkInstallActivity), the plugin pages of the old version go
 * (SystemLogicHelper.runAfterApkUpdate) and the downloaded update packages are deleted.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// MY_PACKAGE_REPLACED is only delivered for this app's own package and carries no package
		// Uri, so it skips the name check below.
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			afterUpdate();
			return;
		}
		Uri data = intent.getData();
		// A missing data Uri gives a null name, which never equals the own package name, so the
		// broadcast is ignored.
		String packageName = data == null ? null : data.getSchemeSpecificPart();
		if (!context.getPackageName().equals(packageName)) {
			return;
		}
		if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
			afterUpdate();
		}
	}

	private static void afterUpdate() {
		SystemLogicHelper.runAfterApkUpdate();
		// A null path, or nothing at that path, skips the deletion; runAfterApkUpdate has already
		// run either way.
		if (CrmAppContext.UPDATEPATH != null) {
			File updates = new File(CrmAppContext.UPDATEPATH);
			if (updates.exists()) {
				FileUtils.deleteFile(updates);
			}
		}
	}
}
