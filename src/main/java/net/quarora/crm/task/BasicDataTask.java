/*
 * Runs one background data request chosen by task type; the only handled type is the count-data
 * call. The outcome is broadcast on broadcast_basedata with the task type and the raw response,
 * and two title-refresh broadcasts follow a count.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.BasicDataService;

public class BasicDataTask extends CrmBackgroundTask{
	public static final int Task_countdata = 106;
	
	Context context;
	private int taskType;

	public BasicDataTask(Context context, int taskType) {
		super(context);
		this.context = context;
		this.taskType = taskType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		// Any task type other than Task_countdata leaves result null, which listeners see as
		// result false.
		String result = null;
		BasicDataService entity = new BasicDataService();

		switch (taskType) {
			case Task_countdata:
				result = entity.countdata();
				break;
			default:
				break;
		}


		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent i = new Intent("broadcast_basedata");
		i.putExtra("taskType", taskType);
		// The "result" extra is true when a response came back, as in BusinessTask.
		i.putExtra("result", result != null);
		i.putExtra("response", result);
		context.sendBroadcast(i);

		if (taskType == Task_countdata){
            context.sendBroadcast(new Intent("broadcast_refresh_title_business"));
            context.sendBroadcast(new Intent("broadcast_refresh_title_customer"));
        }
	}

	@Override
	public void startTask(Context context,Object[] params) {
		// A null params is replaced by an empty array so that execute always receives a non-null
		// array.
		if(params==null){
			params = new Object[0];
		}
		// From Honeycomb on, the task runs on TaskManager's shared parallel pool instead of the
		// default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
		} else {
			execute(params);
		}
	}

	@Override
	public void reStart(Context context, Object[] params) {

	}

	@Override
	public void setAtomicity(boolean isAtomicity) {

	}
}
