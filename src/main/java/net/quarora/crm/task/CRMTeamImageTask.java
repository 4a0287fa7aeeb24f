/*
 * Downloads one team photo in the background and, only on an exact "200" reply from
 * CRMTeamService, broadcasts "broadcast_refresh_crmteam_photo" tagged with the task id given to
 * the constructor. The photo ids come in as params at start time, while the task id is fixed for
 * each instance.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.CRMTeamService;

public class CRMTeamImageTask extends CrmBackgroundTask {

    Context context;
    private String taskid;

    public CRMTeamImageTask(Context context, String taskid) {
        super(context);
        this.context = context;
        this.taskid = taskid;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        CRMTeamService entity = new CRMTeamService();
        try {
            // Expects params[0] as the team entry id and params[1] as the photo id; with fewer
            // params the cast throws, the exception is caught, result stays null and no broadcast
            // is sent.
            String crmteamid = (String) params[0];
            String photoid = (String) params[1];
            result = entity.crmteamDownloadPhoto(crmteamid,photoid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if("200".equals(result)){
            Intent i = new Intent("broadcast_refresh_crmteam_photo");
            i.putExtra("taskid",taskid);
            context.sendBroadcast(i);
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
            // Runs on the pool from getSingleTaskPool, unlike CRMTeamTask, which uses the parallel
            // pool.
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
        } else {
            execute(params);
        }
    }


}
