/*
 * Checks for, downloads and installs a plugin package under the app's plugin directory, and checks
 * whether a page exists in it. `checkPluginExsit` prepares the directory first: when the plugin
 * root is missing, it creates it and unpacks the bundled base archive from assets. Installing
 * chains two tasks: a `PluginTask` downloads the package, and on "200" an `UnZipTask` extracts it
 * into the plugin's own folder. Progress and the outcome reach the caller only through the
 * `OnInstallListener`.
 */
package net.quarora.crm.cordova.event.impl;

import android.content.Context;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.task.PluginTask;
import net.quarora.crm.task.UnZipTask;

public class EventVersionControllerImpl implements IEventVersionController {

	/**
	 * Never assigned or read in this class.
	 */
	String pathRoot;
	Context context;
	PluginDALEx plugin;

	public EventVersionControllerImpl(Context context, PluginDALEx plugin) {
		this.context = context;
		this.plugin = plugin;
	}

	@Override
	public String getEventId() {
		return "IEventVersionController";
	}

	@Override
	public boolean checkPluginExsit() {
		this.checkRoot();
		boolean result = checkPluginFileExsit();
		return result;
	}

	@Override
	public boolean installPlugin(final OnInstallListener listener) {
		final String fileid = plugin.getPluginpkg();
		PluginTask pluginTask = new PluginTask(context, 100) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listener.onInstallStart();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if ("200".equals(result)) {
					listener.onDownloadComplete();
					UnZipTask unZipTask = new UnZipTask(context) {

						private boolean unZipFailed;

						@Override
						public void doUnZipFailed() {
							unZipFailed = true;
							listener.onInstallFailed("加载失败");
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							// Reported only after an unzip run that did not fail; failure is signalled
							// separately through doUnZipFailed.
							if (!unZipFailed) {
								listener.onInstallComplete();
							}
						}
					};
					// The downloaded archive sits inside the plugin's own folder under its package
					// id, e.g. PLUGINPATH/abc/abc, and is unpacked into PLUGINPATH/abc.
					String path = CrmAppContext.PLUGINPATH + "/" + fileid + "/" + fileid;
					String targetPath = CrmAppContext.PLUGINPATH + "/" + fileid;
					unZipTask.execute(path, targetPath);
				} else {
					// A non-"200" download result is passed to the listener unchanged as the
					// failure message.
					listener.onInstallFailed(result);
				}
			}
		};
		pluginTask.startTask(context, fileid, fileid);
		return false;
	}

	private void checkRoot() {
		String basePath = CrmAppContext.PLUGINPATH;
		File file = new File(basePath);
		// The base archive is unpacked only when the root folder has just been created, so an
		// existing root is never repopulated.
		if (!file.exists()) {
			file.mkdirs();
			this.initBase();
		}
	}

	private boolean checkPluginFileExsit() {
		String pluginid = plugin.getPluginpkg();
		File file = new File(CrmAppContext.PLUGINPATH + "/" + pluginid);
		// The plugin counts as present only when its folder holds at least one entry; an empty
		// folder means it is not installed.
		if (file.exists() || file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles.length == 0) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void initBase() {
		String filepath = "plugin/PluginWidgetBase.zip";
		String basePath = CrmAppContext.PLUGINPATH;
		try {
			UnZipTask.unZipFromAsset(context, filepath, basePath, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean checkPageExsit(String pageid) {
		File file = new File(CrmAppContext.PLUGINPATH + "/" + plugin.getPluginpkg() + "/" + pageid);
		return file.exists();
	}

}
