/*
 * Uploads one stored file by id and, when built with sendMessage, then completes the chat message
 * that carries it. doInBackground keeps both ids in fields, and onPostExecute reads them back to
 * load the file and message records. Only the response "200" counts as success: the message is
 * updated, saved and sent through a ChatMessageTask. Any other response broadcasts a failed upload
 * and puts the message in the send queue.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.service.FileService;
import net.quarora.crm.sendqueue.SendQueueHandler;

public class FileUploadMesssageTask extends CrmBackgroundTask{

	private Context context;
	private String fileid;
	private String xwmessageid;
	private boolean sendMessage;
	
	public FileUploadMesssageTask(Context context,boolean sendMessage) {
		super(context);
		this.context = context;
		this.sendMessage = sendMessage;
	}

	@Override
	public void setAtomicity(boolean isAtomicity) {
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String response = null;
		try {
			// params[0] is the file id, and params[1] is the message id, read only when
			// sendMessage is true; otherwise xwmessageid stays null.
			fileid= (String) params[0];
			if(sendMessage){
				xwmessageid = (String) params[1];
			}
			response = new FileService().uploadFile(fileid);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		FileDALEx dalex = FileDALEx.get().queryById(fileid);
		ChatMessageDALEx chatMessageDALEx = ChatMessageDALEx.get().queryMessageById(xwmessageid);
		// Only the exact string "200" succeeds; the null returned after a caught exception takes
		// the failure branch.
		if("200".equals(result)){
			System.out.println("文件上传成功，准备发送消息");
			if(sendMessage){
				int xwcontenttype = chatMessageDALEx.getXwcontenttype();
				// Only content type 2 has its content replaced by the uploaded file's URL; other
				// types are saved unchanged.
				if(xwcontenttype == 2){
					String content = dalex.getUrl();
					chatMessageDALEx.setXwcontent(content);
				}
				ChatMessageDALEx.get().save(chatMessageDALEx);
				context.sendBroadcast(new Intent("broadcast_refresh_recently"));
				final Intent uploadIntent = new Intent("broadcast_refresh_upload");
				uploadIntent.putExtra("fileid", fileid);
				uploadIntent.putExtra("xwmessageid", xwmessageid);
				uploadIntent.putExtra("result", true);
				// The same success intent is broadcast here and again when the chat send finishes,
				// so receivers see result true twice.
				context.sendBroadcast(uploadIntent);
				System.out.println("上传文件后，发送聊天消息");
				ChatMessageTask chatMessageTask = new ChatMessageTask(context, "TASK_SendMessage") {
					protected void onPostExecute(String result) {
						context.sendBroadcast(uploadIntent);
						/*刷新最近联系人*/
						context.sendBroadcast(new Intent("broadcast_refresh_recently"));
					};
				};
				chatMessageTask.startTask(context, new Object[]{chatMessageDALEx});
			}
		}else{
			final Intent uploadIntent = new Intent("broadcast_refresh_upload");
			uploadIntent.putExtra("fileid", fileid);
			uploadIntent.putExtra("xwmessageid", xwmessageid);
			uploadIntent.putExtra("result", false);
			context.sendBroadcast(uploadIntent);
			if(sendMessage){
				// Status 3 is saved on the message first, so the stored copy carries it while it
				// waits in the send queue.
				chatMessageDALEx.setMessageSendStatus(3);
				ChatMessageDALEx.get().save(chatMessageDALEx);
				System.out.println("上传文件失败，请重新上传");
				// 进入发送队列，服务器恢复后连同文件再发
				chatMessageDALEx.saveSendQueue();
				SendQueueHandler.get().add(chatMessageDALEx);
				
			}
		}
	}
	@Override
	public void startTask(Context context, Object[] params) {
		if (null == params)
			params = new Object[] {};
		// Uses the single-task pool, not the parallel pool used by the customer and data record
		// tasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
		else
			execute(params);
	}
	@Override
	public void reStart(Context context, Object[] params) {
		
	}
}
