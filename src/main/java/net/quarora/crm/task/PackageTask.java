/*
 * Fetches one of three kinds of package data off the UI thread through PackageService and keeps
 * the outcome in a success flag and a reason text, which callers read once the task has completed.
 * doInBackground picks the service call from the task type. onPostExecute maps "200" to success,
 * null to a fixed failure message, and any other string to failure with that string as the reason.
 * No broadcasts are sent.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.Build;

import net.quarora.crm.data.service.PackageService;

/**
 * 套餐相关数据
 */
public class PackageTask extends CrmBackgroundTask {

    public static final int Task_pkgBasicData = 101;
    public static final int Task_pkgListData = 102;
    public static final int Task_pkgSynchronousData = 103;

    Context context;
    private int taskType;

    //判断登录套餐基础数据
    private boolean isSuccess = false;
    /**
     * Empty until a failure is recorded; a success leaves it unchanged.
     */
    private String reason = "";

    public PackageTask(Context context, int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(Object... params) {
        // Stays null for a type with no case or when the service throws.
        String result = null;
        PackageService entity = new PackageService();
        try {
            switch (taskType) {
                case Task_pkgBasicData: {
                    result = entity.pkgBasicData();
                }
                break;
                case Task_pkgListData: {
                    // The list call needs an update-time string at params[0]; when it is missing,
                    // the exception is caught and the result is null.
                    String customer_updatetime = (String) params[0];
                    result = entity.pkgListData(customer_updatetime);
                }
                break;
                case Task_pkgSynchronousData: {
                    result = entity.pkgSynchronousData();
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
        if ("200".equals(result)) {
            setSuccess(true);
        } else if (result == null) {
            setSuccess(false);
            // A null result on the basic-data or list type is worded as a login failure, and on
            // the sync type as a data-load failure.
            if (taskType != Task_pkgBasicData && taskType != Task_pkgListData) {
                setReason("加载数据失败");
            } else {
                setReason("登录失败");
            }
        } else {
            // A non-null reply other than "200" is kept as the reason text.
            setSuccess(false);
            setReason(result);
        }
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

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
