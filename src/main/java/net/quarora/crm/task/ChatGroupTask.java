/*
 * Runs group chat requests in the background and announces their outcome through a
 * "broadcast_chatgroup" intent carrying the type, the group id and a success flag. Of the declared
 * type codes, doInBackground acts only on Type_GroupList and Type_GroupInfo; any other code leaves
 * the result null and is reported as a failure. The static sendChatGroupTaskBroadcast emits the
 * same intent from outside a task and adds a message key.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.ChatGroupService;
import net.quarora.crm.receiver.ChatObserver;

/**
 * Description: 群组异步任务
 */
public class ChatGroupTask extends CrmBackgroundTask {
    public static final int Type_GroupList = 1010101;//获取群列表
    public static final int Type_AddGroup = 1010102;//创建群组
    public static final int Type_EditGroupName = 1010103;//修改群名
    public static final int Type_AddGroupMembers = 1010104;//邀请群成员
    public static final int Type_DeleteGroupMembers = 1010105;//踢人
    public static final int Type_QuitGroup = 1010106;//退群
    public static final int Type_GroupInfo = 1010107;//获取群详情

    private Context context;
    private int type;
    private String groupid;

    public ChatGroupTask(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        setAtomicity(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        ChatGroupService chatGroupEntity = new ChatGroupService();
        try {
            switch (type) {
                case Type_GroupList:
                    // Cleared so the broadcast carries an empty group id for the list request; the
                    // field is read later in onPostExecute, which runs after this method returns.
                    groupid = "";
                    result = chatGroupEntity.getGroupList();
                    break;
                case Type_GroupInfo:
                    groupid = (String) params[0];
                    result = chatGroupEntity.groupInfo(groupid);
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
        Intent i = new Intent("broadcast_chatgroup");
        i.putExtra("type", type);
        i.putExtra("groupid", groupid);
        if (result == null) {
            i.putExtra("result", false);
            System.out.println("群组任务返回为null,type=" + type);
        } else {
            // Only the exact string "200" counts as success and triggers the recent-chat and
            // group-list refreshes; any other non-null text is a failure.
            if ("200".equals(result)) {
                i.putExtra("result", true);
                System.out.println("群组任务成功,type=" + type);
                context.sendBroadcast(new Intent("broadcast_refresh_recently"));
                context.sendBroadcast(new Intent("broadcast_refresh_chatgroup"));
            } else {
                i.putExtra("result", false);
                System.out.println("群组任务失败,type=" + type);
            }
        }
        context.sendBroadcast(i);
        // Sent on every outcome, after the result broadcast.
        context.sendBroadcast(new Intent("broadcast_refresh_tab_circle"));
    }

    @Override
    public void reStart(Context context, Object[] params) {
    }

    @Override
    public void startTask(Context context, Object... params) {
        // params are passed on unchecked, so a Type_GroupInfo task started without arguments fails
        // in doInBackground and reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    /**
     * 发送群组通知
     * @param context
     * @param groupid 群组ID
     * @param type 接口类型
     * @param result 成功或失败
     */
    public static void sendChatGroupTaskBroadcast(Context context, String groupid, int type, boolean result, String msg_key) {
        Intent i = new Intent("broadcast_chatgroup");
        i.putExtra("result", result);
        i.putExtra("groupid", groupid);
        i.putExtra("type", type);
        i.putExtra("msg_key", msg_key);
        context.sendBroadcast(i);
        // Only the list and info types also call ChatObserver.notifyUnread; other types just send
        // the intent.
        if(type == Type_GroupInfo || type == Type_GroupList){
            ChatObserver.notifyUnread(context);
        }
    }

}
