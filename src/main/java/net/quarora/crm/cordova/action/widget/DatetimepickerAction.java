/*
 * Shows a combined date and time picker and returns the chosen moment formatted with a
 * caller-given pattern. exec stores the callback, the Cordova interface and the format, which
 * defaults to "yyyy-MM-dd HH:mm:ss" and is replaced by the second argument when present.
 * showDateDialog then builds a DateTimePicker seeded with the initial value, and the callback is
 * answered when the user confirms.
 */
package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.DateTimePicker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 时间选择器
 * timepicker
 */

public class DatetimepickerAction implements IPluginActionForResult {
    Activity activity;
    CallbackContext callbackContext;
    CrmCordovaInterface cordova;
    String format;

    public DatetimepickerAction() {

    }

    @Override
    public int getTag() {
        return 0;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException, InterruptedException {
        this.callbackContext = callbackContext;
        activity = cordova.getActivity();
        this.cordova = cordova;
        String defaultDate = args.getString(0);
        format = "yyyy-MM-dd HH:mm:ss";

        if(args.length() > 1) {
            format = args.getString(1);
        }
        showDateDialog(defaultDate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * format must already be set here, because the initial date is parsed with the same pattern
     * the result is returned in. An empty initial date starts at the current time.
     */
    private void showDateDialog(final String defaultDate){
        Calendar mCalendar;
        if(TextUtils.isEmpty(defaultDate)){
            mCalendar = Calendar.getInstance();
        }else{
            mCalendar = CommonUtil.dateToCalendar(defaultDate, format);
        }

        DateTimePicker dateTimePicker = new DateTimePicker(cordova.getActivity(), new DateTimePicker.ICustomDateTimeListener() {

            @Override
            public void onSet(Calendar calendarSelected, Date dateSelected,int year,
                              String monthFullName, String monthShortName, int monthNumber,
                              int date, String weekDayFullName, String weekDayShortName,
                              int hour24, int hour12, int min, int sec, String AM_PM) {

                // Only dateSelected and the stored format are used; the other listener parameters
                // are ignored.
                String result = CommonUtil.dateToFormat(format, dateSelected);
                callbackContext.success(result);
            }

            // Cancelling sends no result to the web layer.
            @Override
            public void onCancel(){

            }

        }, mCalendar);

        dateTimePicker.showDialog();
    }
}
