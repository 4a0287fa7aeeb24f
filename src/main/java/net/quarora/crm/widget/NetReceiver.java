/*
 * Reacts to connectivity broadcasts by pausing or resuming app work. When the network goes
 * offline, it stops the send queue, records the ids of downloads in progress and pauses all
 * downloads. When the network comes back with no stored session, it starts a background login.
 * With a session, it resumes the recorded downloads: at once on Wi-Fi, or after a confirmation
 * dialog on mobile data. The recorded ids live in a static list, so all receiver instances share
 * them, and they last until the next offline event replaces them.
 */
package net.quarora.crm.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.PackageTask;
import net.quarora.crm.task.PushBindTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.SystemLogicHelper;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;

public class NetReceiver extends BroadcastReceiver {

    /**
     * The first broadcast this instance receives is skipped with no action. The flag is per
     * instance, so each new receiver object skips its own first call.
     */
    private boolean isInit=false; //第一次加载
    /**
     * Filled only in onOffline, and read by onDataOnline and resumeDownloading.
     */
    private static final List<String> downloadingIds=new ArrayList<>();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if(!isInit){
            isInit=true;
            return;
        }
        try {
            Log.v("性能调试", this.getClass().getSimpleName() + "网络变化，isNetworkAvailable = " + CommonUtil.isNetworkAvailable(context));
            if (CommonUtil.isNetworkAvailable(context)) {
                onOnline(context);
            } else {
                onOffline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds push using the device UUID. When that task finishes, it cancels the synchronisation
     * package task if it is still running and then starts a fresh one in the same field.
     */
    private void syncOfflineData(final Context context) {
        String token = CommonUtil.getDeviceUUID(context);
        PushBindTask task_pushbind = new PushBindTask(context, 10102) {
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if( (task_pkgSynchonousData != null)&&(task_pkgSynchonousData.getStatus() == AsyncTask.Status.RUNNING)) {
                    task_pkgSynchonousData.cancel( true);
                }
                task_pkgSynchonousData = new PackageTask(context, 103);
                task_pkgSynchonousData.startTask(context, new Object[]{});
            }
        };
        task_pushbind.startTask(context, new Object[]{token});
    }

    PackageTask task_pkgSynchonousData;

    public void onOffline(){
        SendQueueHandler.get().stop(); //发送队列模块，停止任务

        //暂停所有文件下载
        downloadingIds.clear();
        downloadingIds.addAll(DownloadManager.getInstance().getAllDownloadingId());
        DownloadManager.getInstance().pauseAll();
    }

    /** 在线时候，判断有无session，没有则后台登录 */
    public void onOnline(final Context context){

        // A null or empty last session leads to a background login only. The Wi-Fi or data branch
        // and runAppTask run only when a session exists.
        if( TextUtils.isEmpty(CrmAppContext.getInstance().getLastSession()))
        {
            SystemLogicHelper.runBackgroundLogin();
        }else {
            // wifi && 移动流量分别处理
            if( CommonUtil.isWifiAvailable(CrmAppContext.getContext())) {
                onWifiOnline();
            }else {
                onDataOnline();
            }

            SystemLogicHelper.runAppTask(context);
        }
    }

    public void onWifiOnline(){
        //自动恢复下载任务
        resumeDownloading();
    }

    public void onDataOnline(){
        if(downloadingIds.size()!=0){
            // Everything is paused so nothing downloads over mobile data until the user confirms.
            // Cancel leaves the downloads paused and keeps downloadingIds unchanged.
            DownloadManager.getInstance().pauseAll(); //先暂停等待用户选择
            try {
                SweetAlertDialog dialog = new SweetAlertDialog(CrmObjectCache.getInstance().getTopActivityInTree(),SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("是否使用手机数据流量下载未完成任务？");
                dialog.setConfirmText("确定");
                dialog.setCancelText("取消");
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                });
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        resumeDownloading();
                    }
                });
                dialog.show();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a new thread, looks up one bean per recorded id and resumes them all in a single
     * resumeTask call. The id list is not cleared, so a later resume works on the same ids.
     */
    private void resumeDownloading(){
        new Thread( new Runnable() {
            @Override
            public void run() {
                List<DownloadBeanDALEx> beans=new ArrayList<>();
                for(String id:downloadingIds){
                    beans.add(DownloadBeanDALEx.get().queryById(id));
                }
                DownloadManager.getInstance().resumeTask(beans);
            }
        }).start();
    }

}
