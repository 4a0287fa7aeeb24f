package net.quarora.crm.task;

import android.content.DialogInterface;
import android.os.AsyncTask;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * A background job behind the screen's loading dialog: the dialog shows the loading text,
 * onAsync runs in the background, onResult gets its answer on the UI thread, then the dialog
 * closes, turning into the message set by setDismissCallback when there is one. Cancelling the
 * dialog (Back) cancels the job; onResult is then not called.
 */
public abstract class SimpleDialogTask extends AsyncTask<Object, Integer, Object> {

    protected BasicSherlockActivity activity;
    private String loadingText;
    private OnDismissCallbackListener dismissCallback;

    public SimpleDialogTask(BasicSherlockActivity activity) {
        this.activity = activity;
    }

    /**
     * 后台执行
     */
    public abstract Object onAsync();

    /**
     * 界面线程中处理结果，可用setDismissCallback设置关闭加载框后的提示
     */
    public abstract void onResult(Object result);

    public void startTask(String loadingText) {
        this.loadingText = loadingText;
        // Runs on the shared pool with no arguments, so several dialog tasks can run at once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The message shown when the loading dialog closes; its onCallback runs after it.
     */
    public void setDismissCallback(OnDismissCallbackListener callback) {
        this.dismissCallback = callback;
    }

    public void setDismissCallback(String msg) {
        this.dismissCallback = new OnDismissCallbackListener(msg);
    }

    /**
     * @param sweetType SweetAlertDialog's type of the message (1 error, 2 success)
     */
    public void setDismissCallback(String msg, int sweetType) {
        this.dismissCallback = new OnDismissCallbackListener(msg, sweetType);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // loading() must come first: it sets activity.dialog, which the cancel hook below needs.
        activity.loading(loadingText);
        // No dialog, no cancel hook: the job then cannot be cancelled from the screen.
        if (activity.dialog != null) {
            activity.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Guards against cancelling a second time.
                    if (!isCancelled()) {
                        // cancel(true) interrupts onAsync's thread; onCancelled then closes the
                        // dialog and onResult is skipped.
                        SimpleDialogTask.this.cancel(true);
                    }
                }
            });
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return onAsync();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The finally closes the dialog even when onResult throws.
        try {
            onResult(result);
        } finally {
            if (dismissCallback == null) {
                activity.dismissLoading();
            } else {
                activity.dismissLoading(dismissCallback);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After a cancel the dialog just closes; a dismiss callback set earlier is not shown.
        activity.dismissLoading();
    }
}
