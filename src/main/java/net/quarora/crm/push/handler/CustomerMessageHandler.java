/*
 * Handles customer pushes. It shows a notification with the fixed params, splits key1 into code
 * and record id, requests the message detail and loads the record from MessageDALEx. For codes 201
 * to 205 and 207 to 211, a SimpleTask builds the message entity and reports get status. The task
 * then refreshes unread counts and customer dynamics, and when the customer exists locally, also
 * its live time, info and unread views.
 */
package net.quarora.crm.push.handler;

import android.content.Context;
import android.os.Bundle;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.model.message.factory.MessageFactory;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.CustomerObserver;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.CommonUtil;

public class CustomerMessageHandler extends PushMessageHandler {

    private Context context;
    private Bundle params;

    /**
     * Passed as msg_type with every notification from this handler.
     */
    int[] messageBelong = new int[]{5, 6, 7, 8, 1, 2, 3, 4, 22};
    MessageDALEx unread;
    public CustomerMessageHandler(Context context) {
        this.context = context;
        params = new Bundle();
        params.putString("msg_title", "销售记录");
        params.putIntArray("msg_type", messageBelong);
        params.putString("Tag_Target",target);
    }

    @Override
    public void handleMessage(PushMessageDALEx response) {
        showNotification(context, response.getTitle(),params);
        PushMessageDALEx.Content msgContent = response.getCustom_content();
        // key1 holds the code and the record id; the record is loaded after messageDetail, and the
        // rest is skipped when it is not stored locally.
        String[] sa = msgContent.key1.split(",");
        ServiceFactory.TipMessageService.messageDetail(sa[1]);
        unread = (MessageDALEx)MessageDALEx.get().findById(sa[1]);
        if (unread == null) {
            return;
        }
        // Get status is reported here for each loaded record, and again inside the task for the
        // listed codes.
        ServiceFactory.TipMessageService.updateGetStatus(unread.getRecordid());
        int code = Integer.valueOf(sa[0]);
        switch (code){
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            // The record is captured in a final local so the task keeps this push's message even
            // if a later push replaces unread.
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
                    // The customer is looked up after the background step. notifyDynamic fires
                    // even when the customer is absent.
                    CustomerDALEx customer =  CustomerDALEx.get().queryById(message.getEntityid());
                    CustomerObserver.notifyDynamic(context);
                    if (customer != null) {
                        CustomerDALEx.get().updateOnliveTime(message.getEntityid(), CommonUtil.getTime());
                        CustomerObserver.notifyInfo(context, customer);
                        CustomerObserver.notifyUnread(context, customer);
                    }
                }
            }.startTask();
                break;
        }

        // Runs immediately for every loaded record, before the task's own unread refresh.
        MessageObserver.notifyUnread(context);
    }
}
