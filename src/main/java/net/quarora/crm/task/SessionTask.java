/*
 * Checks whether the login session is still valid by calling LoginService.updateSession in the
 * background. The answer goes out as a "broadcast_updatesession" broadcast whose "result" extra is
 * "TimeOut", "True" or "False". Exceptions are caught and become a null result, which is reported
 * the same way as a timeout.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.LoginService;

/**
 * session相关任务
 */
public class SessionTask extends CrmBackgroundTask {

    public SessionTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Stays null if the call throws, and null is then reported as "TimeOut".
        String result = null;
        try {
            LoginService entity = new LoginService();
            result = entity.updateSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Intent i = new Intent("broadcast_updatesession");
        if (result == null) {               // 请求结果为NULL，提示时间超时
            i.putExtra("result", "TimeOut");
            System.out.println("更新session失败");
        } else if (result != null && result.equals("200")) {
            i.putExtra("result", "True");
            System.out.println("session没有过期");
        } else {
            i.putExtra("result", "False");
            System.out.println("session已过期");
        }
        // This context is the field inherited from CrmBackgroundTask, because the constructor here
        // does not store its argument.
        context.sendBroadcast(i);
    }

    @Override
    public void startTask(Context context, Object[] params) {
        if (params == null) {
            params = new Object[]{};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    @Override
    public void setAtomicity(boolean isAtomicity) {

    }

    @Override
    public void reStart(Context context, Object[] params) {

    }
}
