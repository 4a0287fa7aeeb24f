/*
 * Downloads one notice photo in the background through NoticeService, using the notice id and
 * photo id as the first two params. On a "200" result it broadcasts broadcast_refresh_notice_photo
 * with the taskid given at construction, so receivers can tell which download finished. It runs on
 * TaskManager's single task pool on API 11 and later.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.NoticeService;

/**
 * 
 * 下载公告图片 
 */
public class NoticeImageTask extends CrmBackgroundTask {
	
	private String taskid;
	Context context;
	
	public NoticeImageTask(Context context, String taskid) {
		super(context);
		this.context = context;
		this.taskid = taskid;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		NoticeService entity = new NoticeService();
		String result = null;
		try {
			String noticeid = (String) params[0];
			String photoid = (String) params[1];
			// Any exception, including missing params, leaves result null, so no broadcast is
			// sent.
			result = entity.noticeDownloadPhoto(noticeid,photoid) ;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("200".equals(result)) {
			Intent i = new Intent("broadcast_refresh_notice_photo");
			i.putExtra("taskid", taskid);
			context.sendBroadcast(i);
			
		}
	}

	@Override
	public void startTask(Context context, Object... params) {
		if (params == null){
			params = new Object[]{};
		}
		
		if (Build.VERSION.SDK_INT >= 11)
			executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
		else
			execute(params);
	}
	
	@Override
	public void reStart(Context context, Object[] params) {
		
	}

}
