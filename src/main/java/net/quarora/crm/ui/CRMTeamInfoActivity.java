/*
 * Shows a team post's locally stored HTML page in a Cordova web view and fills in its photos.
 * onCreate stops early when the intent has no post id. Otherwise it registers a receiver for the
 * page and photo broadcasts, then either loads the stored page or starts the info task to fetch
 * it. Loading a page also scans its img tags and starts one image task per missing photo, tracked
 * in photoTaskMap by photo id. The info broadcast reloads the page, and each photo broadcast drops
 * that photo's task and calls the page's refreshImage script.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.task.CRMTeamImageTask;
import net.quarora.crm.task.CRMTeamTask;
import net.quarora.crm.util.FileUtils;

import org.apache.cordova.CordovaWebView;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * One team post ("crmteam"), shown from its page in the account's team folder. A post without a
 * page yet is fetched first (the fetch writes the page); its photos are downloaded one by one and
 * put into the page as they come.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CRMTeamInfoActivity extends CrmWebViewActivity {

	public static final String Tag_CRMTeam = "crmteam";

	protected CordovaWebView webview;
	protected CRMTeamDALEx crmteam;
	protected CRMTeamTask task_info;
	/**
	 * Maps a photo id to its download task. An entry is removed when its photo broadcast arrives;
	 * a task that is no longer RUNNING is replaced on the next scan.
	 */
	protected Map<String, CRMTeamImageTask> photoTaskMap = new HashMap<String, CRMTeamImageTask>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_crmteam_info);
		webview = (CordovaWebView) findViewById(R.id.crmteam_info_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		getDefaultNavigation().setTitle("U客团队");

		crmteam = (CRMTeamDALEx) getIntent().getSerializableExtra(Tag_CRMTeam);
		// Without a post id nothing is registered or loaded, and onDestroy checks the same
		// condition before unregistering.
		if (crmteam == null || TextUtils.isEmpty(crmteam.getXwcrmteamid())) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_crmteam_info");
		filter.addAction("broadcast_refresh_crmteam_photo");
		registerReceiver(receiver, filter);
		// When no page is stored, the info task fetches it and the receiver reloads the view on
		// the info broadcast.
		if (!refreshView()) {
			startInfoTask();
		}
	}

	private String pagePath() {
		// For example, account 1001 and post id p1 give CRMTEAMPATH + "/1001/p1/index.html".
		return CrmAppContext.CRMTEAMPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/"
				+ crmteam.getXwcrmteamid() + "/index.html";
	}

	/**
	 * Shows the post's page; false when it is not on the device.
	 */
	private boolean refreshView() {
		try {
			String path = pagePath();
			if (FileUtils.isFileExist(path)) {
				webview.loadUrl("file://" + path);
				loadPageImage(path);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void startInfoTask() {
		if (checkTask(task_info, true)) {
			task_info = new CRMTeamTask(this, CRMTeamTask.Task_CRMTeamInfo);
			task_info.startTask(this, new Object[]{crmteam.getXwcrmteamid()});
		}
	}

	/**
	 * Starts the download of each photo of the page (an img whose alt is the photo id) that is
	 * not on the device yet.
	 */
	private void loadPageImage(String path) {
		try {
			String html = FileUtils.readInputStream(new FileInputStream(path));
			// Photo files sit beside the page: the photo with id x is stored as dir/x_dat.
			String dir = path.substring(0, path.lastIndexOf('/'));
			for (Element img : Jsoup.parse(html).getElementsByTag("img")) {
				String photoid = img.attr("alt");
				if (TextUtils.isEmpty(photoid) || FileUtils.isFileExist(dir + "/" + photoid + "_dat")) {
					continue;
				}
				CRMTeamImageTask running = photoTaskMap.get(photoid);
				// A photo whose download is still running is not started a second time.
				if (running != null && running.getStatus() == AsyncTask.Status.RUNNING) {
					continue;
				}
				CRMTeamImageTask task = new CRMTeamImageTask(this, photoid);
				photoTaskMap.put(photoid, task);
				task.startTask(this, new Object[]{crmteam.getXwcrmteamid(), photoid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String escapeJs(String value) {
		// Backslashes are escaped before quotes so the backslash added for a quote is not doubled.
		// For example, a'b becomes a\'b inside the single-quoted script arguments.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcast_refresh_crmteam_info".equals(action)) {
				if (!refreshView()) {
					onToastErrorMsg("下载页面失败");
				}
			} else if ("broadcast_refresh_crmteam_photo".equals(action)) {
				String photoid = intent.getStringExtra("taskid");
				if (!TextUtils.isEmpty(photoid)) {
					photoTaskMap.remove(photoid);
					String id = escapeJs(photoid);
					// For photo id x this runs refreshImage('x','x_dat'), the same file name the
					// scan checks for.
					webview.sendJavascript("refreshImage('" + id + "','" + id + "_dat')");
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (crmteam != null && !TextUtils.isEmpty(crmteam.getXwcrmteamid())) {
				unregisterReceiver(receiver);
			}
			if (webview != null) {
				webview.handleDestroy();
			}
			checkTask(task_info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute(int mes, Object obj) {
	}
}
