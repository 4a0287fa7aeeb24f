/*
 * Handles daily pushes. Instead of loading a stored record, it builds a new MessageDALEx from key1
 * and saves it. It then runs a SimpleTask that builds the message entity, reports get status and
 * requests the detail for that record id. After the task, it refreshes unread counts and sends
 * four refresh broadcasts.
 */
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

public class DailyMessageHandler extends PushMessageHandler {

    private Context context;
    private Bundle params;

    int[] messageBelong = new int[]{13, 12, 14, 15, 18, 19, 20, 21};
    MessageDALEx unread;
    public DailyMessageHandler(Context context) {
        this.context = context;

        params = new Bundle();
        params.putString("msg_title","工作报告");
        params.putIntArray("msg_type",messageBelong);
        params.putString("Tag_Target",target);
    }

    @Override
    public void handleMessage(PushMessageDALEx dalex) {

        PushMessageDALEx.Content msgContent = dalex.getCustom_content();
        String title = dalex.getTitle();

        showNotification(context, title,params);
        // key1 holds code, record id, entity id, then an optional sender and parameters. For
        // example, "701,r1,e1,42,p" gives type 14, sender 42 and parameters "p". At least three
        // fields are needed.
        String[] sa = msgContent.key1.split(",");
        int code = Integer.valueOf(sa[0]);

        unread = new MessageDALEx();
        unread.setSendtime(CommonUtil.getTime());
        unread.setStatus(0);
        unread.setEntityid(sa[2]);
        unread.setRecordid(sa[1]);
        // A non-numeric sender is printed and skipped, leaving the sender unset.
        if (sa.length >= 4) {
            try {
                unread.setSender(Integer.valueOf(sa[3]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Parameters are taken only when there are exactly five fields, so a sixth field drops
        // them.
        if (sa.length == 5) {
            unread.setParameters(sa[4]);
        }

        // Codes not listed leave the message type unset, but the message is still saved and
        // processed.
        switch (code){
            case 701:
                unread.setMessagetype(14);
                break;
            case 702:
                unread.setMessagetype(15);
                break;
            case 704:
                unread.setMessagetype(20);
                break;
            case 705:
                unread.setMessagetype(21);
                break;
        }

        // The message is saved before the task starts, so it exists locally with status 0 and the
        // current time while the background work runs.
        MessageDALEx.get().save(unread);
        final MessageDALEx message = unread;
        new SimpleTask(){
            @Override
            protected Object doInBackground(String... params) {
                MessageFactory.getMessageEntity(message);
                ServiceFactory.TipMessageService.updateGetStatus(message.getRecordid());
                ServiceFactory.TipMessageService.messageDetail(message.getRecordid());
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                MessageObserver.notifyUnread(context);
                context.sendBroadcast(new Intent("broadcast_refresh_daily"));
                context.sendBroadcast(new Intent("broadcast_refresh_subdaily"));
                context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
                context.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
            }
        }.startTask();
    }
}
