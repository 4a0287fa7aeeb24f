/*
 * Handles business pushes. It shows a notification with the fixed title, the msg_type list and the
 * target tag, then reads a code and a record id from the comma-separated key1 field. handleMessage
 * asks TipMessageService for the message detail and loads the matching MessageDALEx into the
 * shared unread field. For the listed codes it starts runBizMessageTask, which does its work in a
 * SimpleTask and refreshes observers afterwards. Any exception on this path is printed and
 * swallowed, so bad input only stops the steps after it.
 */
package net.quarora.crm.push.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.data.model.message.factory.MessageFactory;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.CommonUtil;

public class BusinessMessageHandler extends PushMessageHandler {

    private Context context;
    private Bundle params;

    MessageDALEx unread;
    /**
     * Passed as msg_type with every notification; the params bundle is built once in the
     * constructor and reused for each push.
     */
    int[] messageBelong = new int[]{5, 6, 7, 22, 1, 2, 3};

    public BusinessMessageHandler(Context context) {
        this.context = context;
        params = new Bundle();
        params.putString("msg_title", "销售记录");
        params.putIntArray("msg_type", messageBelong);
        params.putString("Tag_Target", target);
    }


    String title;

    @Override
    public void handleMessage(PushMessageDALEx response) {
        // The notification is shown before key1 is parsed, so it appears even when parsing fails
        // later.
        showNotification(context, response.getTitle(), params);
        title = response.getTitle();
        try {
            PushMessageDALEx.Content msgContent = response.getCustom_content();
            // key1 is read as "code,recordid,..."; for "301,abc", sa[0] is "301" and sa[1] is
            // "abc". A key1 without a comma fails at sa[1] and lands in the catch.
            String[] sa = msgContent.key1.split(",");
            ServiceFactory.TipMessageService.messageDetail(sa[1]);
            // Loads by the same id just sent to messageDetail; runBizMessageTask reads the result
            // through unread.
            unread = (MessageDALEx) MessageDALEx.get().findById(sa[1]);
            ServiceFactory.TipMessageService.updateGetStatus(unread.getRecordid());
            int code = Integer.valueOf(sa[0]);
            // Codes outside this set still get the save and unread refresh below, just not the
            // background task.
            switch (code) {
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 310:
                case 311:
                case 330:
                case 331:
                case 332:
                    runBizMessageTask(code);
                    break;

            }
            // The record is saved only when its record id is non-empty.
            if (!TextUtils.isEmpty(unread.getRecordid())) {
                MessageDALEx.get().save(unread);
            }
            MessageObserver.notifyUnread(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task works on the message held in unread when it is started, so a later push does not
     * change the message this task works on.
     */
    public void runBizMessageTask(final int code) {
        final MessageDALEx message = unread;
        new SimpleTask() {
            @Override
            protected Object doInBackground(String... params) {
                // This is the background step; observers are notified only in onPostExecute, after
                // it finishes.
                MessageFactory.getMessageEntity(message);
                ServiceFactory.TipMessageService.updateGetStatus(message.getRecordid());
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                MessageObserver.notifyUnread(context);
                BusinessObserver.notifyDynamicList(context, new Intent());
                // For 311, the local business row, if found, gets its live time set to now and its
                // status set to Abandon. The tab refresh broadcast and the abandon notice are sent
                // even when no row exists, with business then null.
                if (code == 311) {//商机被放弃
                    BusinessDALEx business = BusinessDALEx.get().queryById(message.getEntityid());
                    if (business != null) {
                        business.setXwonlive(CommonUtil.getTime());
                        business.setXwstatus(BusinessDALEx.BusinessStatus.Abandon.code);
                        BusinessDALEx.get().save(business);
                    }
                    context.sendBroadcast(new Intent("broadcast_refresh_tab_business"));
                    BusinessObserver.notifyAbondan(context, business);
                }
            }
        }.startTask();
    }

}
