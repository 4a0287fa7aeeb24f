/*
 * Asks the login service whether a newer app version exists, broadcasts the raw reply, then parses
 * it and offers an update dialog when the reply names a download URL. doInBackground sends the
 * user number, build and version from params along with a fixed device type. onPostExecute hands
 * the reply to CheckversionEntity.handleResponse with this task as listener, and onSuccess caches
 * the parsed entity before showUpdateDialog runs. Choosing to update starts ApkDownloadTask, and
 * cancelling a mandatory update exits the app.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.widget.CommonDialog;

/**
 * Description: 检查版本异步任务
 */
public class CheckVersionTask extends CrmBackgroundTask implements ResponseEntity.OnResponseListener {

    public CheckVersionTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Object... params) {
        String s = null;
        try {
            LoginService entity = new LoginService();
            // Expects params[0..2] as user number, build number and version number; missing
            // entries throw, are caught, and give a null result.
            String usernumber = (String) params[0];
            String buildno = (String) params[1];
            String versionno = (String) params[2];
            String devicetype = "8004";//设备类型
            s = entity.checkversion(usernumber, buildno, versionno, devicetype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Intent i = new Intent("broadcast_checkversion");
        // The raw reply is broadcast whether or not it parses.
        i.putExtra("result", result != null);
        i.putExtra("response", result);
        context.sendBroadcast(i);
        context.sendBroadcast(new Intent("broadcast_refresh_setting"));

        CheckversionEntity entity = new CheckversionEntity();
        entity.handleResponse(result, this);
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
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    @Override
    public void setAtomicity(boolean isAtomicity) {
    }

    @Override
    public void onSuccess(String json, ResponseEntity response) {
        CheckversionEntity entity = (CheckversionEntity) response;
        // The entity is cached even when it carries no update URL, so later readers of the cache
        // see the latest check result.
        CrmObjectCache.getInstance().setCheckversionEntity(entity);
        if(entity.response_params==null||TextUtils.isEmpty(entity.response_params.updateurl)){
            return;
        }
        showUpdateDialog(entity);
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
    }

    /**
     * Empty hooks that the dialog calls with the mandatory flag; subclasses can override them to
     * react to the user's choice.
     */
    public void onClickUpdate(boolean mustUpdate) {
    }
    public void onClickCancel(boolean mustUpdate) {
    }

    public void showUpdateDialog(final CheckversionEntity entity){
        // Returns without showing a dialog when there is no entity or no update URL, so both
        // onSuccess and direct callers can call it.
        if(entity==null || TextUtils.isEmpty(entity.response_params.updateurl)){
            return;
        }
        String newVersion = entity.response_params.versionname;
        String title = String.format("发现%s版本",newVersion);
        String message = entity.response_params.getRemark();
        // Only the exact string "True" makes the update mandatory; any other value, including
        // null, keeps it optional.
        final boolean mustUpdate = "True".equals(entity.response_params.enforceupdate);
        CommonDialog.Builder builder = new CommonDialog.Builder(context).setMessage(message)
                .setTitle(title).setNegativeIcon(R.drawable.login_cancellcall,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClickCancel(mustUpdate);
                    }
                })
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String downloadUrl = entity.response_params.updateurl;
                        // The file name is the last path segment of the URL: for a/b/crm.apk the
                        // APK is saved as UPDATEPATH + "/crm.apk".
                        String[] array = downloadUrl.split("/");
                        String apkname = array[array.length - 1];
                        String savePath = CrmAppContext.UPDATEPATH + "/" + apkname;
                        // Recomputed from the field; a null enforceupdate counts as optional.
                        boolean mustUpdate = "True".equals(entity.response_params.enforceupdate);
                        new ApkDownloadTask(context, mustUpdate).execute(downloadUrl,savePath);
                        onClickUpdate(mustUpdate);
                    }
                });
        // A mandatory dialog offers no later button, ignores touches outside it, and exits the app
        // when cancelled; an optional one adds a later button and calls onClickCancel on cancel.
        if(mustUpdate){
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    onClickCancel(mustUpdate);
                    CrmAppContext.getInstance().exitApp();
                };
            });
            builder.setCanceledOnTouchOutside(false);
        }else {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickCancel(mustUpdate);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    onClickCancel(mustUpdate);
                };
            });
        }
        builder.create().show();
    }

}
