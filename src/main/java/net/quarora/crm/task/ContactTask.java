/*
 * Downloads the contact list through ContactService in the background and broadcasts
 * "broadcast_contact" with a success flag, followed by "broadcast_refresh_myselffragment".
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.ContactService;

/**
 * Description: 通讯录异步任务
 */
public class ContactTask extends CrmBackgroundTask {
    Context context;

    public ContactTask(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        ContactService contactEntity = new ContactService();
        try {
            result = contactEntity.getContact();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Intent i = new Intent("broadcast_contact");
        // Success means only that the service returned a non-null string; its content is not
        // checked here.
        if (result == null) {
            i.putExtra("result", false);
            System.out.println("获取联系人信息失败");
        } else {
            i.putExtra("result", true);
            System.out.println("获取联系人信息成功");
        }
        context.sendBroadcast(i);
        // Sent on both outcomes.
        context.sendBroadcast(new Intent("broadcast_refresh_myselffragment"));
    }

    @Override
    public void reStart(Context context, Object[] params) {

    }

    @Override
    public void startTask(Context context, Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Uses the pool from getSingleTaskPool rather than the parallel pool; params are
            // passed on as given, since doInBackground reads none.
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
        } else {
            execute(params);
        }
    }

}
