/*
 * Static helpers that turn a user's download action into a call on the shared DownloadManager
 * singleton. Before acting, each helper checks whether the task is stored and what state the
 * passed bean holds. Start, retry and resume check Wi-Fi through CommonUtil. Without Wi-Fi, a
 * warning dialog asks first, and the manager is called only from its confirm button; on Wi-Fi,
 * retry and resume act at once, while start still asks for confirmation. Rejections appear as
 * toasts on the given BasicSherlockActivity, and the state changes themselves are left to the
 * manager.
 */
package net.quarora.crm.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.List;

import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.breakpointdownloader.DownloadManager;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class DownloadOperateUtil {


    // Download states: 1 downloading, 2 paused, 3 finished, 4 error
    public static void startDownload(DownloadBeanDALEx beanDALEx, BasicSherlockActivity context) {
        // The state is read from the passed bean, not reloaded from the store, so the caller must
        // pass a current copy. A bean that is not stored, or is stored with a state outside 1 to
        // 4, falls through to the confirmation dialog. For example, a stored finished task (state
        // 3) only gets a toast, and no second download is queued.
        if (DownloadBeanDALEx.get().isExist(beanDALEx.getBeanId())) {
            if (beanDALEx.getDownloadstate() == 3) {
                context.onToast(new OnDismissCallbackListener("此文件已下载", 3));
                return;
            } else if (beanDALEx.getDownloadstate() == 1 || beanDALEx.getDownloadstate() == 2 || beanDALEx.getDownloadstate() == 4) {
                context.onToast(new OnDismissCallbackListener("已经存在相同任务，请查看下载列表", 3));
                return;
            }
        }
        showDownloadDialog(beanDALEx, context);

    }

    /**
     * Acts only on a stored task in the error state 4; a stored task in any other state returns
     * with no message.
     */
    public static void retryDownload(final DownloadBeanDALEx beanDALEx, final BasicSherlockActivity context) {
        if (DownloadBeanDALEx.get().isExist(beanDALEx.getBeanId())) {
            if (beanDALEx.getDownloadstate() == 4) {
                if (CommonUtil.isWifiAvailable(context)) {
                    DownloadManager.getInstance().retryTask(beanDALEx);
                } else {
                    // Without Wi-Fi the retry waits for the user: cancel just closes the dialog,
                    // and confirm closes it and then retries, so nothing is retried if the dialog
                    // is dismissed.
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("确定用手机数据流量下载？")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    DownloadManager.getInstance().retryTask(beanDALEx);
                                }
                            });
                    sweetAlertDialog.show();
                }
            }
        } else {
            context.onToast(new OnDismissCallbackListener("任务并不是错误状态", 3));
        }
    }

    /**
     * Only a stored task that is currently downloading (state 1) is paused; every other case
     * returns silently, so a repeated call does nothing.
     */
    public static void pauseDownload(final DownloadBeanDALEx beanDALEx, final BasicSherlockActivity context) {
        if (DownloadBeanDALEx.get().isExist(beanDALEx.getBeanId())) {
            if (beanDALEx.getDownloadstate() == 1) {
                DownloadManager.getInstance().pauseTask(beanDALEx.getBeanId());
            }
        }
    }

    /**
     * Passes the whole list through with no existence or state checks; which tasks are removed is
     * up to DownloadManager.
     */
    public static void deleteDownloads(List<DownloadBeanDALEx> list) {
        DownloadManager.getInstance().deleteTask(list);
    }

    public static void resumeDownload(final DownloadBeanDALEx beanDALEx, final BasicSherlockActivity context) {
        // Both conditions must hold; a stored task whose bean is not paused, or a task that is not
        // stored at all, gets the toast saying it cannot be resumed.
        if (DownloadBeanDALEx.get().isExist(beanDALEx.getBeanId()) && beanDALEx.getDownloadstate() == 2) {
            if (CommonUtil.isWifiAvailable(context)) {
                DownloadManager.getInstance().resumeTask(beanDALEx);
            } else {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定用手机数据流量下载？")
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                                DownloadManager.getInstance().resumeTask(beanDALEx);
                            }
                        });
                sweetAlertDialog.show();
            }
        } else {
            context.onToast(new OnDismissCallbackListener("任务并不是暂停状态，无法恢复", 3));
        }
    }


    /**
     * Unlike the single-bean overload, this one makes no existence or state check, and one dialog
     * covers the whole list: confirming resumes every item together, cancelling resumes none.
     */
    public static void resumeDownload(final List<DownloadBeanDALEx> list, final BasicSherlockActivity context) {
        if (CommonUtil.isWifiAvailable(context)) {
            DownloadManager.getInstance().resumeTask(list);
        } else {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("确定用手机数据流量下载？")
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                            DownloadManager.getInstance().resumeTask(list);
                        }
                    });
            sweetAlertDialog.show();
        }
    }

    private static void showDownloadDialog(final DownloadBeanDALEx beanDALEx, final BasicSherlockActivity context) {
        // The dialog is shown even on Wi-Fi; only its type and title change, a plain start prompt
        // on Wi-Fi and a warning about mobile data otherwise.
        SweetAlertDialog sweetAlertDialog;
        if (CommonUtil.isWifiAvailable(context)) {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText("开始下载？");
        } else {
            sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("确定用手机数据流量下载？");
        }
        sweetAlertDialog.setConfirmText("确定")
                .setCancelText("取消")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                        // The task is added to the manager only after the user confirms, so a
                        // download never starts without an explicit tap.
                        DownloadManager.getInstance().addTask(beanDALEx);
                    }
                });
        sweetAlertDialog.show();
    }

    public static void openDownload(DownloadBeanDALEx beanDALEx, final BasicSherlockActivity activity) {
        // Only finished downloads (state 3) are opened; any other state returns with no feedback.
        if (beanDALEx.getDownloadstate() == 3) {
            Intent intent = FileUtils.createFileIntent(activity, beanDALEx.getAbsolutePath());

            try {
                // A null intent from FileUtils is reported as the file having been deleted from
                // the device, and nothing is launched.
                if (intent != null) {
                    // The grant flags let the app that receives the intent read and write the file
                    // URI it carries.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivity(intent);
                } else {
                    activity.onToast("此文件已从设备删除");
                }
            } catch (ActivityNotFoundException e1) {
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // file type; here it becomes a toast instead of a crash.
                activity.onToast("无法打开此文件");
            }
        }

    }

}
