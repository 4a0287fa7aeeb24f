package net.quarora.crm.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.dalex.WorkflowDynamicUnreadDALEx;
import net.quarora.crm.data.model.message.factory.MessageFactory;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.CommonUtil;

/**
 * 审批通知推送
 */
public class WorkflowMessageHandler extends PushMessageHandler {

    int[] messageBelong = { 9, 10, 11 };

    private Context context;

    private Bundle params;

    public WorkflowMessageHandler(Context context) {
        this.context = context;
        params = new Bundle();
        params.putString("msg_title", "审批通知");
        params.putIntArray("msg_type", messageBelong);
        params.putString("Tag_Target", target);
    }

    MessageDALEx unread;

    @Override
    public void handleMessage(final PushMessageDALEx response) {
        // A push whose key2 differs from the last signed-in account is dropped with no
        // notification or storage. key2 must be non-null.
        if (response.getCustom_content().key2.equals(CrmAppContext.getInstance().getLastAccount())) { // 账号验证
            showNotification(context, response.getTitle(), params);

            PushMessageDALEx.Content customContent = response.getCustom_content();
            // For 1100/1101: [0] push code, [1] record id, [2] entity id, [3] outcome, [4]
            // parameters. Fewer than five fields throws.
            final String[] messageBody = customContent.key1.split(",");

            unread = new MessageDALEx();
            unread.setSendtime(CommonUtil.getTime());
            unread.setStatus(0);
            int type = Integer.valueOf(messageBody[0]);
            switch (type) {
                case 1100:
                case 1101:
                    // The outcome in [3] becomes the message type only for 9, 10 or 11; other
                    // values leave the type unset.
                    switch (Integer.valueOf(messageBody[3])) {
                        case 9: // 已办通知（同意）
                            unread.setMessagetype(9);
                            break;
                        case 10: // 已办通知（转交）
                            unread.setMessagetype(10);
                            break;
                        case 11: // 已办通知（拒绝）
                            unread.setMessagetype(11);
                            break;
                    }

                    unread.setRecordid(messageBody[1]);
                    unread.setEntityid(messageBody[2]);
                    unread.setParameters(messageBody[4]);
                    // The raw push is also kept in the workflow unread store, and only for these
                    // two codes.
                    WorkflowDynamicUnreadDALEx.get().save(response);
                    break;
                default:
                    break;
            }
            MessageDALEx.get().save(unread);
            final MessageDALEx message = unread;
            new SimpleTask(){
                @Override
                protected Object doInBackground(String... params) {
                    MessageFactory.getMessageEntity(message);
                    ServiceFactory.TipMessageService.updateGetStatus(message.getRecordid());
                    return super.doInBackground(params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    MessageObserver.notifyUnread(context);
                    context.sendBroadcast(new Intent("broadcast_refresh_workflow_UNREAD")); // 刷新审批未读
                    context.sendBroadcast(new Intent("broadcast_refresh_myAffairs"));  // 刷新我的事务
                }
            }.startTask();
        }
    }
}
