/*
 * Runs one chat-related request off the UI thread and reports the outcome by broadcast. The
 * constructor fixes the task type, doInBackground reads the positional params for that type and
 * calls the matching MessageService method, and onPostExecute turns the returned string into a
 * "broadcast_chatmessage" intent. The fields lastMsgKey, groupid and msg_key carry request keys
 * from the worker step to the result step. Depending on the type, onPostExecute also sends refresh
 * broadcasts to other screens or shows a send error. startTask picks the thread pool on which the
 * task runs.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.service.MessageService;
import net.quarora.crm.ui.BasicSherlockActivity;

public class MessageTask extends CrmBackgroundTask {

	public static final String TASK_HistoryList = "TASK_HistoryList";
	public static final String TASK_IgnoreHistoryList = "TASK_IgnoreHistoryList";
	public static final String TASK_SendMessage = "TASK_SendMessage";
	public static final String TASK_SendIgnore = "TASK_SendIgnore";
	public static final String TASK_GetMessage = "TASK_GetMessage";
	public static final String TASK_LeaveMessage = "TASK_LeaveMessage";
	/**
	 * Set in doInBackground and read in onPostExecute so the broadcast can say which page, group
	 * or message the result belongs to.
	 */
	protected String lastMsgKey;
	protected String groupid;
	protected String msg_key;
	protected String taskType;
	
	public MessageTask(Context context, String taskType) {
		super(context);
		this.taskType = taskType;
		setAtomicity(false);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) { 
		String result = null;
		MessageService entity = new MessageService();
		try {
			// History params are ordered chat type, last message key, chatter id; a business chat
			// reads group history just like a group, and an unknown chat type yields null, which
			// is reported as a failure.
			if (taskType.equals(TASK_HistoryList)) {
				String chatType = (String) params[0];
				String lastMsgKey = (String) params[1];
				String chaterid = (String) params[2];
				this.lastMsgKey = lastMsgKey;
				if (chatType.equals(MessageDALEx.ChatType_Group)) {
					result = entity.groupHistory(lastMsgKey, chaterid);
				} else if (chatType.equals(MessageDALEx.ChatType_SingleChat)) {
					result = entity.privateHistory(lastMsgKey, chaterid);
				} else if (chatType.equals(MessageDALEx.ChatType_BusinessChat)) {
					result = entity.groupHistory(lastMsgKey, chaterid);
				} else {
					result = null;
				}
			} else if (taskType.equals(TASK_IgnoreHistoryList)) {
				// The chat type is read here but not used, because ignored history is always
				// fetched as group history.
				String chatType = (String) params[0];
				String lastMsgKey = (String) params[1];
				String chaterid = (String) params[2];
				this.lastMsgKey = lastMsgKey;
				result = entity.ignoreGroupHistory(lastMsgKey, chaterid);
			} else if (taskType.equals(TASK_SendMessage)) {
				result = entity.sendMessage((MessageDALEx)params[0]);
			} else if (taskType.equals(TASK_SendIgnore)) {
				// Params are group id then an Integer; a null second value fails on unboxing and
				// is caught below.
				String groupid = (String) params[0];
				int type = (Integer) params[1];		
				this.groupid = groupid;
				result = entity.setUnReceiveMsg(groupid, type);
			} else if(taskType.equals(TASK_GetMessage)){
				String msg_key = (String)params[0];
				String msg_code = (String)params[1];	
				int chattype = (Integer)params[2];
				this.msg_key = msg_key;
				result = entity.getMessages(msg_key, msg_code, chattype);
			}else if(taskType.equals(TASK_LeaveMessage)){
				result = entity.leaveMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("消息任务 result = " + result);
		Intent i = new Intent("broadcast_chatmessage");
		// The flag is true for any non-null service reply, even an error text, so receivers that
		// need more detail must check the task-specific extras.
		i.putExtra("result", result != null ? true : false);
		i.putExtra("taskType", taskType);		
		if(taskType == TASK_HistoryList || taskType == TASK_IgnoreHistoryList){
			i.putExtra("lastMsgKey", lastMsgKey);
		}else if(taskType == TASK_GetMessage){
			i.putExtra("msg_key",msg_key);
			// When the stored message belongs to a group id that is also a stored business, the
			// business screens are refreshed; otherwise the recent and chat-group screens are. If
			// no message is stored under the key, nothing is refreshed.
			MessageDALEx msg = MessageDALEx.get().queryMessageById(msg_key); 
			if(msg != null){
				if(!TextUtils.isEmpty(msg.getXwgroupid()) && BusinessDALEx.get().queryById(msg.getXwgroupid()) != null){
					context.sendBroadcast(new Intent("broadcast_refresh_business_info"));
					context.sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
					context.sendBroadcast(new Intent("broadcast_refresh_tab_business"));
				}else{
					context.sendBroadcast(new Intent("broadcast_refresh_recently"));
					context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
					context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
				}
			}
		}else if(taskType == TASK_SendIgnore){
			i.putExtra("groupid", groupid);
			context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
			context.sendBroadcast(new Intent("broadcast_refresh_recently"));
		}else if(taskType == TASK_LeaveMessage){
			context.sendBroadcast(new Intent("broadcast_refresh_recently"));
			context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
		}else if(TASK_SendMessage == taskType && !"200".equals(result) && !TextUtils.isEmpty(result)){
			BasicSherlockActivity basicActivity = (BasicSherlockActivity) context;
			basicActivity.onToastErrorMsg(result);
		}
		// The main result broadcast goes out last, after any refresh broadcasts.
		context.sendBroadcast(i);
	}

	@Override
	public void startTask(Context context, Object[] params) {
		// From API 11 on, the task runs on the shared parallel pool so it does not queue behind
		// other tasks; older devices use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
		}else {
			execute(params);
		}
	}

	@Override
	public void reStart(Context context, Object[] params) {
	}
	
}
