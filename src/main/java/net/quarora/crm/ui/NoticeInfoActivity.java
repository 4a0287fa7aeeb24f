/*
 * Shows one notice as an HTML page stored on the device, inside a Cordova web view, and fetches it
 * first when the page is not on disk yet. onCreate tries refreshView. If that fails, it starts a
 * NoticeTask and waits for the "broadcast_refresh_notice_info" broadcast, which calls refreshView
 * again. Once the page loads, a background thread scans its img tags and starts a NoticeImageTask
 * for photo files missing from the notice folder. Each "broadcast_refresh_notice_photo" broadcast
 * then tells the page's refreshImage script to show that photo.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.NoticeImageTask;
import net.quarora.crm.task.NoticeTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;

import org.apache.cordova.CordovaWebView;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("SetJavaScriptEnabled")
public class NoticeInfoActivity extends CrmWebViewActivity implements View.OnClickListener,Handler.Callback{
	
	/**
	 * Intent extra key for the notice id; NoticeTopMostBridgeActivity uses the same key to forward
	 * the id here.
	 */
	public static String Tag_NOTICEINFOID = "noticeid";
	protected Handler handler;
	protected NoticeTask task_info;
	protected CordovaWebView webview;
	protected String noticeid;
	protected NoticeDALEx notice;
	/**
	 * Keyed by photo id. loadPageImage skips a photo whose entry is still RUNNING, and the photo
	 * broadcast removes the entry for the id it reports.
	 */
	protected Map<String,NoticeImageTask> photoTaskMap = new HashMap<String, NoticeImageTask>();
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		handler = new Handler(this);
		setContentView(R.layout.activity_notice_info);
        webview = (CordovaWebView) findViewById(R.id.notice_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setBuiltInZoomControls(true);//支持缩放
        webview.getSettings().setDisplayZoomControls(false);
		getDefaultNavigation().setTitle("通知详情");

		// With an empty or missing id, nothing is loaded and no receiver is registered.
		noticeid = getIntent().getStringExtra(Tag_NOTICEINFOID);
		if(!TextUtils.isEmpty(noticeid)){
			notice = NoticeDALEx.get().queryById(noticeid);
			if(!refreshView(noticeid)){
				startInfoTask(noticeid);
				// a pinned notice opened from the dialog is not on the device yet: the fetch keeps it
				if(notice != null){
					notice.setXwreceivestatus(2);
					NoticeDALEx.get().save(notice);
				}
				
				// Messages of entity type 16 that point at this notice have their record ids
				// passed to MessageObserver in a single call; nothing is sent when none match.
				List<MessageDALEx> messages = MessageDALEx.get().queryByEntityIds(new int[]{16}, noticeid);
				if(messages.size() > 0){
					String[] recordIds = new String[messages.size()];
					for(int i=0;i < messages.size();i++){
						recordIds[i] = messages.get(i).getRecordid();
					}
					MessageObserver.notifyMessageInfos(this, recordIds);
				}
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast_refresh_notice_info");
			filter.addAction("broadcast_refresh_notice_photo");
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * 刷新界面
	 * @param noticeid
	 */
	private boolean refreshView(String noticeid){
		try {
			// Reloads the row so the title uses current data. A null row throws inside the try,
			// and the method returns false, the same as for a missing file.
			notice = NoticeDALEx.get().queryById(noticeid);
			// Example: account "a1" and notice "n9" give NOTICEPATH/a1/n9/index.html, the same
			// folder where loadPageImage looks for photo files.
			String path = CrmAppContext.NOTICEPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/" + notice.getXwnoticeid() + "/index.html" ;
			if(FileUtils.isFileExist(path)){
				webview.loadUrl("file://" + path);
				String sender = notice.getXwsendername();
				String sendTime = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", notice.getXwsendtime());
				webview.sendJavascript("refreshTitle('" + escapeJs(sender) + "','" + sendTime + "')");
				
				//检查page内是否有图片需要下载
				loadPageImage(path);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	// 转义字符串以便放入单引号 JavaScript 字面量
	private static String escapeJs(String value){
		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again; O'Br\en becomes O\'Br\\en.
		if(value == null) return null;
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	private void loadPageImage(String path){
		// The file read and the Jsoup parse run on a new thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String html = FileUtils.readInputStream(new FileInputStream(path));
					Elements imgs = Jsoup.parse(html).getElementsByTag("img");
					for(Element element:imgs){
						String photoid = element.attr("alt");
						// An img with an empty alt ends the whole scan, so images after it are not
						// checked.
						if(TextUtils.isEmpty(photoid)) return;
						//判断是否存在图片文件
						String photoPath = CrmAppContext.NOTICEPATH + "/" + CrmAppContext.getInstance().getLastAccount() + "/" + notice.getXwnoticeid() + "/" + photoid + "_dat";
						if(!FileUtils.isFileExist(photoPath)){
							System.out.println("photoblank!!!");
							System.out.println("photoid = " + photoid);
							
							NoticeImageTask existingTask = photoTaskMap.get(photoid);
							if(existingTask != null && existingTask.getStatus() == AsyncTask.Status.RUNNING){
								continue;
							}
							NoticeImageTask task = new NoticeImageTask(NoticeInfoActivity.this, photoid);
							task.startTask(NoticeInfoActivity.this, noticeid,photoid);
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void refreshImage(String photoid){
		String escapedId = escapeJs(photoid);
		// For photo id "p3", this runs refreshImage('p3','p3_dat') in the page.
		webview.sendJavascript("refreshImage('" + escapedId + "','" + escapedId + "_dat'" + ")");
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// If the reload after the fetch broadcast fails, an error toast appears instead of the
			// page.
			if(action.equals("broadcast_refresh_notice_info")){
				if(!refreshView(noticeid)){
					onToastErrorMsg("下载页面失败");
				}
			}else if(action.equals("broadcast_refresh_notice_photo")){
				// The "taskid" extra is treated as the photo id, both as the map key and as the
				// image name sent to the page.
				String taskid = intent.getStringExtra("taskid");
				photoTaskMap.remove(taskid);
				refreshImage(taskid);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// All three release steps share one try, so an exception from an earlier step skips the
		// later ones.
		try {
			if(receiver != null)
				unregisterReceiver(receiver);
			if(webview != null){
				webview.handleDestroy();
			}
			checkTask(task_info, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		default:
			break;
		}
	}
	
	/**
	 * 获取某条通知
	 * @param noticeid 
	 */
	private void startInfoTask(String noticeid){
		// A new NoticeTask with code 102 starts only when checkTask on the previous one returns
		// true.
		if(checkTask(task_info,true)){
			task_info = new NoticeTask(this, 102);
			task_info.startTask(this, noticeid);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		try {
			int what = msg.what;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the message unhandled, so Handler falls through to its own
		// handleMessage.
		return false;
	}
	//-------------------task----------------------
	@Override
	public void execute(int what, Object value) {
	}
	
	private void sethandleMessage(int what,Object value){
		if (handler != null){
			Message localMessage = Message.obtain(handler, what, value);
			handler.sendMessage(localMessage);
		}
	}
	
}
