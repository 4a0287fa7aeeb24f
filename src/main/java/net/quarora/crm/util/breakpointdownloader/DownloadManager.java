/*
 * Coordinates file downloads keyed by bean id: each operation checks and updates the bean's stored
 * state, starts or stops a DownloadThread, and broadcasts the result. State codes are 0 not
 * started, 1 downloading, 2 paused, 3 done and 4 error, as mapped in notifyStateChange. Threads
 * run on a one-thread pool, so one file transfers at a time while the rest wait in its queue, yet
 * each submitted thread sits in tasks from submission until it finishes, fails or is stopped.
 * saveInstance stops the state-1 downloads and restoreInstance queues them again.
 */
package net.quarora.crm.util.breakpointdownloader;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.data.service.RepositoryService;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;

/**
 * 下载管理器
 */
public class DownloadManager {
    private static DownloadManager instance;

    private DownloadManager() {
        tasks = new ConcurrentHashMap<String, DownloadThread>();
        // A single worker runs the submitted threads strictly one after another, in submission
        // order.
        fixedThreadPool = Executors.newFixedThreadPool(1);
    }

    /**
     * 下载管理器单例
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }

        return instance;
    }

    //任务列表
    private Map<String, DownloadThread> tasks;

    //下载线程池
    private ExecutorService fixedThreadPool;

    //上次进度回调的时间
    private long lastProgressChangeTime = System.currentTimeMillis();

    //下载状态字符串
    public static final String DOWNLOAD_STATE_NOTSTART = "STATE_DOWNLOAD_NOTSTART";
    public static final String DOWNLOAD_STATE_ING = "DOWNLOAD_STATE_ING";
    public static final String DOWNLOAD_STATE_PAUSE = "DOWNLOAD_STATE_PAUSE";
    public static final String DOWNLOAD_STATE_DONE = "DOWNLOAD_STATE_DONE";
    public static final String DOWNLOAD_STATE_ERROR = "DOWNLOAD_STATE_ERROR";
    public static final String DOWNLOAD_STATE_CHANGE = "DOWNLOAD_STATE_CHANGE";
    public static final String DOWNLOAD_PROGRESS_CHANGE = "DOWNLOAD_PROGRESS_CHANGE";

    /**
     * 添加下载任务
     */
    public void addTask(DownloadBeanDALEx bean) {
        if (bean == null) {
            return;
        }

        // Marks the bean as downloading from zero bytes with a new start time and persists it
        // before its thread is queued.
        bean.setDownloadstate(1);
        bean.setDoneLength(0);
        bean.setStartTime(CommonUtil.getTime());
        bean.saveOrUpdate();

        addDownloadThread(bean);
        notifyStateChange(bean.getBeanId(), 1);
    }

    /**
     * 暂停下载任务
     */
    public void pauseTask(String id) {
        DownloadBeanDALEx bean = DownloadBeanDALEx.get().queryById(id);
        // Only a bean stored as downloading can be paused; ids unknown to storage, or beans in any
        // other state, are ignored.
        if (bean == null || bean.getDownloadstate() != 1) {
            return;
        }

        // Stopping with isPause true makes the thread itself save state 2 and call onPause at its
        // next chunk.
        removeDownloadThread(id, true);

        bean.setDownloadstate(2);
        bean.saveOrUpdate();

        notifyStateChange(id, 2);
    }

    /**
     * 继续下载任务
     */
    public void resumeTask(DownloadBeanDALEx bean) {
        // Only paused beans resume; the new thread continues from the bytes already in the file.
        if (bean == null || bean.getDownloadstate() != 2) {
            return;
        }

        addDownloadThread(bean);

        bean.setDownloadstate(1);
        bean.saveOrUpdate();

        notifyStateChange(bean.getBeanId(), 1);
    }

    /**
     * 继续下载任务
     */
    public void resumeTask(List<DownloadBeanDALEx> beans) {
        for (DownloadBeanDALEx bean : beans) {
            if (bean == null || bean.getDownloadstate() != 2) {
                continue;
            }

            addDownloadThread(bean);

            bean.setDownloadstate(1);
            bean.saveOrUpdate();
        }
        // One broadcast with an empty id covers the whole batch, and it is sent even when no bean
        // changed.
        notifyStateChange("", 1);

    }

    /**
     * 删除任务
     */
    public void deleteTask(DownloadBeanDALEx bean) {
        if (bean == null) {
            return;
        }

        // A not-started bean has no thread or file to remove, but its broadcast is still sent.
        if (bean.getDownloadstate() != 0) {
            removeDownloadThread(bean.getBeanId(), false);

            bean.setDownloadstate(0);
            bean.saveOrUpdate();

            FileUtils.deleteFile(new File(bean.getAbsolutePath()));
        }

        notifyStateChange(bean.getBeanId(), 0);
    }

    /**
     * 删除任务
     */
    public void deleteTask(List<DownloadBeanDALEx> beans) {
        for (DownloadBeanDALEx bean : beans) {
            // Nulls and not-started beans are skipped; every other bean is stopped without pause,
            // reset to 0 and has its file deleted.
            if (bean == null || bean.getDownloadstate() == 0) {
                continue;
            }

            removeDownloadThread(bean.getBeanId(), false);

            bean.setDownloadstate(0);
            bean.saveOrUpdate();

            FileUtils.deleteFile(new File(bean.getAbsolutePath()));
        }

        notifyStateChange("", 0);
    }

    /**
     * 重试任务
     */
    public void retryTask(DownloadBeanDALEx bean) {
        // Only failed beans are retried; deleting the partial file first makes the new thread
        // start again from byte 0.
        if (bean == null || bean.getDownloadstate() != 4) {
            return;
        }

        removeDownloadThread(bean.getBeanId(), false);
        FileUtils.deleteFile(new File(bean.getAbsolutePath()));

        bean.setDownloadstate(1);
        bean.setDoneLength(0);
        bean.setStartTime(CommonUtil.getTime());
        bean.saveOrUpdate();

        addDownloadThread(bean);

        notifyStateChange(bean.getBeanId(), 1);
    }

    public void pauseAll() {
        // pauseTask removes entries from tasks, so iterate over a copy
        for (String key : new ArrayList<>(tasks.keySet())) {
            // pauseTask acts only on entries whose stored state is 1; other keys stay in tasks.
            pauseTask(key);
        }
    }

    /**
     * 获取正在进行的下载任务Id
     */
    public List<String> getAllDownloadingId() {
        List<String> list = new ArrayList<>();
        // Includes queued threads that have not begun transferring, since tasks gets an entry as
        // soon as a thread is submitted.
        for (String key : tasks.keySet()) {
            list.add(key);
        }
        return list;
    }

    /**
     * 停止所有下载任务
     */
    public void saveInstance() {
        new Thread() {
            @Override
            public void run() {
                // Shares the manager lock with restoreInstance, so a stop pass and a restore pass
                // cannot interleave.
                synchronized (DownloadManager.this) {
                    for (String key : tasks.keySet()) {
                        // isPause false keeps the thread from writing state 2, so the stored state
                        // stays 1 and restoreInstance picks the bean up again.
                        tasks.get(key).stop(false);
                    }
                    tasks.clear();
                }
            }
        }.start();
    }

    /**
     * 重新启动下载任务
     */
    public synchronized void restoreInstance() {
        new Thread() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    // Queues a thread for every bean stored in state 1; each thread resumes from
                    // its file's current length.
                    List<DownloadBeanDALEx> list = DownloadBeanDALEx.get().queryFilesByStates(new int[]{1});
                    for (DownloadBeanDALEx bean : list) {
                        if (bean.getDownloadstate() == 1) {
                            addDownloadThread(bean);
                        }
                    }
                }
            }
        }.start();
    }

    private void addDownloadThread(DownloadBeanDALEx bean) {
        final DownloadBeanDALEx target = bean;
        DownloadThread downloader = new DownloadThread(bean, new DownloadThread.DownLoadStateListener() {

            //下载进度
            int lastProgress = 0;

            @Override
            public void onProgress(String fileId, int progress) {
                // The last-broadcast time is a manager field shared by all listeners, so at most
                // about one progress broadcast per second goes out across all downloads; updates
                // 0.3 s and 0.9 s after the last one are dropped, and one at 1.0 s is sent.
                if (System.currentTimeMillis() - lastProgressChangeTime >= 1000) {
                    lastProgressChangeTime = System.currentTimeMillis();
                    // Remembers the last value actually broadcast for this download.
                    lastProgress = progress;
                    notifyProgress(target.getBeanId(), progress);
                }
            }

            @Override
            public void onFinish(DownloadBeanDALEx bean) {
                bean.setFinishTime(CommonUtil.getTime());
                // The finish time is set on the bean before the write-back and before
                // recordFileState persists state 3 along with it.
                new RepositoryService().DownloadWriteBack(bean.getBeanId());
                recordFileState(bean, 3);

                // Removing before the broadcast means the id is already gone from
                // getAllDownloadingId when receivers run.
                tasks.remove(bean.getBeanId());

                notifyStateChange(bean.getBeanId(), 3);
            }

            @Override
            public void onError(DownloadBeanDALEx bean) {
                tasks.remove(bean.getBeanId());
                recordFileState(bean, 4);

                notifyStateChange(bean.getBeanId(), 4);
            }

            @Override
            public void onPause(DownloadBeanDALEx bean) {
                // First sends the percentage from stored bytes, so 250 of 1000 bytes gives 25,
                // then the last throttled value.
                notifyProgress(bean.getBeanId(), (int) (bean.getDoneLength() * 100 / bean.getLength()));
                notifyProgress(bean.getBeanId(), lastProgress);
            }
        });
        // Queued on the single worker; the entry goes into tasks even while the thread is still
        // waiting to run.
        fixedThreadPool.execute(downloader);
        tasks.put(bean.getBeanId(), downloader);
    }

    private void recordFileState(DownloadBeanDALEx bean, int state) {
        bean.setDownloadstate(state);
        bean.saveOrUpdate();
    }

    /**
     * Does nothing for ids that have no running or queued thread.
     */
    private void removeDownloadThread(String fileId, boolean isPause) {
        if (tasks.get(fileId) != null) {
            tasks.get(fileId).stop(isPause);
            tasks.remove(fileId);
        }
    }

    /**
     * 广播下载状态改变通知
     */
    private synchronized void notifyStateChange(String beanId, int state) {

        Intent intent = new Intent();

        intent.putExtra("id", beanId);

        // Codes outside 0 to 4 leave the first intent without an action.
        switch (state) {
            case 0:
                intent.setAction(DOWNLOAD_STATE_NOTSTART);
                break;
            case 1:
                intent.setAction(DOWNLOAD_STATE_ING);
                break;
            case 2:
                intent.setAction(DOWNLOAD_STATE_PAUSE);
                break;
            case 3:
                intent.setAction(DOWNLOAD_STATE_DONE);
                break;
            case 4:
                intent.setAction(DOWNLOAD_STATE_ERROR);
                break;
        }
        CrmAppContext.getContext().sendBroadcast(intent);
        // A second, generic broadcast without the id follows every state change.
        Intent intent1 = new Intent();
        intent1.setAction(DOWNLOAD_STATE_CHANGE);
        CrmAppContext.getContext().sendBroadcast(intent1);
    }

    /**
     * 广播下载进度改变通知
     */
    private void notifyProgress(String beanId, int progress) {

        Intent intent = new Intent();

        intent.setAction(DOWNLOAD_PROGRESS_CHANGE);

        intent.putExtra("id", beanId);
        // Progress is a whole percentage of the recorded length.
        intent.putExtra("progress", progress);

        CrmAppContext.getContext().sendBroadcast(intent);
    }
}
