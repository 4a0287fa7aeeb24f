/*
 * Runs the login as a chain of asynchronous tasks. This task checks the credentials or quick-start
 * code in the background, and a "200" result starts the version check. If the check succeeds, or
 * the user skips an optional update, validateSuccessTask runs. That task binds the device for push
 * and, on "200", starts seven data downloads. It then blocks on a CountDownLatch of seven until
 * each download counts down once, whether it finished or was cancelled. Every stage reports to one
 * OnLoginListener, and the shared isCancel flag lets the final step tell a cancelled run from a
 * failed one.
 */
package net.quarora.crm.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.data.service.QuickexperienceService;
import net.quarora.crm.util.CommonUtil;

public class LoginTask extends CrmBackgroundTask {

    /**
     * Task types chosen in the constructor; doInBackground reads params differently for each, and
     * any other value returns null, which onPostExecute reports as a network failure.
     */
    public static final int Type_Login = 10101;
    public static final int Type_QuickStart = 10102;
    public static final int Type_BackgroundLogin = 10103;

    /**
     * Stage callbacks, called from the tasks' post-execute and cancel hooks; onLoginCancel also
     * comes from cancelLogin through runOnUiThread.
     */
    public interface OnLoginListener {
        public void onValidateSuccess();
        public void onValidateFailed(String error);
        public void onListDataSuccess();
        public void onRegionDataSuccess();
        public void onWeeklyDivideSuccess();
        public void onCheckVersionSuccess();
        public void onLoginSuccess();
        public void onLoginFailed(boolean validate, String error);
        public void onLoginCancel();
        public void onBasicDataSuccess();
        public void onPluginDataSuccess();
        public void onWorkflowItemSuccess();
        public void onDepartmentSuccess();
        public void onLoginStart();
    }

    /**
     * Set through setLoginSuccessListener; every use is null-checked, but if it is null when
     * validation succeeds the chain stops before the version check.
     */
    private OnLoginListener onLoginListener;

    /** 当前任务的类型，以上面3种为准 */
    int taskType;
    private String eAccount;
    private String password;
    private boolean rememberPsw;
    Context context;
    /**
     * Set by any cancel hook of this task, the data tasks or validateSuccessTask; when true at the
     * end, the listener gets onLoginCancel instead of success or failure.
     */
    boolean isCancel = false;
    /**
     * Created anew in validateSuccessTask.onPreExecute each time that task runs.
     */
    PushBindTask task_pushbind;
    public LoginTask(Context context, int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
        // The count of 7 must equal the number of data tasks started after push binding. Each
        // counts down once in onPostExecute or a cancel hook, so adding a task without raising the
        // count lets await return before that task ends.
        latch = new CountDownLatch(7);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(onLoginListener != null){
            onLoginListener.onLoginStart();
        }
    }

    /**获取登陆验证返回的结果*/
    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        // Params are cast by position. Login takes account, password and a Boolean remember flag.
        // Quick start takes mobile number and quick code. Background login takes account and
        // password and always remembers the password. Exceptions from the login service are
        // printed and leave result null.
        switch (taskType) {
            case Type_Login:{
                this.eAccount = (String) params[0];
                this.password = (String) params[1];
                this.rememberPsw = (Boolean) params[2];
                try {
                    result = (new LoginService()).loginbymobile(eAccount, password, rememberPsw);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case Type_QuickStart:{
                String mobileno = (String) params[0];
                String quickcode = (String) params[1];
                result = (new QuickexperienceService()).quickLoginByMobileEntity(mobileno, quickcode);
                break;
            }
            case Type_BackgroundLogin:{
                this.eAccount = (String) params[0];
                this.password = (String) params[1];
                this.rememberPsw = true;
                try {
                    result = (new LoginService()).loginbymobile(eAccount, password, rememberPsw);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * 登陆验证成功之后，执行检查版本，获取列表主数据，获取基础数据。最后进入主界面
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only the exact string "200" counts as success. Any other non-null string is passed to
        // onValidateFailed as the error text, and null gets the network message.
        if ("200".equals(result)) {
            // Without a listener nothing after validation runs, so the version check and data
            // loading are skipped.
            if (onLoginListener == null)
                return;
            onLoginListener.onValidateSuccess();

            Context context = CrmAppContext.getContext();
            // Starts the version check with the last account, the installed version code and
            // device type "7"; its callbacks below decide whether validateSuccessTask runs.
            checkVersionTask.startTask(context,
                    new Object[]{
                            ""+CrmAppContext.getInstance().getLastAccount(),//updatename
                            ""+CommonUtil.getVersionCode(context),//currentversion
                            "7"});//devicetype
        }else {
            String reason = (result==null) ? "当前网络不可用，请检查你的网络设置" : result;
            if (onLoginListener != null)
                onLoginListener.onValidateFailed(reason);

        }
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
        // Marks the login as cancelled so a later validateSuccessTask.onPostExecute reports
        // onLoginCancel.
        isCancel = true;
    }


    /**
     * Each of the seven data tasks reports its own success to the listener and then counts the
     * latch down whether or not it succeeded. On cancel it counts down and sets isCancel, so the
     * waiting validateSuccessTask is released in every outcome. This one receives the customer
     * update time as its only parameter.
     */
    PackageTask task_pkgListData = new PackageTask(this.context, 102) {
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isSuccess()) {
                if (onLoginListener != null){
                    onLoginListener.onListDataSuccess();
                }
                System.out.println("latch --------- task_pkgListData success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_pkgListData countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }
    };
    PackageTask task_pkgBasicData = new PackageTask(this.context, 101) {
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isSuccess()){
                if(onLoginListener != null){
                    onLoginListener.onBasicDataSuccess();
                }
                System.out.println("latch --------- task_pkgBasicData success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_pkgBasicData countDown!");
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }
    };
    PluginTask task_pluginData = new PluginTask(this.context,99){
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isSuccess()){
                if(onLoginListener !=null)
                {
                    onLoginListener.onPluginDataSuccess();
                }
                System.out.println("latch --------- task_pluginData success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_pluginData countDown!");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }
    };
    OfficeTask task_department = new OfficeTask(this.context,110){
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Here success is judged by result being "200", while the final check in
            // validateSuccessTask calls isSuccess() on this task.
            if("200".equals(result)){
                if(onLoginListener != null){
                    onLoginListener.onDepartmentSuccess();
                }
                System.out.println("latch --------- task_pkgBasicData success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_pkgBasicData countDown!");
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }
    };
    WorkflowTask task_workflow = new WorkflowTask(this.context,500){
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(isSuccess()){
                if(onLoginListener != null){
                    onLoginListener.onWorkflowItemSuccess();
                }
                System.out.println("latch --------- task_region success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_region countDown!");
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }
    };
    RegionInfoTask task_region = new RegionInfoTask(this.context) {
        protected void onPostExecute(String result) {
            if(isSuccess()){
                if(onLoginListener != null){
                    onLoginListener.onRegionDataSuccess();
                }
                System.out.println("latch --------- task_region success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_region countDown!");
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }
    };
    WeeklyDivideTask task_weeklyDivide = new WeeklyDivideTask(this.context) {
        protected void onPostExecute(String result) {
            if (isSuccess()){
                if(onLoginListener != null){
                    onLoginListener.onWeeklyDivideSuccess();
                }
                System.out.println("latch --------- task_weeklyDivide success!");
            }
            latch.countDown();
            System.out.println("latch --------- task_weeklyDivide countDown!");

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            latch.countDown();
            isCancel = true;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            latch.countDown();
            isCancel = true;
        }

    };
    /**
     * Built with the application context, not the constructor's context, and started from
     * onPostExecute after validation succeeds.
     */
    CheckVersionTask checkVersionTask = new CheckVersionTask(CrmAppContext.getContext()) {
        @Override
        public void onSuccess(String json, ResponseEntity response) {
            CheckversionEntity entity = (CheckversionEntity) response;
            CrmObjectCache.getInstance().setCheckversionEntity(entity);
            // A non-empty update URL means the dialog decides what happens next through
            // onClickCancel or onClickUpdate. Otherwise the login goes straight on to push binding
            // and data loading.
            if (entity.response_params!=null && !TextUtils.isEmpty(entity.response_params.updateurl)){
                showUpdateDialog(entity);
            }else{
                if (onLoginListener != null){
                    onLoginListener.onCheckVersionSuccess();
                }
                validateSuccessTask.execute();
            }
        }

        @Override
        public void onClickCancel(boolean mustUpdate) {
            // Skipping an optional update continues the login; skipping a mandatory one cancels
            // it.
            if (!mustUpdate){
                validateSuccessTask.execute();
            }else{
                cancelLogin();
            }
        }

        @Override
        public void onClickUpdate(boolean mustUpdate) {
            // Choosing to update always cancels the login, mandatory or not.
            cancelLogin();
        }

        @Override
        public void onTimeout() {
            // Timeouts and errors cancel the whole chain first, then report onLoginFailed with
            // validate set to true.
            cancelLogin();
            if (onLoginListener != null){
                onLoginListener.onLoginFailed(true, "登录超时，请检查网络");
            }
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            cancelLogin();
            if (onLoginListener != null){
                onLoginListener.onLoginFailed(true, errorMsg);
            }
        }
    };

    @Override
    public void startTask(Context context,Object[] params) {
        // API 11 and later run on TaskManager's single task pool; older versions use plain
        // execute.
        if (Build.VERSION.SDK_INT >= 11)
            executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
        else
            execute(params);
    }

    @Override
    public void reStart(Context context,Object[] params) {

    }

    public void setLoginSuccessListener(OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
    }

    /**
     * Created in the constructor and shared by the seven data tasks, which count it down, and
     * validateSuccessTask, which awaits it.
     */
    CountDownLatch latch;

    /**
     * Its onPreExecute runs on the UI thread and starts push binding. Its doInBackground holds a
     * background thread in latch.await() until all seven data tasks count down. Its onPostExecute
     * then chooses between cancel, failure and success.
     */
    AsyncTask<String, Integer, Boolean> validateSuccessTask = new AsyncTask<String, Integer, Boolean>() {
        /**同时执行的多线程，信号量7，等待7个数据任务全部结束，再进入主界面*/

        @Override
        protected void onPreExecute() {
            // The stored customer update time, or an empty string when no record exists, becomes
            // the list-data task's only parameter.
            IncUpdateDALEx increment_customer = IncUpdateDALEx.get().queryByName("update_customer");
            final String customer_updatetime = increment_customer == null ? "" : increment_customer.getUpdatetime();
            // The device UUID is the token sent for push binding.
            String token = CommonUtil.getDeviceUUID(context);
            task_pushbind = new PushBindTask(context,10102){
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Any push binding result other than "200" cancels the whole login and reports
                    // it with validate false. The data tasks are never started in that case, so
                    // the await here ends only through cancelLogin interrupting this task.
                    if (!result.equals("200")){
                        cancelLogin();
                        if (onLoginListener != null) onLoginListener.onLoginFailed(false, result);
                    }else {
                        task_pkgBasicData.startTask(context, new Object[0]);
                        task_pkgListData.startTask(context, new Object[]{customer_updatetime});
                        task_weeklyDivide.startTask(context, new Object[0]);
                        task_region.startTask(context, new Object[0]);
                        task_pluginData.startTask(context,new Object[0]);
                        task_workflow.startTask(context,new Object[0]);
                        task_department.startTask(context,new Object[0]);
                    }
                }
            };
            task_pushbind.startTask(context,new Object[]{token});
        }
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // 等待所有线程执行完成，执行countDown() 7次后，执行后面 进入主界面 逻辑
                System.out.println(" latch ---------- await 等待所有线程执行完成后才进入主界面");
                // If cancel(true) interrupts the wait, the exception is printed, and AsyncTask
                // then calls onCancelled instead of onPostExecute.
                latch.await();
                System.out.println(" latch ---------- await finish(), 开始修改界面 ");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled(Boolean result) {
            isCancel = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cancellation is checked first, so a run where some task was cancelled is never
            // reported as failed or successful.
            if (isCancel) {
                if (onLoginListener != null) onLoginListener.onLoginCancel();
            } else if (!task_pkgBasicData.isSuccess() || !task_pkgListData.isSuccess()
                    || !task_weeklyDivide.isSuccess() || !task_region.isSuccess()
                    || !task_pluginData.isSuccess() || !task_workflow.isSuccess()
                    || !task_department.isSuccess()) {
                // Any failed data task turns auto-login off.
                CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, false);

                // Reasons are collected in a fixed order: basic, list, region, weekly, plugin,
                // workflow, department. Only the first is reported, so if region and workflow both
                // fail, the listener sees only the region reason. The list is never empty here,
                // because at least one isSuccess() was false.
                List<String> reasons = new ArrayList<String>();
                if (!task_pkgBasicData.isSuccess())
                    reasons.add(task_pkgBasicData.getReason());
                if(!task_pkgListData.isSuccess()){
                    reasons.add(task_pkgListData.getReason());
                }
                if (!task_region.isSuccess())
                    reasons.add(task_region.getReason());
                if (!task_weeklyDivide.isSuccess())
                    reasons.add(task_weeklyDivide.getReason());
                if(!task_pluginData.isSuccess()){
                    reasons.add("加载插件数据失败");
                }
                if(!task_workflow.isSuccess()){
                    reasons.add("加载流程数据失败");
                }
                if(!task_department.isSuccess()){
                    reasons.add("加载部门数据失败");
                }


                if (onLoginListener != null) onLoginListener.onLoginFailed(true, reasons.get(0));
            } else {
                try {
                    // The user is looked up by user number, then by account. If both return null,
                    // the call on user throws; the exception is printed and onLoginSuccess is
                    // still sent.
                    UserDALEx user = UserDALEx.get().getUserByUsernumber(eAccount);
                    if (user == null) user = UserDALEx.get().getUserByAccount(eAccount);
                    UserDALEx.get().updateLoginSuccess(user.getAccountno());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (onLoginListener != null)
                    onLoginListener.onLoginSuccess();
            }
        }

    };

    /** 判断登陆线程是否还在运行中 */
    public boolean isLoginRunning(){
        // True while this task or any of the seven data tasks is running and not cancelled; the
        // version check, push binding and validateSuccessTask are not counted.
        return (this.getStatus() == Status.RUNNING && !this.isCancelled())
                || (task_pkgBasicData.getStatus() == Status.RUNNING && !task_pkgBasicData.isCancelled())
                || (task_pkgListData.getStatus() == Status.RUNNING && !task_pkgListData.isCancelled())
                || (task_region.getStatus() == Status.RUNNING && !task_region.isCancelled())
                || (task_pluginData.getStatus() == Status.RUNNING && !task_pluginData.isCancelled())
                || (task_weeklyDivide.getStatus() == Status.RUNNING && !task_weeklyDivide.isCancelled())
                || (task_workflow.getStatus() == Status.RUNNING && !task_workflow.isCancelled())
                || (task_department.getStatus() == Status.RUNNING && !task_workflow.isCancelled());
    }

    /**
     * 取消登陆中
     */
    public void cancelLogin() {
        // Cancels this task, the waiting validateSuccessTask and the seven data tasks with
        // interruption; a data task's cancel hook counts the latch down and sets isCancel.
        cancel(true);
        validateSuccessTask.cancel(true);
        task_weeklyDivide.cancel(true);
        task_region.cancel(true);
        task_pkgBasicData.cancel(true);
        task_pkgListData.cancel(true);
        task_pluginData.cancel(true);
        task_workflow.cancel(true);
        task_department.cancel(true);
        // Clears auto-login and the stored session, so the next start needs a fresh login.
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.IsAutoLogin, false);
        CrmAppContext.getInstance().writePreferences(CrmAppContext.Preference.LastSession, "");
        // The constructor's context must be an Activity or this cast throws; runOnUiThread
        // delivers onLoginCancel on the UI thread whichever thread calls cancelLogin.
        Activity activity = (Activity)context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onLoginListener != null) onLoginListener.onLoginCancel();
            }
        });
    }
}
