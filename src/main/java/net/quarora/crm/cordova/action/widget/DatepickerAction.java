/*
 * Shows a native date picker and returns the chosen date as a string. exec keeps the callback and
 * Cordova interface in fields, reads the initial date from the first argument and an optional
 * format from the second, and calls showDateDialog. The dialog listener later builds the string
 * through setResult and sends it through the web view using the stored callback id.
 */
package net.quarora.crm.cordova.action.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.DatePicker;

import java.util.Calendar;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomDatePickerDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日期选择器
 * datepicker
 */

public class DatepickerAction implements IPluginActionForResult {
    Activity activity;
    /**
     * Kept in fields because the listener fires after exec has returned.
     */
    CallbackContext callbackContext;
    CrmCordovaInterface cordova;
    String format;

    public DatepickerAction() {

    }

    @Override
    public int getTag() {
        return 0;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException, InterruptedException{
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
     * An empty initial date starts the picker at today; otherwise CommonUtil.dateToCalendar parses
     * it. Only year, month and day reach the dialog, so any time part of the initial value is
     * dropped.
     */
    private void showDateDialog(final String defaultDate){
        Calendar mCalendar;
        if(TextUtils.isEmpty(defaultDate)){
            mCalendar = Calendar.getInstance();
        }else{
            mCalendar = CommonUtil.dateToCalendar(defaultDate);
        }

        int mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which matches what DatePickerDialog
        // expects.
        int mMonth = mCalendar.get(Calendar.MONTH);
        int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String result = setResult(year, monthOfYear, dayOfMonth);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                // Posts an OK result straight to the web view under the stored callback id, rather
                // than through callbackContext.success.
                cordova.getWebView().sendPluginResult(pluginResult, callbackContext.getCallbackId());
            }
        };
        // API levels below 11 use the platform DatePickerDialog; newer ones use
        // CustomDatePickerDialog with the same listener and initial values.
        if(Build.VERSION.SDK_INT < 11){
            DatePickerDialog datePickDialog = new DatePickerDialog(cordova.getActivity(), listener, mYear, mMonth, mDay);
            datePickDialog.show();
        }else {
            CustomDatePickerDialog datePickDialog = new CustomDatePickerDialog(activity, listener, mYear, mMonth, mDay);
            datePickDialog.show();
        }
    }

    /**
     * Starts from the current moment and overwrites year, month and day, so the hour, minute and
     * second passed to CommonUtil.calendarToDate are those of the moment of selection. month is
     * zero-based, e.g. 11 means December.
     */
    public String setResult(int year, int month, int day) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        String result = CommonUtil.calendarToDate(mCalendar);
        return result;
    }
}
