/*
 * Singleton that drains stored unprocessed messages on a background task and throttles UI refresh
 * broadcasts. start launches a SimpleTask that repeatedly fetches batches of up to 50 pending
 * messages and passes them to execute. execute converts each message through MessageFactory and
 * then notifies unread listeners. scheduleRefresh, called before and during each batch, arms two
 * alarm broadcasts, one for the tab and one for the message list, no more than once per pending
 * window.
 */
package net.quarora.crm.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.MessageUndealDALEx;
import net.quarora.crm.data.model.message.factory.MessageFactory;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleTask;

public class MessagePool {

    private static MessagePool instance = new MessagePool();
    private static final long TIMESTACK = 2000; //2000ms间隔进行消息推送
    private long nextAlarmInMilliseconds = -1;
    /**
     * Both PendingIntents are built once with fixed request codes and FLAG_UPDATE_CURRENT, so
     * every alarm set with them reuses the same intent. The request-code constants are
     * compile-time constants, so declaring them further down does not matter.
     */
    private PendingIntent refreshTabPending = PendingIntent.getBroadcast(CrmAppContext.getContext(), REQUESTCODE_TAB,
            new Intent("broadcast_refresh_tab_message"), PendingIntent.FLAG_UPDATE_CURRENT);

    private PendingIntent refreshListPending = PendingIntent.getBroadcast(CrmAppContext.getContext(), REQUESTCODE_List,
            new Intent("broadcast_refresh_messagelist"), PendingIntent.FLAG_UPDATE_CURRENT);
    private static final int REQUESTCODE_TAB = 3824;
    private static final int REQUESTCODE_List = 3825;

    public static MessagePool get() {
        return instance;
    }

    SimpleTask task;

    /**
     * 开始消息的自动分发
     */
    public void start() {
        // A call to start while the task is still running does nothing, so this pool never starts
        // a second drain loop alongside a running one.
        if (null == task || task.getStatus() != AsyncTask.Status.RUNNING) {
            task = new SimpleTask() {

                @Override
                protected Object doInBackground(String... params) {
                    List<MessageDALEx> undeal = new ArrayList<MessageDALEx>();
                    // The loop ends only when countUndeal reports zero; each pass reloads up to 50
                    // messages from storage rather than keeping earlier ones.
                    while(MessageUndealDALEx.get().countUndeal() != 0) {
                        undeal.clear();
                        undeal.addAll(MessageDALEx.get().queryUndealMessage(50));
                        System.out.println("处理消息条数 " + undeal.size());
                        MessagePool.get().execute(undeal);
                    }
                    return super.doInBackground(params);
                }

            };
            task.startTask();
        }
    }

    public void stop() {
        if (null != task && task.getStatus() == AsyncTask.Status.RUNNING)
            task.cancel(true);
    }

    /**
     * 分发消息
     *
     * @param msg
     */
    private void execute(List<MessageDALEx> msg) {
        scheduleRefresh(TIMESTACK);
        for (MessageDALEx model : msg) {
            MessageFactory.getMessageEntity(model);
            scheduleRefresh(TIMESTACK);
        }
        MessageObserver.notifyUnread(CrmAppContext.getContext());
    }

    public void scheduleRefresh(long delayInMilliseconds) {
        long currentTime = System.currentTimeMillis();
        // Throttle: an alarm is set only after the previously scheduled time has passed. Example
        // with a 2000 ms delay: a call at t=10000 schedules 12000, calls at 10500 or 11999 are
        // ignored, and a call at 12001 schedules 14001.
        if (nextAlarmInMilliseconds <= currentTime) {
            nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
            AlarmManager alarmManager = (AlarmManager) CrmAppContext.getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, refreshTabPending);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, refreshListPending);
        }
    }

}
