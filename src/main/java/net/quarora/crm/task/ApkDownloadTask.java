/*
 * Downloads an installer package in the background and shows progress in one of two ways. A
 * required update uses a full-screen dialog that cannot be dismissed; an optional one uses an
 * ongoing notification. Each progress value from the download listener goes to onProgressUpdate,
 * which updates the dialog or notification on the UI thread. A "200" result opens
 * ApkInstallActivity with the saved path; any other result shows a failure toast when the context
 * is one of the two base activity types.
 */
package net.quarora.crm.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.ApkInstallActivity;
import net.quarora.crm.ui.BasicActivity;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.util.HttpUtil;

public class ApkDownloadTask extends AsyncTask<String, Integer, String>{

    /**
     * onProgressUpdate casts this to Activity, so the task must be built with an Activity.
     */
    private Context context;
    /**
     * true selects the blocking dialog and false selects the notification; the constructor creates
     * only the chosen one, so the other stays null.
     */
    private boolean necessary;
    private DownloadDialog dialog;
    private DownloadNotification notification;

    /**
     * Set from the second parameter in doInBackground and read later by onPostExecute and by the
     * notification's finish intent.
     */
    String savePath;

    public ApkDownloadTask(Context context,boolean necessary){
        this.context = context;
        this.necessary = necessary;
        if (this.necessary) {
            dialog = new DownloadDialog(context, R.style.ApkDownDialogStyle);
            if (dialog != null){
                setupWindowParams();
            }
        }else {
            notification = new DownloadNotification(context);
        }
    }

    /**
     * Sizes the dialog window to the full width and height reported by the default display.
     */
    private void setupWindowParams(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wManager = dialog.getWindow().getWindowManager();
        wManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the URL and params[1] is kept as savePath; both go to HttpUtil.downloadFile
        // together with CrmAppContext.UPDATEPATH.
        String url = params[0];
        savePath = params[1];

        String result = HttpUtil.downloadFile(url, CrmAppContext.UPDATEPATH, savePath,new HttpUtil.DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // The listener calls onProgressUpdate directly on the download thread rather than
                // through publishProgress, so onProgressUpdate posts its work to the UI thread
                // itself.
                onProgressUpdate(new Integer[]{progress});
            }
        });
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Only the notification path reacts to cancellation.
        if (!necessary){
            notification.setDownloadCancel();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (necessary) {
            if (dialog != null){
                dialog.show();
            }
        }else {
            notification.setPreDownload();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (necessary) {
            if (dialog != null){
                dialog.dismiss();
            }

            // Success means exactly the string "200"; null, empty or any other value counts as
            // failure.
            if (!TextUtils.isEmpty(result) && result.equals("200")) {
                Intent i = new Intent();
                i.setClass(context, ApkInstallActivity.class);
                i.putExtra("savePath", savePath);
                i.putExtra("necessary", necessary);
                context.startActivity(i);
            } else {
                // A context that is neither base activity type gets no failure message.
                if (context instanceof BasicSherlockActivity) {
                    ((BasicSherlockActivity)context).onToast("下载安装包失败");
                }else if (context instanceof BasicActivity){
                    ((BasicActivity)context).onToast("下载安装包失败");
                }
            }

        }else {
            if (!TextUtils.isEmpty(result) && result.equals("200")) {
                // The notification is switched to its finished state before the install screen
                // opens.
                notification.setDownloadFinish(true);
                Intent i = new Intent();
                i.setClass(context, ApkInstallActivity.class);
                i.putExtra("necessary", necessary);
                i.putExtra("savePath",savePath);
                context.startActivity(i);
            }else {
                notification.setDownloadFinish(false);
                if (context instanceof BasicSherlockActivity) {
                    ((BasicSherlockActivity)context).onToast("下载安装包失败");
                }else if (context instanceof BasicActivity){
                    ((BasicActivity)context).onToast("下载安装包失败");
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (necessary){
                    dialog.setProgress(values[0]);
                }else {
                    notification.setProgress(values[0]);
                }
            }
        });
    }

    class DownloadDialog extends Dialog{
        private ProgressBar progressBar;
        private TextView percentTv;
        public DownloadDialog(Context context, int theme) {
            super(context, theme);
            init();
        }

        private void init(){
            // Inflates with the outer task's context and keeps the progress bar and percent label
            // so setProgress can update them.
            View v = LayoutInflater.from(context).inflate(R.layout.layout_downloaddialog, null);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
            this.setContentView(layout);
            this.setCancelable(false);
            progressBar = (ProgressBar) v.findViewById(R.id.dialog_progressbar);
            percentTv = (TextView) v.findViewById(R.id.dialog_tv_percent);
            // The listener consumes BACK, and setCancelable(false) is also in force, so the dialog
            // stays up until onPostExecute dismisses it.
            this.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK){
                        return true;
                    }
                    return false;
                }
            });
        }

        public void setProgress(int progress){
            progressBar.setProgress(progress);
            setTextProgress(progress);
        }
        public void setTextProgress(int progress){
            // Converts the bar value to a whole percent of the bar's max, truncated; for example,
            // progress 50 with max 200 gives 25.
            int i = (int) ((progress*1.0f/progressBar.getMax())*100);
            percentTv.setText(String.valueOf(i));
        }
    }

    class DownloadNotification extends Notification{
        private Context context;
        private NotificationManager notificationManager;
        public DownloadNotification(Context context){
            this.context = context;
            Intent intent = new Intent();
            // This first content intent is empty; setDownloadFinish replaces it with one that
            // opens ApkInstallActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            this.icon = R.drawable.icon;
            // The notification stays ongoing and cannot be cleared while downloading;
            // setDownloadFinish and setDownloadCancel replace these flags with FLAG_AUTO_CANCEL.
            this.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR;
            this.tickerText = "正在下载";
            this.contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_progressbar);
            this.contentIntent = pendingIntent;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }


        public void setPreDownload() {
            contentView.setProgressBar(R.id.notification_progressbar,100,0,false);
            contentView.setTextViewText(R.id.notification_rate, "正在准备下载");
            // Every update uses id 0, so each call replaces the same notification in place.
            notificationManager.notify(0, this);
        }

        public void setDownloadFinish(boolean isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("savePath",savePath);
            intent.setClass(context,ApkInstallActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);
            this.contentIntent = pendingIntent;
            this.flags = FLAG_AUTO_CANCEL;
            if (isSuccess){
                contentView.setProgressBar(R.id.notification_progressbar,100,100,false);
                contentView.setTextViewText(R.id.notification_rate, "100%");
            } else{
                // On failure the progress bar keeps its last value and only the label changes.
                contentView.setTextViewText(R.id.notification_rate, "下载失败");
            }
            notificationManager.notify(0, this);
        }

        public void setProgress(int progress) {
            // The bar's max is fixed at 100, so the value is shown as is, with a percent sign
            // added to the label.
            contentView.setProgressBar(R.id.notification_progressbar,100,progress,false);
            contentView.setTextViewText(R.id.notification_rate,progress + "%");
            notificationManager.notify(0, this);
        }

        public void setDownloadCancel() {
            contentView.setTextViewText(R.id.notification_rate, "下载已取消");
            this.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(0, this);
        }
    }

}
