/*
 * Static wrappers over android.util.Log. Output is gated by the shared islog flag, which starts
 * false, so nothing is written until setOutLog(true) is called. getCurrentTimeString is a separate
 * helper that formats the current time.
 */
package net.quarora.crm.util;

import android.util.Log;

import java.util.Calendar;

public class MyLog {

    /**
     * Tag used by info, error and debug; setTag changes it for every caller, since the field is
     * static.
     */
    public static String LOG_TAG = "samples";

    public static boolean islog = false;

    public static void setTag(String tag) {
        MyLog.LOG_TAG = tag;
    }

    /**
     * Uses the fixed tag "[dout]" rather than LOG_TAG.
     */
    public static void dout(String str) {
        if (islog) {
            Log.d("[dout]", ">>>" + str);
        }
    }

    public static void log(String msg) {
    }

    /**
     * The caller chooses the tag here; LOG_TAG is not used.
     */
    public static void i(String tag, String msg) {
        if (islog) {
            Log.i(tag, msg);
        }
    }

    public final static void setOutLog(boolean isoutLog) {
        islog = isoutLog;
    }

    /**
     * Messages are prefixed with the caller's simple class name, e.g. info(MyLog.class, "x") logs
     * ">>>>:MyLog: x".
     */
    public final static void info(Class clazz, String info) {
        if (islog) {
            Log.i(MyLog.LOG_TAG, ">>>>:" + clazz.getSimpleName() + ": " + info);
        }
    }

    public final static void error(Class clazz, String error, Throwable t) {
        if (islog) {
            Log.e(MyLog.LOG_TAG, ">>>>:" + clazz.getSimpleName() + ": " + error, t);
        }
    }

    public final static void error(Class clazz, String error) {
        if (islog) {
            Log.e(MyLog.LOG_TAG, ">>>>:" + clazz.getSimpleName() + ": " + error);
        }
    }

    public final static void debug(Class clazz, String info) {
        if (islog) {
            Log.d(MyLog.LOG_TAG, ">>>>:" + clazz.getSimpleName() + ": " + info);
        }
    }

    /**
     * Fields are joined without zero padding, so a minute of 5 appears as "5", not "05".
     * Calendar.MONTH is zero-based, hence the +1.
     */
    public final static String getCurrentTimeString() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String created = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + ":"
                + calendar.get(Calendar.MILLISECOND);
        return created;
    }

}
