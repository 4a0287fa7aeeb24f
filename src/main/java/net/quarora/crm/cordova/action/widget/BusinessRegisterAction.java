/*
 * Opens a file named by a URL from the web layer, downloading it first when no local copy exists.
 * exec stores the activity and hands the URL to CheckFile, which maps the URL to a local path. If
 * the file exists, CheckFile opens it through a viewer intent; otherwise it asks the user to
 * confirm a download. A confirmed download runs downloadFile on a background task and opens the
 * saved file when the service returns "200". Outcomes reach the user as toasts or the opened
 * viewer.
 */
package net.quarora.crm.cordova.action.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;

import net.quarora.crm.cordova.action.IPluginActionForResult;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 打开文件，本地不存在时先下载
 */

public class BusinessRegisterAction implements IPluginActionForResult {
    /**
     * Set by exec and used later by the dialog, the download task and the toasts, so exec must run
     * before any private helper.
     */
    BasicSherlockActivity activity;

    public BusinessRegisterAction() {

    }

    /**
     * Returns 0 because files are opened with plain startActivity and no request code is needed.
     */
    @Override
    public int getTag() {
        return 0;
    }

    @Override
    public void exec(final JSONArray args, final CallbackContext callbackContext, CrmCordovaInterface cordova, CordovaPlugin servie) throws JSONException {
        activity = cordova.getActivity();
        String filepath = args.getString(0);
        CheckFile(filepath, activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The title warns about mobile data unless Wi-Fi is available. Cancel only dismisses the
     * dialog; confirm dismisses it and then starts downloadFile with the same URL.
     */
    private void showDownloadDialog(final String fileUrl){
        //wifi环境下直接提示下载，否则提示将使用数据流量
        SweetAlertDialog sweetAlertDialog;
        if(CommonUtil.isWifiAvailable(activity)){
            sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
            sweetAlertDialog.setTitleText("开始下载？");
        }else{
            sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定用手机数据流量下载？");
        }
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
            }
        });
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.cancel();
                downloadFile(fileUrl);
            }
        });
        sweetAlertDialog.show();
    }

    /**
     * SimpleDialogTask shows "正在下载文件" while onAsync runs the download off the main thread, then
     * passes its return value to onResult.
     */
    private void downloadFile(final String fileUrl){
        SimpleDialogTask task = new SimpleDialogTask(activity) {
            @Override
            public Object onAsync() {
                return ServiceFactory.PluginService.downloadFile(fileUrl);
            }

            @Override
            public void onResult(Object result) {
                // The service result is compared as the string "200". Any other value, including
                // null, leads to the download-failed toast.
                if ("200".equals((String) result)) {
                    // Uses the same path CheckFile computes for this URL, so a later call finds
                    // the downloaded copy and skips the dialog.
                    String savePath = FileUtils.getFilePath(fileUrl);
                    //打开文件
                    Intent i = FileUtils.createFileIntent(activity, savePath);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        if (i != null) {
                            activity.startActivity(i);
                        } else {
                            activity.onToast("此文件已从设备删除");
                        }
                    }catch (ActivityNotFoundException e){
                        activity.onToast("无法打开此文件");
                    }
                } else {
                    activity.onToast("下载文件失败");
                }
            }
        };
        task.startTask("正在下载文件");
    }

    /**
     * A null or empty URL does nothing. The SD card and free-space check runs before the existence
     * check, so even an existing file is not opened when storage is missing or low; the low-memory
     * tip is shown instead.
     */
    private void CheckFile(final String fileUrl, BasicSherlockActivity activity){
        if (!TextUtils.isEmpty(fileUrl)) {
            if( FileUtils.checkSDcard() == true && FileUtils.hasEnoughMemory()) {
                String savePath = FileUtils.getFilePath(fileUrl);
                File file = new File(savePath);
                if (file != null && file.exists()) {
                    Intent i = FileUtils.createFileIntent(activity, savePath);
                    //添加读写权限
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        if(i != null){
                            activity.startActivity(i);
                        }else{
                            activity.onToast("此文件已从设备删除");
                        }
                    } catch (ActivityNotFoundException e) {
                        activity.onToast("无法打开此文件");
                    }
                }else{
                    showDownloadDialog(fileUrl);
                }
            }else{
                FileUtils.tipUnEnoughMemory(activity);
            }
        }
    }
}
