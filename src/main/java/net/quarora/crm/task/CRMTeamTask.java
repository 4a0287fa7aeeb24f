/*
 * Fetches team feed data in the background for one of four request kinds fixed at construction,
 * then asks the UI to refresh with a broadcast chosen by that kind. doInBackground casts the
 * String arguments from params and calls CRMTeamService. onPostExecute sends an intent that
 * carries no result or extras, whatever the outcome.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.CRMTeamService;

/**
 * Description: 炬钛圈异步任务
 */
public class CRMTeamTask extends CrmBackgroundTask {
    public static final int Task_ReceiveCRMTeam = 100;
    public static final int Task_ReceiveCRMTeamMore = 101;//获取更多炬钛圈
    public static final int Task_CRMTeamInfo = 102;
    public static final int Task_CRMTeamNew = 103;

    Context context;
    private int taskType;
    private String crmteamId;

    public CRMTeamTask(Context context, int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        CRMTeamService entity = new CRMTeamService();
        try {
            switch (taskType) {
                case Task_ReceiveCRMTeam: {
                    String xwsendtime = (String) params[0];
                    // The first page passes an empty id and only the send time;
                    // Task_ReceiveCRMTeamMore instead passes the id and time from params[0] and
                    // params[1].
                    result = entity.receiverCRMTeam("", xwsendtime);
                }
                break;
                case Task_ReceiveCRMTeamMore: {
                    String id = (String) params[0];
                    String time = (String) params[1];
                    result = entity.receiverCRMTeam(id, time);
                }
                break;
                case Task_CRMTeamInfo: {
                    // Only this kind stores its id in the field; the other kinds leave crmteamId
                    // unset.
                    crmteamId = (String) params[0];
                    result = entity.crmteamInfo(crmteamId);
                }

                break;
                case Task_CRMTeamNew: {
                    String nid = (String) params[0];
                    result = entity.crmteamNew(nid);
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

        // Broadcasts even when result is null, so a failed fetch still triggers a refresh;
        // Task_CRMTeamNew sends nothing.
        if (taskType == Task_ReceiveCRMTeam) {
            context.sendBroadcast(new Intent("broadcast_refresh_crmteam"));
        } else if (taskType == Task_CRMTeamInfo) {
            context.sendBroadcast(new Intent("broadcast_refresh_crmteam_info"));
        } else if (taskType == Task_CRMTeamNew) {

        } else if (taskType == Task_ReceiveCRMTeamMore) {
            context.sendBroadcast(new Intent("broadcast_refresh_crmteam_foot"));
        }

    }

    @Override
    public void reStart(Context context, Object[] params) {
    }



    @Override
    public void startTask(Context context, Object[] params) {
        if (params == null) {
            params = new Object[0];
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Null params become an empty array, so any kind that reads params[0] throws inside
            // doInBackground, is caught there, and yields null.
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

}
