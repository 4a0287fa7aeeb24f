/*
 * Fetches notices in the background through NoticeService, choosing the call by the task type
 * given at construction, then broadcasts refresh intents. Each type reads its own params: latest
 * notices take a send time, more notices take an id and a time, and details and updates take a
 * notice id. The broadcasts go out whatever the result, including null after an exception. Tasks
 * run on TaskManager's parallel task pool on API 11 and later.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.NoticeService;

/**
 * 
 * 我的公告
 */
public class NoticeTask extends CrmBackgroundTask {
	
	public static final int Task_ReceiveNotice = 100;// 接收最新公告
	public static final int Task_ReceiveNoticeMore = 101;// 接收更多公告
	public static final int Task_NoticeInfo = 102;// 公告详情
	public static final int Task_NoticeNew = 103;//公告更新
	private int taskType;

	Context context;
	private String noticeId;
	 
	public NoticeTask(Context context, int type) {
		super(context);
		this.context = context;
		taskType = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		NoticeService entity = new NoticeService();
		try {
			switch (taskType) {
			case Task_ReceiveNotice: {
				String xwsendtime = (String) params[0];
				// Latest notices pass an empty id with the send time, while Task_ReceiveNoticeMore
				// passes the given id.
				result = entity.receiverNotice("", xwsendtime);
				break;
			}
			case Task_ReceiveNoticeMore:{
				String id = (String)params[0];
				 String time = (String)params[1];
				result = entity.receiverNotice(id, time);
				break;
			}
			case Task_NoticeInfo:{
				// The notice id is kept in a field, but only this call reads it.
				noticeId = (String)params[0];
				result = entity.noticeInfo(noticeId);
				break;
			}
			case Task_NoticeNew:{
				String nid = (String) params[0];
				result = entity.noticeNew(nid);
				break;
			}
			default:
				break;
				
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Task_NoticeNew sends four broadcasts, for the notice list, the detail view and the two
		// myself targets; a type matching no branch sends none.
		if (taskType == Task_ReceiveNotice) {
			context.sendBroadcast(new Intent("broadcast_refresh_notice"));
		} else if(taskType == Task_NoticeInfo) {
			context.sendBroadcast(new Intent("broadcast_refresh_notice_info"));
		}else if(taskType == Task_NoticeNew){
			context.sendBroadcast(new Intent("broadcast_refresh_notice"));
			context.sendBroadcast(new Intent("broadcast_refresh_notice_info"));
			context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
			context.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
		} else if(taskType == Task_ReceiveNoticeMore){
			context.sendBroadcast(new Intent("broadcast_refresh_notice_foot"));
		}
	}

	@Override
	public void startTask(Context context, Object... params) {
		// A null params array becomes empty, so every type then throws at params[0] inside the try
		// and returns null, yet the broadcasts still go out.
		if (params == null){
			params = new Object[]{};
		}

		if (Build.VERSION.SDK_INT >= 11)
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
		else
			execute(params);
	}

	@Override
	public void reStart(Context context, Object[] params) {
		
	}
}
