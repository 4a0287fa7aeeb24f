/*
 * App-level recovery and housekeeping actions: deleting files under CrmAppContext paths, starting
 * the app task, sending the user to SessionFailedActivity, logging in again in the background, and
 * wiping databases on upgrade. The UI actions cast CrmAppContext.getContext() to an Activity and
 * post to its UI thread. There, CrmObjectCache is checked so that a SessionFailedActivity opens
 * only when none is already in the tree and a home page exists. A failed background login falls
 * back to runReLogin. Static methods lock on the class; the two instance methods lock on their own
 * instance.
 */
package net.quarora.crm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.SessionFailedActivity;
import net.quarora.crm.ui.abstractpage.IHomePage;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class SystemLogicHelper {

    /**
     * Removes whatever exists at CrmAppContext.PATH; a path that does not exist is skipped.
     */
    public synchronized static void runFirstInstallApp() {
        File configFile = new File(CrmAppContext.PATH);
        if (configFile.exists()) {
            FileUtils.deleteFile(configFile);
        }
    }

    public synchronized static void runAppTask(Context context) {
        TaskManager.getInstance().startAppTask(context);
    }


    /**
     * PLUGINPATH is deleted only when something exists at CrmAppContext.PATH.
     */
    public synchronized static void runAfterApkUpdate() {
        File zip = new File(CrmAppContext.PATH);
        if (zip.exists()) {
            FileUtils.deleteFile(new File(CrmAppContext.PLUGINPATH));
        }
    }

    /**
     * The work runs on the current activity's UI thread; with no current context, nothing happens.
     */
    public synchronized void runReLogin() {
        final Activity activity = (Activity) CrmAppContext.getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionFailedActivity sessionFailedActivity = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class.getName());
                    IHomePage homePage = CrmObjectCache.getInstance().getHomePage();
                    // Both checks keep screens from stacking: no second SessionFailedActivity
                    // opens over an existing one, and none opens before a home page is registered.
                    if (sessionFailedActivity == null && homePage != null) {
                        Intent intent = new Intent(CrmAppContext.getContext(), SessionFailedActivity.class);
                        // The "Tag_text" extra carries the message text; runConfigChange and
                        // runAlertError send their own text under the same key.
                        intent.putExtra("Tag_text", "登录已过期，请重新登录。");
                        CrmAppContext.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Same flow as runReLogin, with a different message.
     */
    public synchronized void runConfigChange() {
        final Activity activity = (Activity) CrmAppContext.getContext();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionFailedActivity sessionFailedActivity = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class.getName());
                    IHomePage homePage = CrmObjectCache.getInstance().getHomePage();
                    if (sessionFailedActivity == null && homePage != null) {
                        Intent intent = new Intent(CrmAppContext.getContext(), SessionFailedActivity.class);
                        intent.putExtra("Tag_text", "企业管理员修改了系统配置，请重新登录。");
                        CrmAppContext.getContext().startActivity(intent);

                    }
                }
            });
        }

    }

    /**
     * Reads the last account and its stored password from the local user table, then logs in again
     * inside a SimpleDialogTask started with a progress message.
     */
    public synchronized static void runBackgroundLogin() {
        String user = CrmAppContext.getInstance().getLastAccount();
        final String originalAccount = CrmAppContext.getInstance().getLastOriginalAccount();

        // The password is looked up by the last account, while the login call below uses the last
        // original account.
        final String password = UserDALEx.get().getUserByUsernumber(user).getPassword();
        new SimpleDialogTask((BasicSherlockActivity) CrmAppContext.getContext()) {

            @Override
            public Object onAsync() {
                // onAsync runs the login call; onResult casts its result to a String status.
                return new LoginService().loginbymobile(originalAccount, password, true);
            }

            @Override
            public void onResult(Object result) {
                String message = (String) result;
                // Only the status "200" counts as success and restarts the app task. Any other
                // value, including null, shows a failure message whose callback calls runReLogin.
                if ("200".equals(message)) {
                    setDismissCallback("登录成功");
                    TaskManager.getInstance().startAppTask(CrmAppContext.getContext());
                } else {
                    setDismissCallback(new OnDismissCallbackListener("登录失败,请重新登录", 1) {
                        @Override
                        public void onCallback() {
                            // runReLogin is an instance method, so a fresh helper is created for
                            // the call.
                            SystemLogicHelper logicHelper = new SystemLogicHelper();
                            logicHelper.runReLogin();
                        }
                    });
                }
            }
        }.startTask("正在重新登录，请稍候...");
    }

    /**
     * Same checks as runReLogin, but the caller's message is passed on and the activity itself
     * starts the intent.
     */
    public synchronized static void runAlertError(String msg) {
        final Activity activity = (Activity) CrmAppContext.getContext();
        final String error_msg = msg;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionFailedActivity sessionFailedActivity = (SessionFailedActivity) CrmObjectCache.getInstance().getActivityInTree(SessionFailedActivity.class.getName());
                    IHomePage homePage = CrmObjectCache.getInstance().getHomePage();
                    if (sessionFailedActivity == null && homePage != null) {
                        Intent intent = new Intent(CrmAppContext.getContext(), SessionFailedActivity.class);
                        intent.putExtra("Tag_text", error_msg);
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Deletes every database the context lists, then clears the saved last-login time for the last
     * account and calls registerLogion.
     */
    public synchronized static void runDatabaseUpgrade(Context context, SQLiteDatabase sqLiteDatabase) {
        String[] list = context.databaseList();
        for (String s : list) context.deleteDatabase(s);

        // The preference key joins "lastLoginTime_" and the account, e.g. account "a1" gives
        // "lastLoginTime_a1"; its value is set to an empty string rather than removed.
        CrmAppContext.getInstance().writePreferences("lastLoginTime_" + CrmAppContext.getInstance().getLastAccount(), "");
        CrmAppContext.getInstance().registerLogion();
    }


}
