/*
 * Abstract base for push handlers that adds static helpers to post and remove the app's push
 * notification. showNotification builds a notification titled with the application name that opens
 * PushNotificationJumpActivity and carries any supplied extras. Every notification uses id 0, so a
 * new one replaces the one already shown, and clearNotification removes it.
 */
package net.quarora.crm.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.ui.PushNotificationJumpActivity;
import net.quarora.crm.util.CommonUtil;

public abstract class PushMessageHandler implements IPushMessageHandler {

    protected static String target = "Target_Message";

    public static void showNotification(Context context, String content) {
        showNotification(context, content, null);
    }

    /**
     * Notification.Builder.build needs API 16, which this annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context context, String content, Bundle param) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int defaults = Notification.DEFAULT_LIGHTS;
        CharSequence contentTitle = CommonUtil.getApplicationName(context);
        CharSequence contentText = content;
        Intent notificationIntent = new Intent(context, PushNotificationJumpActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (param != null) {
            notificationIntent.putExtras(param);
        }
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent so the new
        // extras take effect, which leaves only the newest notification's tap intent valid.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setLights takes an ARGB colour followed by the on and off durations in milliseconds.
        Notification notification = new Notification.Builder(context)
                .setLights(-16776961, 5000, 1000)
                .setDefaults(defaults)
                .setContentIntent(contentItent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.icon)
                .setTicker("示例")
                .setWhen(System.currentTimeMillis())
                .build();
        manager.notify(0, notification);
    }

    /**
     * 移除推送通知
     */
    private void clearNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

}
