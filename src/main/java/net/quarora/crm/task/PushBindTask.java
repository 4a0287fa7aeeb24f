/*
 * Binds the device to the push service in the background: for the MQTT type it passes the context
 * and the token at params[0] to MqttBindService and returns the reply. The outcome is only
 * printed, so callers that must act afterwards override onPostExecute. Because startTask uses the
 * single-thread pool, binds run one after another together with the other work on that pool.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.Build;

import net.quarora.crm.data.service.MqttBindService;

/**
 * 推送相关绑定的任务
 */
public class PushBindTask extends CrmBackgroundTask {

    public final static int Type_BaiduBind = 10101;
    public final static int Type_MqttBind = 10102;

    Context context;
    int taskType;

    public PushBindTask(Context ctx, int type) {
        super(ctx);
        context = ctx;
        taskType = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        // Only the MQTT type has a case, so the other type returns null and is printed as a
        // failure. There is no try/catch here, so an exception from the cast or the service is not
        // caught in this method.
        switch (taskType) {
            case Type_MqttBind: {
                MqttBindService bindentity = new MqttBindService();
                String token = (String) params[0];
                result = bindentity.bindService(context, token);
            }
            break;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any non-null reply counts as bound, not only "200".
        if (result != null) {
            System.out.println("推送绑定成功");
        } else {
            System.out.println("推送绑定失败");
        }
    }

    @Override
    public void startTask(Context context, Object[] params) {
        if (params == null) {
            params = new Object[]{};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The single-thread pool runs this in order with the other queued work, such as
            // applaud tasks.
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
        } else {
            execute(params);
        }
    }

    @Override
    public void setAtomicity(boolean isAtomicity) {

    }

    @Override
    public void reStart(Context context, Object[] params) {

    }
}
