/*
 * Performs chat message requests in the background, selected by a string task type, and reports
 * each one through a "broadcast_chatmessage" intent holding the type, a non-null flag and a key
 * specific to that type. doInBackground stores the values it needs later (lastMsgKey, groupid,
 * msg_key, message) in fields, so onPostExecute, which runs after it, can attach them and choose
 * follow-up refresh broadcasts. A send that gets no server reply is marked failed, saved, and
 * handed to SendQueueHandler.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.ui.BasicSherlockActivity;

public class ChatMessageTask extends CrmBackgroundTask {
        public static final String TASK_HistoryList = "TASK_HistoryList";
        public static final String TASK_IgnoreHistoryList = "TASK_IgnoreHistoryList";
        public static final String TASK_SendMessage = "TASK_SendMessage";
        public static final String TASK_SendIgnore = "TASK_SendIgnore";
        public static final String TASK_GetMessage = "TASK_GetMessage";
        public static final String TASK_LeaveMessage = "TASK_LeaveMessage";

        /**
         * Matched against the TASK_ constants with equals; an unmatched string runs no request and
         * reports false, and a null type throws inside the try block, is caught, and gives the
         * same result.
         */
        protected String taskType;
        protected String lastMsgKey;
        protected  String groupid;
        protected String msg_key;
        protected ChatMessageDALEx message;

        public ChatMessageTask(Context context, String taskType) {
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
            ChatMessageService entity = new ChatMessageService();
            try {
                if (taskType.equals(TASK_HistoryList)) {
                    String chatType = (String) params[0];
                    String lastMsgKey = (String) params[1];
                    String chaterid = (String) params[2];
                    this.lastMsgKey = lastMsgKey;

                    // Group and business chats both use groupHistory with the same key and id; an
                    // unknown chat type returns null without making a request.
                    if(chatType.equals(ChatMessageDALEx.ChatType_Group)){
                        result = entity.groupHistory(lastMsgKey,chaterid);
                    } else if(chatType.equals(ChatMessageDALEx.ChatType_SingleChat)){
                        result = entity.privateHistory(lastMsgKey,chaterid);
                    } else if(chatType.equals(ChatMessageDALEx.ChatType_BusinessChat)){
                        result = entity.groupHistory(lastMsgKey, chaterid);
                    } else {
                        result = null;
                    }
                } else if (taskType.equals(TASK_IgnoreHistoryList)) {
                    String s = (String) params[0];
                    String lastMsgKey = (String) params[1];
                    String chaterid = (String) params[2];
                    this.lastMsgKey = lastMsgKey;
                    result = entity.ignoreGroupHistory(lastMsgKey,chaterid);
                } else if (taskType.equals(TASK_SendMessage)) {
                    // Kept in the field so onPostExecute can queue the same message if no reply
                    // arrives.
                    message = (ChatMessageDALEx) params[0];
                    result = entity.sendMessage(message);
                } else if (taskType.equals(TASK_SendIgnore)) {
                    String groupid = (String) params[0];
                    int type = (Integer) params[1];
                    this.groupid = groupid;
                    result = entity.setUnReceiveMsg(groupid, type);
                } else if (taskType.equals(TASK_GetMessage)) {
                    String msg_key = (String) params[0];
                    String msg_code = (String) params[1];
                    // The chat type arrives as an Integer and is unboxed, so a null or non-Integer
                    // params[2] throws and the result stays null.
                    int chattype = (Integer) params[2];
                    this.msg_key = msg_key;
                    result = entity.getMessages(msg_key, msg_code, chattype);
                } else if(taskType.equals(TASK_LeaveMessage)) {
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
            // True for any non-null reply, including error text from a failed send.
            i.putExtra("result", result != null);
            i.putExtra("taskType", this.taskType);

            if (TASK_HistoryList.equals(this.taskType)||TASK_IgnoreHistoryList.equals(this.taskType)) {
                i.putExtra("lastMsgKey", this.lastMsgKey);

            } else if (TASK_GetMessage.equals(this.taskType)) {
                i.putExtra("msg_key", msg_key);

                // The message is looked up locally by its key; when it is not stored, no refresh
                // broadcast is sent.
                ChatMessageDALEx msg = ChatMessageDALEx.get().queryMessageById(msg_key);

                if (msg != null) {
                    // A message whose group id belongs to a stored business refreshes the business
                    // screens; every other message refreshes the chat screens.
                    if(!TextUtils.isEmpty(msg.getXwgroupid()) && BusinessDALEx.get().queryById(msg.getXwgroupid()) != null){
                        context.sendBroadcast(new Intent("broadcast_refresh_business_info"));
                        context.sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
                        context.sendBroadcast(new Intent("broadcast_refresh_tab_business"));
                    } else {
                        context.sendBroadcast(new Intent("broadcast_refresh_recently"));
                        context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
                        context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
                    }
                }
            } else if (TASK_SendIgnore.equals(this.taskType)) {
                i.putExtra("groupid", groupid);
                context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
                context.sendBroadcast(new Intent("broadcast_refresh_recently"));
            } else if (TASK_LeaveMessage.equals(this.taskType)) {
                context.sendBroadcast(new Intent("broadcast_refresh_recently"));
                context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
            } else if(TASK_SendMessage.equals(this.taskType)) {
                // Any non-empty reply other than "200" is shown as an error toast, which requires
                // the task's context to be a BasicSherlockActivity; an empty-string reply takes
                // neither branch.
                if (!"200".equals(result) && !TextUtils.isEmpty(result)) {
                    ((BasicSherlockActivity)context).onToastErrorMsg(result);
                } else if (result == null && message != null) {
                    // 服务器没有应答：消息进入发送队列，服务器恢复后再发
                    message.setMessageSendStatus(ChatMessageDALEx.Status_Failed);
                    // Saved with failed status first, then recorded in the send queue and added to
                    // SendQueueHandler.
                    ChatMessageDALEx.get().save(message);
                    message.saveSendQueue();
                    SendQueueHandler.get().add(message);
                }
            }

            // The main result intent goes out last, after any follow-up refresh broadcasts.
            context.sendBroadcast(i);

        }

        @Override
        public void reStart(Context context, Object[] params) {

        }


        @Override
        public void startTask(Context context, Object... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
            } else {
                execute(params);
            }
        }
}
