/*
 * Runs one office request per instance off the UI thread, chosen by the task type given at
 * construction, and reports the outcome through broadcasts. doInBackground reads the positional
 * params that the type expects, calls the matching OfficeService method and returns its reply
 * string. onPostExecute first sends a generic "broadcast_office" carrying the type, a got-a-reply
 * flag and the raw response. It then sends refresh broadcasts for that type, and for the
 * server-time type a non-"200" reply opens or refreshes the session-failed screen. Callers start
 * it through startTask.
 */
package net.quarora.crm.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.ui.SessionFailedActivity;

/**
 * 办公相关任务的总汇
 */
public class OfficeTask extends CrmBackgroundTask {

    /**
     * Task type codes given to the constructor; doInBackground switches on them to pick the
     * service call, and onPostExecute uses them to pick the refresh broadcasts.
     */
    public static final int Task_Attendance = 100;
    public static final int Task_AttendanceList = 101;

    public static final int Task_ServiceTime = 102;

    public static final int Task_WeeklyList = 103;
    public static final int Task_ReceiveWeeklyList = 104;
    public static final int Task_WeeklyInfo = 105;

    public static final int Task_DailyList = 106;
    public static final int Task_ReceiveDailyList = 107;
    public static final int Task_DailyInfo = 108;

    public static final int Task_Managers = 109;
    public static final int Task_Department = 110;   // 组织架构

    public static final int Task_AttendanceSubList = 111; //出勤信息


    /**
     * Used for broadcasts and for starting activities; when it is null, onPostExecute replaces it
     * with the application context before any use.
     */
    Context context;
    private int taskType;

    public int getTaskType() {
        return taskType;
    }

    public OfficeTask(Context context, int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
    }

    /**
     * Written only in onPostExecute, so it reads false until the task has finished.
     */
    boolean isSuccess;

    protected boolean isSuccess() {
        return isSuccess;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * 重载doInBackground
     *
     * @return 网络返回字符串
     */
    @Override
    protected String doInBackground(Object... params) {
        // Stays null when the type matches no case or when the service call throws; onPostExecute
        // treats null as a request that got no reply.
        String result = null;
        try {
            OfficeService entity = new OfficeService();
            switch (taskType) {
                case Task_Attendance: {              //签到，签退
                    // params must follow the layout for this type: the attendance type needs an
                    // AttendanceDALEx at index 0. A wrong type or missing index throws, which is
                    // caught below and leaves the result null.
                    AttendanceDALEx attendance = (AttendanceDALEx) params[0];
                    result = entity.attendanceAdd(attendance);
                }
                break;
                case Task_AttendanceList: {          //考勤记录
                    // The (int) cast unboxes an Integer, so a null or non-Integer argument throws
                    // and ends as a null result.
                    int monthtype = (int) params[0];
                    result = entity.attendanceList(monthtype);
                }
                break;
                case Task_AttendanceSubList: {       //下属考勤
                    // The subordinate list takes three positional params in this order: month
                    // type, username, row number, e.g. new Object[]{monthType, name, rowNum}.
                    int sub_monthtype = (int) params[0];
                    String sub_username = (String) params[1];
                    int sub_rownum = (int) params[2];
                    result = entity.attendanceSubList(sub_monthtype, sub_username, sub_rownum);
                }
                break;
                case Task_ServiceTime: {
                    result = entity.serviceTime();
                }
                break;
                case Task_WeeklyList: {              //周报列表
                    // Weekly lists take the year at index 0 and the week number at index 1.
                    int xwyear = (int) params[0];
                    int xwweek = (int) params[1];
                    result = entity.weeklyList(xwyear, xwweek);
                }
                break;
                case Task_ReceiveWeeklyList: {        //下属周报
                    int year = (int) params[0];
                    int week = (int) params[1];
                    result = entity.receiveWeeklyList(year, week);
                }
                break;
                case Task_WeeklyInfo: {              //周报详情
                    String xwweeklyids = (String) params[0];
                    result = entity.weeklyInfo(xwweeklyids);
                }
                break;
                case Task_DailyList: {               //日报列表
                    String updateTime = (String) params[0];
                    result = entity.dailylist(updateTime);
                }
                break;
                case Task_ReceiveDailyList: {         //下属日报
                    String updatetime = (String) params[0];
                    result = entity.receiveDailyList(updatetime);
                }
                break;
                case Task_DailyInfo: {                //日报详情
                    String dailyid = (String) params[0];
                    result = entity.dailyInfo(dailyid);
                }
                break;
                case Task_Managers: {
                    result = entity.managers();
                }
                break;
                case Task_Department: {                 //组织架构
                    result = entity.departmentList();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only the exact string "200" counts as success; null or any other body, such as an error
        // text, leaves the flag false.
        isSuccess = "200".equals(result);
        Intent i = new Intent();
        i.setAction("broadcast_office");
        i.putExtra("taskType", taskType);
        // This extra is true for any non-null reply, including an error body, so receivers need
        // the "response" extra to tell "200" apart from an error text.
        i.putExtra("result", result != null);
        i.putExtra("response", result);
        if (context == null)
            context = CrmAppContext.getContext();
        context.sendBroadcast(i);

        // The server-time reply doubles as a session check. Any non-null reply other than "200" is
        // taken as a session failure and passed on as the screen's text, while a null reply shows
        // nothing.
        if (taskType == Task_ServiceTime) {
            if (result != null && !result.equals("200")) {
                // Looks for an already open session-failed screen so a second copy is not started;
                // an open screen is only told to refresh.
                SessionFailedActivity sessionFailedActivity = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class.getName());
                if (null == sessionFailedActivity) {
                    Intent intent4 = new Intent(context, SessionFailedActivity.class);
                    intent4.putExtra("Tag_text", result);
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, or Android throws.
                    if (!(context instanceof Activity)) {
                        intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent4);
                } else {
                    context.sendBroadcast(new Intent("broadcast_refresh_servicetime"));
                }
            }
        } else if (taskType == Task_Attendance) {           //签到，签退
            context.sendBroadcast(new Intent("broadcast_refresh_attendance"));
        } else if (taskType == Task_AttendanceList) {       //个人考勤记录
            context.sendBroadcast(new Intent("broadcast_refresh_attendance"));
        } else if (taskType == Task_AttendanceSubList) {
            context.sendBroadcast(new Intent("broadcast_refresh_attendance_sub"));
        } else if (taskType == Task_WeeklyList) {       //周报列表
            context.sendBroadcast(new Intent("broadcast_refresh_weekly"));
        } else if (taskType == Task_ReceiveWeeklyList) { //下属周报
            context.sendBroadcast(new Intent("broadcast_refresh_subweekly"));
        } else if (taskType == Task_DailyList) {        //日报列表
            context.sendBroadcast(new Intent("broadcast_refresh_daily"));
        } else if (taskType == Task_DailyInfo) {        //日报详情,刷新我的日报列表
            context.sendBroadcast(new Intent("broadcast_refresh_daily"));
            context.sendBroadcast(new Intent("broadcast_refresh_subdaily"));
            context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
            context.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
        } else if (taskType == Task_ReceiveDailyList) { //下属日报
            context.sendBroadcast(new Intent("broadcast_refresh_subdaily"));
        } else if (taskType == Task_WeeklyInfo) {       //周报详情,刷新我的周报列表
            context.sendBroadcast(new Intent("broadcast_refresh_weekly"));
            context.sendBroadcast(new Intent("broadcast_refresh_subweekly"));
            context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
            context.sendBroadcast(new Intent("broadcast_refresh_tab_myself"));
        }
    }

    @Override
    public void startTask(Context context, Object... params) {
        // A null params becomes an empty array so doInBackground gets a non-null array; types that
        // read params[0] then throw inside the try and return null.
        if (params == null) {
            params = new Object[]{};
        }
        // From API 11 on, the task runs on the shared ten-thread pool so office requests can
        // overlap; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    /**
     * Both overrides are empty, so nothing can be restarted through them; because an AsyncTask
     * runs only once, a repeat needs a new instance.
     */
    @Override
    public void setAtomicity(boolean isAtomicity) {

    }

    @Override
    public void reStart(Context context, Object[] params) {

    }
}
