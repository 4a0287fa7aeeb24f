/*
 * Appdata for the "请假单" flow: Gson fills it in CaseInfo.parseAppData, and parseAppData turns it
 * into an ordered label-to-value map. The getters and setters give plain access, except
 * getXwcreatetime, which trims its value.
 */
package net.quarora.crm.data.model;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;

public class WorkflowLeaveAppData implements IAppDataParser {

    /**
     * Labels are looked up at index xwleavetype minus one.
     */
    public static final String leaveType[] = new String[]{"年假", "事假", "病假", "丧假", "婚假", "产假", "产检假", "陪产假", "调休", "其他"};
    private String xwleaveid;
    /**
     * Expected to be from 1 to 10: 1 maps to "年假" and 10 to "其他".
     */
    private int xwleavetype;
    private String xwbegintime;
    private String xwendtime;
    private double xwtotaltime;
    private String xwremark;
    private String xwstepname;
    private String xwcreatetime;
    private int xwcreateby;
    private String xwcreatename;
    private String[] xwimage;

    /**
     * Entries go into the LinkedHashMap in the order written below, and that order is the display
     * order.
     */
    @Override
    public LinkedHashMap<String, String> parseAppData() {
        LinkedHashMap<String, String> appdataMap = new LinkedHashMap<>();
        appdataMap.put("请假类型", leaveType[xwleavetype - 1]);
        // Drops the last three characters of each time, so a 19-character value keeps its first
        // 16. A value shorter than three characters throws.
        appdataMap.put("开始时间", xwbegintime.substring(0, xwbegintime.length() - 3));
        appdataMap.put("结束时间", xwendtime.substring(0, xwendtime.length() - 3));
        // Formats to two decimals, then strips trailing zeros and then a trailing point: 7.5 gives
        // "7.50" then "7.5", 8.0 gives "8.00" then "8", and 0 gives "0".
        DecimalFormat format = new DecimalFormat("#0.00");
        String totaltimestr = format.format(xwtotaltime);
        while (totaltimestr.endsWith("0"))
            totaltimestr = totaltimestr.substring(0, totaltimestr.length() - 1);
        while (totaltimestr.endsWith("."))
            totaltimestr = totaltimestr.substring(0, totaltimestr.length() - 1);
        appdataMap.put("总小时数", totaltimestr);
        appdataMap.put("请假事由", xwremark);
        // Spaces, double quotes, CR and LF are removed from each path in place, so the field
        // itself changes. The cleaned paths are joined with commas, and a null or empty array
        // gives an empty string.
        if (xwimage != null && xwimage.length > 0) {
            for (int i = 0; i < xwimage.length; i++) {
                xwimage[i] = xwimage[i].replaceAll(" ", "").replaceAll("\"", "").replaceAll("\r", "").replaceAll("\n", "");
            }
            appdataMap.put("图片附件", TextUtils.join(",", xwimage));
        } else {
            appdataMap.put("图片附件", "");
        }
        return appdataMap;
    }

    public String getXwleaveid() {
        return xwleaveid;
    }

    public void setXwleaveid(String xwleaveid) {
        this.xwleaveid = xwleaveid;
    }

    public int getXwleavetype() {
        return xwleavetype;
    }

    public void setXwleavetype(int xwleavetype) {
        this.xwleavetype = xwleavetype;
    }

    public String getXwbegintime() {
        return xwbegintime;
    }

    public void setXwbegintime(String xwbegintime) {
        this.xwbegintime = xwbegintime;
    }

    public String getXwendtime() {
        return xwendtime;
    }

    public void setXwendtime(String xwendtime) {
        this.xwendtime = xwendtime;
    }

    public double getXwtotaltime() {
        return xwtotaltime;
    }

    public void setXwtotaltime(double xwtotaltime) {
        this.xwtotaltime = xwtotaltime;
    }

    public String getXwremark() {
        return xwremark;
    }

    public void setXwremark(String xwremark) {
        this.xwremark = xwremark;
    }

    public String getXwstepname() {
        return xwstepname;
    }

    public void setXwstepname(String xwstepname) {
        this.xwstepname = xwstepname;
    }

    public String getXwcreatetime() {
        // Keeps only the first ten characters and throws when the string is shorter.
        return xwcreatetime.substring(0, 10);
    }

    public void setXwcreatetime(String xwcreatetime) {
        this.xwcreatetime = xwcreatetime;
    }

    public int getXwcreateby() {
        return xwcreateby;
    }

    public void setXwcreateby(int xwcreateby) {
        this.xwcreateby = xwcreateby;
    }

    public String getXwcreatename() {
        return xwcreatename;
    }

    public void setXwcreatename(String xwcreatename) {
        this.xwcreatename = xwcreatename;
    }

    public String[] getXwimage() {
        return xwimage;
    }

    public void setXwimage(String[] xwimage) {
        this.xwimage = xwimage;
    }
}
