/*
 * Handles chat pushes. It skips a message whose id is already stored locally, and when the group
 * is unknown it fetches group info first, dropping the push unless that result ends in "200".
 * getMessage then pulls the message from ChatMessageService, broadcasts the fetch result, and
 * records unread counts and the recent-message entry. After that, handleMessage shows a
 * notification and dispatches on the push code to reload, refresh or delete the group through
 * ChatGroupTask, or to flag the current account's exit.
 */
package net.quarora.crm.push.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.dalex.RecentlyMessageDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.ChatObserver;
import net.quarora.crm.task.ChatGroupTask;
import net.quarora.crm.task.ChatMessageTask;

public class ChatGroupMessageHandler extends PushMessageHandler {

    private Context context;

    public ChatGroupMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(PushMessageDALEx response) {

        // An empty msgid skips the duplicate check, so such pushes are always processed.
        PushMessageDALEx.Content msgContent = response.getCustom_content();

        //根据messageID判断消息是否存在
        if (TextUtils.isEmpty(msgContent.msgid) || !ChatMessageDALEx.get().isMessageExsit(msgContent.msgid)) {

            //判断在本地群组数据中是否存在
            if (!TextUtils.isEmpty(msgContent.groupid) && !ChatGroupDALEx.get().isGroupExsit(msgContent.groupid)) {
                //然后向服务器端请求群组数据
                ChatGroupService entity = new ChatGroupService();
                // The group fetch must succeed before the message is loaded; a result not ending
                // in "200" drops the push with no notification.
                if (!entity.groupInfo(msgContent.groupid).endsWith("200")) {
                    return;
                }
            }

            getMessage(response);

            showNotification(context, response.getTitle());
            // Codes 902 to 905 use this default 1010107 task. Code 900 replaces it with a 1010101
            // task, and 906 builds its own.
            ChatGroupTask groupTask = new ChatGroupTask(context, 1010107);
            // The code is parsed only after getMessage and the notification, so those steps run
            // for every code, including ones no case matches.
            int messageCode = Integer.valueOf(msgContent.code);
            switch (messageCode) {
                case 900:
                    groupTask = new ChatGroupTask(context, 1010101);
                    groupTask.startTask(context);
                    break;
                case 901:
                    context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
                    break;
                case 902:
                    // For 902, the local group row is removed before the task reloads the group by
                    // id.
                    ChatGroupDALEx.get().deleteGroupById(msgContent.groupid);
                    groupTask.startTask(context, msgContent.groupid);
                    break;
                case 903:
                    groupTask.startTask(context, msgContent.groupid);
                    ChatGroupDALEx group = ChatGroupDALEx.get().queryById(msgContent.groupid);
                    // For 903, when the local row is flagged as exited, the flag is cleared and a
                    // history load starts for the group chat.
                    if (group.getIsexit() == 1) {
                        group.setIsexit(0);
                        ChatGroupDALEx.get().save(group);
                        ChatMessageTask task = new ChatMessageTask(context, "TASK_HistoryList");
                        task.startTask(context, ChatMessageDALEx.ChatType_Group, "", msgContent.groupid);
                    }
                    break;
                case 904:
                    groupTask.startTask(context, msgContent.groupid);
                    break;
                case 905:  //自己退出时更新isExit字段，不删除
                    // For 905, eAccount is compared with the last logged-in account. A match keeps
                    // the row and only sets isexit to 1, while anyone else leaving triggers a
                    // group reload.
                    if (msgContent.eAccount != null && msgContent.eAccount.equals(CrmAppContext.getInstance().getLastAccount())) {
                        ChatGroupDALEx chatGroup = ChatGroupDALEx.get().queryById(msgContent.groupid);
                        chatGroup.setIsexit(1);
                        ChatGroupDALEx.get().save(chatGroup);
                        ChatObserver.notifyUnread(context);
                    } else {
                        groupTask.startTask(context, msgContent.groupid);
                    }
                    break;
                case 906:
                    ChatGroupTask departmentTask = new ChatGroupTask(context, 1010107) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            ChatObserver.notifyUnread(ChatGroupMessageHandler.this.context);
                            // The fourth key1 field decides the contact reset. A value of "2"
                            // saves an update_contact increment and a Refresh_contact entry, both
                            // with empty times. A key1 with fewer than four fields lands in the
                            // catch and skips the reset.
                            String[] ss = msgContent.key1.split(",");
                            try {
                                if (ss[3].equals("2")) {
                                    IncUpdateDALEx increment = IncUpdateDALEx.get();
                                    increment.setIncrementname("update_contact");
                                    increment.setUpdatetime("");
                                    IncUpdateDALEx.get().save(increment);
                                    RefreshUpdateDALEx refresh = new RefreshUpdateDALEx();
                                    refresh.setIncrementname("Refresh_contact");
                                    refresh.setRefreshtime("");
                                    RefreshUpdateDALEx.get().save(refresh);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };
                    departmentTask.startTask(context, msgContent.groupid);
                    break;
            }
        }
    }

    /**
     * 根据messageID获取消息
     */
    private void getMessage(PushMessageDALEx response) {
        PushMessageDALEx.Content msgContent = response.getCustom_content();
        ChatMessageService entity = new ChatMessageService();
        String result;
        // msgType 4 requests the message with a last argument of 1, and every other type with 0;
        // msgType must parse as an integer.
        if (Integer.valueOf(response.getCustom_content().msgType).intValue() == 4) {
            result = entity.getMessages(msgContent.msgid, msgContent.code, 1);
        } else {
            result = entity.getMessages(msgContent.msgid, msgContent.code, 0);
        }

        // The result flag is true whenever getMessages returned any non-null string, whatever its
        // content.
        Intent i = new Intent("broadcast_chatmessage");
        i.putExtra("result", result != null);
        i.putExtra("msg_key", msgContent.msgid);
        i.putExtra("taskType", "TASK_GetMessage");
        context.sendBroadcast(i);

        // The message is read back from the local store by id; if it is absent, no unread count or
        // recent entry is written.
        ChatMessageDALEx msg = ChatMessageDALEx.get().queryMessageById(msgContent.msgid);
        if (msg != null) {
            // An empty group id means a private chat, so the private unread count and the recent
            // list are updated.
            if (TextUtils.isEmpty(msg.getXwgroupid())) {
                msg.savePrivateUnread(msg);
                RecentlyMessageDALEx.get().save(msg);
            } else {//群组消息
                ChatGroupDALEx group = ChatGroupDALEx.get().queryById(msg.getXwgroupid());
                // In a known group, unread is counted only when isreceive is 1. For an unknown
                // group it is counted only when group info returns exactly "200". The recent entry
                // is saved in every group case.
                if (group != null && group.getIsreceive() == 1) {
                    msg.saveGroupUnread(msg);
                } else if (group == null) {
                    ChatGroupService groupService = new ChatGroupService();
                    if ("200".equals(groupService.groupInfo(msg.getXwgroupid()))) {
                        msg.saveGroupUnread(msg);
                    }
                }
                RecentlyMessageDALEx.get().save(msg);
            }
            ChatObserver.notifyUnread(context);
        }
    }

}
