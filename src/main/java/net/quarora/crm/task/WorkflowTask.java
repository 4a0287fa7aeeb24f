/*
 * Runs a workflow request in the background as a CrmBackgroundTask. startTask launches it,
 * doInBackground picks the service call from the task type given to the constructor, and
 * onPostExecute records whether the returned string was "200", so subclasses can read the outcome
 * through isSuccess.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.Build;

import net.quarora.crm.data.service.WorkflowService;

public class WorkflowTask extends CrmBackgroundTask {
    private Context context;
    private int taskType;
    private boolean isSuccess;

    protected boolean isSuccess() {
        return this.isSuccess;
    }

    public static final int Task_WorkflowList = 500;
    public WorkflowTask(Context context, int taskType) {
        super(context);
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        WorkflowService entity = new WorkflowService();
        // Only Task_WorkflowList maps to a call; any other task type leaves result null.
        switch (taskType){
            case Task_WorkflowList:{
                result = entity.workflowList();
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Comparing as "200".equals means a null result, such as from an unmatched task type,
        // counts as failure rather than throwing.
        this.isSuccess = "200".equals(result);
    }

    @Override
    public void startTask(Context context, Object[] params) {
        if (params == null) {
            params = new Object[0];
        }
        // From API 11 the task runs on TaskManager's shared parallel pool; older platforms fall
        // back to execute.
        if (Build.VERSION.SDK_INT >= 11)
            this.executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        else
            this.execute(params);
    }

    @Override
    public void reStart(Context context, Object[] params) {

    }
}
