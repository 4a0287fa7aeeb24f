package net.quarora.crm.push.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.task.ChatMessageTask;

/**
 * Handles one-to-one, business and group chat pushes; ids already stored locally count as the
 * user's own sent messages and are ignored.
 */
public class ChatMessageHandler extends PushMessageHandler {

    private Context context;

    public ChatMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(PushMessageDALEx response) {
        //根据messageID判断消息是否存在
        try {
            PushMessageDALEx.Content msgContent = response.getCustom_content();
            String msg_key = msgContent.msgid;
            if (!TextUtils.isEmpty(msg_key) && ChatMessageDALEx.get().isMessageExsit(msg_key)) {
                System.out.println("消息已存在，为自己发出的消息");
                return;
            }

            MessagePushTask task = new MessagePushTask(context, response);
            // Stored on the handler and read later by the task, so a newer push can change the
            // type before an earlier task finishes.
            receiveMessageType = Integer.valueOf(response.getCustom_content().msgType);
            if (receiveMessageType == 4) {
                task.startTask(context, msgContent.msgid, msgContent.code, 1);
            } else {
                task.startTask(context, msgContent.msgid, msgContent.code, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int receiveMessageType = 0;


    class MessagePushTask extends ChatMessageTask {
        PushMessageDALEx response;

        public MessagePushTask(Context context, PushMessageDALEx response) {
            super(context, "TASK_GetMessage");
            this.response = response;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("消息任务 result = " + result);
            Intent i = new Intent("broadcast_chatmessage");
            i.putExtra("result", result != null);
            i.putExtra("taskType", taskType);
            i.putExtra("msg_key", msg_key);
            // This compares references, so it matches only when taskType is the same string object
            // as the literal.
            if (taskType == "TASK_GetMessage") {
                ChatMessageDALEx msg = ChatMessageDALEx.get().queryMessageById(msg_key);
                if (msg != null) {
                    msg.setXwmessagetype(receiveMessageType);

                    //判断当前正在进行的聊天窗口是否为会话接受方，即发送方
                    String chaterid;
                    // The chat partner is the chater account, falling back to the sender id; for
                    // group chats it is the group id.
                    if (msg.getXwgroupid() == null || msg.getXwgroupid().equals("")) {//私信/商机
                        final String chaterAccount = msg.getXwchateraccount();
                        if (chaterAccount == null) {
                            chaterid = "" + msg.getXwsender();
                        } else {
                            chaterid = chaterAccount;
                        }
                    } else { //群组
                        chaterid = msg.getXwgroupid();
                    }
                    boolean isShowNotice = true;
                    String nowChater = CrmAppContext.getInstance().getNowChaterId();
                    // If the user already has this chat open, the unread count is left unchanged.
                    if (nowChater != null && nowChater.equals(chaterid)) {
                        isShowNotice = false;
                    }

                    if (TextUtils.isEmpty(msg.getXwgroupid())) {//私信
                        if (isShowNotice) {
                            ChatMessageDALEx.get().savePrivateUnread(msg);
                        }
                        RecentlyMessageDALEx.get().savePushMessage(msg);
                    } else if (msg.getXwmessagetype() == 3) {//商机
                        BusinessDALEx business = BusinessDALEx.get().queryById(msg.getXwgroupid());
                        if (business != null) {
                            ChatMessageDALEx.get().saveBusinessUnread(msg);
                            BusinessObserver.notifyUnread(context, business);
                            RecentlyMessageDALEx.get().save(msg);
                        }
                    } else {//群组
                        ChatGroupDALEx group = ChatGroupDALEx.get().queryById(msg.getXwgroupid());
                        if (group == null) {
                            // An unknown group is fetched first and unread is recorded in the
                            // callback. The check below skips it because group is still null.
                            ChatGroupTask task = new ChatGroupTask(context, 1010107) {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    ChatGroupDALEx group = ChatGroupDALEx.get().queryById(msg.getXwgroupid());
                                    if (group != null) {
                                        ChatMessageDALEx.get().saveGroupUnread(msg);
                                        if (group.getIsreceive() == 1) {
                                            msg.saveGroupUnread(msg);
                                            RecentlyMessageDALEx.get().save(msg);
                                        }
                                    }
                                }
                            };
                            task.execute(msg.getXwgroupid());
                        }
                        if (group != null && group.getIsreceive() == 1) {
                            if (isShowNotice) {
                                msg.saveGroupUnread(msg);
                            }
                            RecentlyMessageDALEx.get().save(msg);
                        }
                    }
                    ChatObserver.notifyUnread(context);
                }
            }

            context.sendBroadcast(i);

        }

    }

}
