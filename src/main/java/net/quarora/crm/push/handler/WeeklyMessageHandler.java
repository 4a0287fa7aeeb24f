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
 * 工作报告推送
 */
public class WeeklyMessageHandler extends PushMessageHandler {

    /**
     * The notification covers all these types, though this handler only ever saves 12, 13, 18 or
     * 19.
     */
    int[] messageBelong = { 13, 12, 14, 15, 18, 19, 20, 21 };

    private Context context;

    Bundle params;

    public WeeklyMessageHandler(Context context) {
        this.context = context;
        params = new Bundle();
        params.putString("msg_title", "工作报告");
        params.putIntArray("msg_type", messageBelong);
    }

    MessageDALEx unread;

    @Override
    public void handleMessage(PushMessageDALEx response) {

        PushMessageDALEx.Content customContent = response.getCustom_content();

        String title = response.getTitle();
        // Fields: [0] push code, [1] record id, [2] entity id, optional [4] parameters. At least
        // three fields are required.
        final String[] messageBody = customContent.key1.split(",");

        //弹出推送
        System.out.print(" 收到周报推送！！！！！！！！！！！！！！！ "+title);
        showNotification(context, title, params);

        unread = new MessageDALEx();
        unread.setSendtime(CommonUtil.getTime());
        unread.setStatus(0);
        unread.setEntityid(messageBody[2]);
        unread.setRecordid(messageBody[1]);
        // 有第五段时作为附加参数保存
        if (messageBody.length==5) {
            // Only exactly five fields count; four, or six and more, leave parameters unset.
            unread.setParameters(messageBody[4]);
        }
        int type = Integer.valueOf(messageBody[0]);
        // 601 and 602 both map to 12. Any other code sets no message type, but the message is
        // still saved.
        switch (type) {
            case 601://周报提醒
                unread.setMessagetype(12);
                break;
            case 602://周报下属
                unread.setMessagetype(12);
                break;
            case 603://周报批阅
                unread.setMessagetype(13);
                break;
            case 606://周报转废
                unread.setMessagetype(18);
                break;
            case 607://周报拒绝
                unread.setMessagetype(19);
                break;
        }
        MessageDALEx.get().save(unread);
        final MessageDALEx message = unread;
        new SimpleTask(){
            @Override
            protected Object doInBackground(String... params) {
                MessageFactory.getMessageEntity(message);
                ServiceFactory.TipMessageService.updateGetStatus(message.getRecordid());
                // This handler also fetches the message detail, which the other handlers do not.
                ServiceFactory.TipMessageService.messageDetail(message.getRecordid());
                return super.doInBackground(params);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                MessageObserver.notifyUnread(context);
                context.sendBroadcast(new Intent("broadcast_refresh_weekly"));
                context.sendBroadcast(new Intent("broadcast_refresh_subweekly"));
                context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
                context.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
            }
        }.startTask();
    }
}
