package net.quarora.crm.push.handler;

import android.content.Context;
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
 * 提醒推送
 */
public class RemindMessageHandler extends PushMessageHandler {

    int[] messageBelong = { 17 };

    private Context context;

    private Bundle params;

    public RemindMessageHandler(Context context) {
        this.context = context;
        params = new Bundle();
        params.putString("msg_title", "提醒");
        params.putIntArray("msg_type", messageBelong);
        params.putString("Tag_Target", target);
    }

    /**
     * Reassigned on every push; see the local copy below.
     */
    MessageDALEx unread;
    @Override
    public void handleMessage(PushMessageDALEx response) {
        // Shown before the body is parsed, so a malformed key1 still shows a notification and then
        // throws.
        showNotification(context, response.getTitle(), params);

        PushMessageDALEx.Content customContent = response.getCustom_content();
        // There is no code check: every push is stored as type 17, using [1] record id and [2]
        // entity id.
        final String[] messageBody = customContent.key1.split(",");

        unread = new MessageDALEx();
        unread.setSendtime(CommonUtil.getTime());
        unread.setStatus(0);
        unread.setMessagetype(17);
        unread.setRecordid(messageBody[1]);
        unread.setEntityid(messageBody[2]);
        MessageDALEx.get().save(unread);
        // Final local copy, so the background task keeps this message even if a later push
        // replaces the field.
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
            }
        }.startTask();
    }
}
