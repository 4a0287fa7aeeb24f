package net.quarora.crm.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.model.message.factory.MessageFactory;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.CommonUtil;

/**
 * 公告推送
 */
public class NoticeMessageHandler extends PushMessageHandler {

    /**
     * Types this handler's notification covers. The saved message below uses 16, so the two must
     * stay in step.
     */
    int[] messageBelong = { 16 };

    private Context context;

    private Bundle params;

    public NoticeMessageHandler(Context context) {
        this.context = context;
        params = new Bundle();
        params.putString("msg_title", "公告通知");
        params.putIntArray("msg_type", messageBelong);
        params.putString("Tag_Target", target);
    }

    @Override
    public void handleMessage(final PushMessageDALEx dalex) {

        PushMessageDALEx.Content customContent = dalex.getCustom_content();
        // key1 is comma-separated: [0] push code, [1] record id, [2] entity id. Fewer than three
        // fields throws ArrayIndexOutOfBoundsException.
        final String[] messageBody = customContent.key1.split(",");

        final MessageDALEx unread = new MessageDALEx();
        unread.setSendtime(CommonUtil.getTime());
        final String title = dalex.getTitle();

        // A non-numeric first field throws NumberFormatException. Only code 801 is handled; any
        // other code saves nothing and shows no notification.
        int type = Integer.valueOf(messageBody[0]);
        switch (type) {
            case 801:   // 公告通知
                String action = messageBody[2];
                unread.setEntityid(messageBody[2]);
                unread.setRecordid(messageBody[1]);
                unread.setStatus(0);
                unread.setMessagetype(16);
                MessageDALEx.get().save(unread);
                // Unlike the other handlers, the notification and refresh broadcasts wait until
                // the entity fetch and status update finish in the background.
                new SimpleTask(){
                    @Override
                    protected Object doInBackground(String... params) {
                        MessageFactory.getMessageEntity(unread);
                        ServiceFactory.TipMessageService.updateGetStatus(unread.getRecordid());
                        return super.doInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        showNotification(context, title, params);
                        MessageObserver.notifyUnread(context);
                        context.sendBroadcast(new Intent("broadcast_refresh_notice"));
                        context.sendBroadcast(new Intent("broadcast_refresh_notice_info"));
                        context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
                        context.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
                    }
                }.startTask();

                break;
        }
    }


}
