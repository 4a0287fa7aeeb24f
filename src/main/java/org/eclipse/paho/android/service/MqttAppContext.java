/*
 * Process-wide singleton that keeps a Context, lazily caches the SharedPreferences file named by
 * PREFERENCES_CRM, and writes string entries there, including log lines tagged with time and
 * thread id.
 */
package org.eclipse.paho.android.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MqttAppContext {

    private static MqttAppContext instance;
    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized MqttAppContext getInstance(){
        if(instance == null)
            instance = new MqttAppContext();
        return instance;
    }

    private Context context;
    public void setContext(Context context) {
        this.context = context;
        // Drops the cached preferences so the next getPreferences call opens them from the new
        // context.
        preferences = null;
    }




    public static final String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * 写入日志到SharedPreferences中
     */
    public  void writeLogToPreferences(String clazz,String time,String log) {
        // For log "x" and time "T" on thread 12, this stores "x(T_thread id=12)"; a later write
        // with the same clazz key replaces it.
        log = log+"("+time+"_thread id="+Thread.currentThread().getId()+")";
        writePreferences(clazz, log);
    }
    public static String PREFERENCES_CRM = "Preferences_crm";
    private SharedPreferences preferences;
    public  SharedPreferences getPreferences(){
        // setContext must have run first, since this lookup dereferences context.
        if(preferences == null)
            preferences = context.getSharedPreferences(PREFERENCES_CRM, Application.MODE_PRIVATE);
        return preferences;
    }
    /**
     * 向sp中写入数据
     */
    public void writePreferences(String key,String value){
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * 获取当前时间
     */
    public String getTime(){
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat(defaultDateFormat);
        return sdf.format(new Date());
    }


}
