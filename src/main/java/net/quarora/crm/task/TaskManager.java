/*
 * Holds the app-wide singleton that owns two lazily created executors: a single-thread pool for
 * work that must run in order and a ten-thread pool for independent requests. startAppTask starts
 * the work that follows login. It requests permissions, opens the MQTT connection, starts the
 * message pool and send queue, then launches the version check, incremental updates, server time,
 * message fetches, the push bind with its chained package sync, and the plugin, notice and team
 * tasks. Handles to several of these tasks are kept so shutdown can stop both pools and cancel
 * those still running.
 */
package net.quarora.crm.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.notice.NoticeTopEntity;
import net.quarora.crm.data.model.message.listmodel.AbstractMessageListModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.message.MessagePool;
import net.quarora.crm.push.mqtt.service.CrmMqttConnManager;
import net.quarora.crm.receiver.CRMTeamObserver;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.ui.NoticeDialogActivtiy;
import net.quarora.crm.util.CommonUtil;

/**
 * 对登陆结束后的一系列任务进行管理
 */
@SuppressLint("NewApi")
public class TaskManager {

    public static final int TASK_LOGIN = 101;
    public static final int TASK_CONTACT = 103;

    private static TaskManager taskManager = null;
    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaskManager getInstance() {
        if (taskManager == null) {
            taskManager = new TaskManager();
        }
        return taskManager;
    }

    private ExecutorService singleTaskPool = null;
    public ExecutorService getSingleTaskPool() {
        // Created on first use, and built again after shutdown has set the field back to null.
        if (singleTaskPool == null) {
            singleTaskPool = Executors.newSingleThreadExecutor();
        }
        return singleTaskPool;
    }

    private ExecutorService parallelTaskPool = null;
    public ExecutorService getParallelTaskPool() {
        if (parallelTaskPool == null) {
            // Ten fixed threads: an eleventh task started at the same time waits in the queue
            // until a thread is free.
            parallelTaskPool = Executors.newFixedThreadPool(10);
        }
        return parallelTaskPool;
    }

    /**
     * Latest instance of each task, kept so shutdown can cancel it; each new start replaces the
     * previous reference.
     */
    OfficeTask serviceTimeTask;
    PackageTask task_pkgSynchonousData;
    BasicDataTask task_countdata;
    CheckVersionTask task_version;
    PushBindTask task_pushbind;
    PluginTask task_plugin;

    /**
     * Looked up by business id in runQueueTask to find an earlier applaud task for the same item.
     */
    Map<String, ApplaudTask> applaudTaskMap = new HashMap<>();

    public void runQueueTask(Context context, int taskType, Object... params) {
        // params[0] must be an ApplaudDALEx; its business id is the lookup key.
        ApplaudDALEx dalex = (ApplaudDALEx)params[0];
        ApplaudTask task = applaudTaskMap.get(dalex.getXwbusinessid());
        if (null != task) {
            // A still-running task for the same business id is cancelled, with interruption,
            // before the new one is queued.
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        task = new ApplaudTask(context, taskType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The single-thread pool sends applaud requests one at a time, in the order they were
            // queued.
            task.executeOnExecutor(getSingleTaskPool(), params);
        } else {
            task.execute(params);
        }
    }

    public void startServiceTimeTask(Context context) {
        // Keeps to one server-time request: an earlier one that is still running is cancelled
        // first.
        if (null != serviceTimeTask) {
            if (serviceTimeTask.getStatus() == AsyncTask.Status.RUNNING) {
                serviceTimeTask.cancel(true);
            }
        }
        serviceTimeTask = new OfficeTask(context, OfficeTask.Task_ServiceTime) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        };
        serviceTimeTask.startTask(context, new Object[]{});
    }


    public void startAppTask(Context context) {

        // 请求相关权限
        if (context instanceof MultiMediaActivity) {
            MultiMediaActivity base = (MultiMediaActivity) context;
            // 请求相关权限
            List<String> permissions = base.getPersimmions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
            // Only the list returned by getPersimmions is requested, and nothing is requested when
            // it is empty.
            if (permissions.size() > 0) {
                base.requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }
        }

        // 开启mqtt的长连接
        CrmMqttConnManager.getInstance().connectByToken(context, CommonUtil.getDeviceUUID(context));
        MessagePool.get().start();

        // 重新启动发送队列
        SendQueueHandler.get().stop();
        SendQueueHandler.get().start();

        CrmAppContext.getInstance().setAppRunning();

        //判断版本升级
        if (CrmAppContext.getInstance().isLoginByAuto()) {
            String username = "" + CrmAppContext.getInstance().getLastAccount();
            String currentCode = "" + CommonUtil.getVersionCode(context);
            String client = "7";
            task_version = new CheckVersionTask(context);
            task_version.startTask(context, new Object[]{username,currentCode,client});
        }

        //增量更新业务单据
        IncUpdateDALEx increment_business = IncUpdateDALEx.get().queryByName("update_businessdata");
        // With no stored record, the update time stays null and null is passed to the
        // business-data task.
        String businessUpdateTime = null;
        if (increment_business != null) {
            businessUpdateTime = increment_business.getUpdatetime();
        }
        new DatarecordTask(context, DatarecordTask.Task_businessData).startTask(context, new Object[]{businessUpdateTime});

        // 获取服务器时间
        getInstance().startServiceTimeTask(context);

        //增量更新服务器基础数据
        task_countdata = new BasicDataTask(context, 106);
        task_countdata.startTask(context, new String[0]);

        //增量更新服务器消息
        for (AbstractMessageListModel model: CrmObjectCache.getInstance().getMessageListModel()){
            SimpleTask task_message = new SimpleTask(){
                @Override
                protected Object doInBackground(String... params) {
                    return ServiceFactory.TipMessageService.fetchLatestMessage(model.getBelongs());
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    MessagePool.get().start();
                }
            };
            task_message.startTask();
        }

        //mqtt绑定，完成后同步套餐数据
        String token = CommonUtil.getDeviceUUID(context);
        // The package sync starts in the bind's onPostExecute regardless of the bind result, so it
        // always follows the bind, even a failed one.
        task_pushbind = new PushBindTask(context, PushBindTask.Type_MqttBind){
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                task_pkgSynchonousData = new PackageTask(context,PackageTask.Task_pkgSynchronousData);
                task_pkgSynchonousData.startTask(context,new Object[0]);
            }
        };
        task_pushbind.startTask(context, new Object[]{token});

        // 插件
        task_plugin = new PluginTask(context, PluginTask.Task_PluginMenu);
        task_plugin.startTask(context, new Object[]{});

        // 最新公告
        startTopNoticeTask(context);

        //crm团队离线消息
        startCRMTeamTask(context);
    }


    public void startCRMTeamTask(final Context context){
        SimpleTask task = new SimpleTask(){
            @Override
            protected Object doInBackground(String... params) {
                String result = ServiceFactory.CRMTeamService.crmteamOffLine();
                return result;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Unread team messages are announced only when the offline fetch returns exactly
                // "200".
                if (o!=null && ((String) o).equals("200")){
                    CRMTeamObserver.notifyUnread(context);
                }
            }
        };
        task.startTask();
    }

    /**
     * 开始获取最新公告
     */
    public void startTopNoticeTask(final Context context) {
        SimpleTask topNoticeTask = new SimpleTask() {
            @Override
            protected String doInBackground(String... params) {
                return ServiceFactory.NoticeService.receiveTopNotices();
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The raw reply, possibly null, is handed to handleResponse, which routes it to
                // one of the three listener callbacks.
                String json = (String)o;
                NoticeTopEntity topEntity = new NoticeTopEntity();
                topEntity.handleResponse(json, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {

                    }

                    @Override
                    public void onSuccess(String json, ResponseEntity response) {
                        NoticeTopEntity obj = (NoticeTopEntity) response;
                        int topcount = obj.response_params.topcount;
                        // A nonzero topcount opens the notice dialog with the returned params and
                        // 4 as the dialog number; errors and timeouts show nothing.
                        if (topcount != 0) {
                            //跳转去查看
                            Intent intent = new Intent(context, NoticeDialogActivtiy.class);
                            intent.putExtra(NoticeDialogActivtiy.Tag_TOPMOSTNOTICES, obj.response_params);
                            intent.putExtra(NoticeDialogActivtiy.Tag_DIALOGNUM, 4);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        };
        topNoticeTask.startTask();
    }

    /**
     * shutdownNow interrupts running pool threads and drops queued work; the fields are then
     * nulled so the getters build fresh pools on next use.
     */
    public void shutdown() {
        if (null != singleTaskPool) {
            singleTaskPool.shutdownNow();
        }
        if (null != parallelTaskPool) {
            parallelTaskPool.shutdownNow();
        }
        parallelTaskPool = null;
        singleTaskPool = null;

        // Then cancels each remembered task that is still running; tasks kept in applaudTaskMap
        // are not touched here.
        stopTask(task_version);
        stopTask(task_pkgSynchonousData);
        stopTask(task_countdata);
        stopTask(task_pushbind);
        stopTask(task_plugin);
        stopTask(serviceTimeTask);
    }

    /**
     * Only RUNNING tasks are cancelled, with interruption; a task that is still pending or already
     * finished is left as it is.
     */
    private void stopTask(AsyncTask task) {
        if (null != task) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }
}
