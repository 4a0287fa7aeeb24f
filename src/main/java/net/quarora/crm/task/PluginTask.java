/*
 * Loads the plugin menu or downloads a plugin through PluginService off the UI thread.
 * doInBackground picks the call by task type and returns null for an unknown type or on any
 * exception. onPostExecute only examines the menu type. On "200" it sets success and broadcasts
 * that the plugin list and product tab should refresh; otherwise it stores failure and a reason. A
 * download result is returned without being checked, so its flag stays false.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.service.PluginService;

/**
 * 插件相关任务汇总
 */
public class PluginTask extends CrmBackgroundTask {

    public static final int Task_PluginMenu = 99;
    public static final int Task_PluginDownload = 100;

    private int taskType;

    //判断登录插件一级菜单
    private boolean isSuccess = false;
    /**
     * Stays empty unless a menu request fails.
     */
    private String reason = "";

    public PluginTask(Context context, int taskType) {
        super(context);
        this.taskType = taskType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        PluginService entity = new PluginService();
        try {
            switch (taskType) {
                case Task_PluginMenu: {
                    result = entity.menuitems();
                }
                break;
                case Task_PluginDownload: {
                    // A download takes the version id at index 0 and the zip file path at index 1,
                    // both as strings.
                    String versionid = (String) params[0];
                    String zipFile = (String) params[1];
                    result = entity.downloadPlugin(versionid, zipFile);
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
        if (taskType == Task_PluginMenu) {
            if ("200".equals(result)) {
                setSuccess(true);
                // 插件列表有数据更新，通知UI刷新
                CrmAppContext.getContext().sendBroadcast(new Intent("broadcast_refresh_pluginlist"));
                CrmAppContext.getContext().sendBroadcast(new Intent("broadcast_refresh_tab_product"));
            } else if (result == null) {
                setSuccess(false);
                // Inside the menu branch this test is always true, so a null menu result always
                // records the login-failure text.
                if (taskType == Task_PluginMenu)
                    setReason("登录失败");
                else
                    setReason("加载数据失败");
            } else {
                setSuccess(false);
                // Any other reply string is kept as the failure reason.
                setReason(result);
            }
        }
    }

    @Override
    public void startTask(Context context, Object... params) {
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
