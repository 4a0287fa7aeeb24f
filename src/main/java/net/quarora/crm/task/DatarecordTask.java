/*
 * Fetches business data or offline messages in the background, chosen by the task type, and
 * broadcasts "broadcast_datarecord" with the type, a success flag and the raw response.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;

import net.quarora.crm.data.service.DatarecordService;

public class DatarecordTask extends CrmBackgroundTask{
	/**
	 * These codes share the values 100 and 101 with CustomerTask, but receivers can tell them
	 * apart by the broadcast action.
	 */
	public static final int Task_businessData = 100;
	public static final int Task_offlinemsg = 101;

	Context context;
	
	private int taskType;
	public int getTaskType() {
		return taskType;
	}


	public DatarecordTask(Context context,int taskType) {
		super(context);
		this.context = context;
		this.taskType = taskType;
	}
	

	@Override
	public void setAtomicity(boolean isAtomicity) {
		
	}
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		DatarecordService entity = null;
		try {
			entity = new DatarecordService();
			switch (taskType) {
			case Task_businessData:
				// Task_businessData expects a time string in params[0]; a missing or non-string
				// argument throws and is reported as a null result.
				String time = (String) params[0];
				result =  entity.businessData(time);
				break;
			case Task_offlinemsg:
				result = entity.offlinemsg();
				break;
			default:
				break;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent i = new Intent();
		i.setAction("broadcast_datarecord");
		i.putExtra("taskType", taskType);
		// The flag is true exactly when the response is non-null, so a receiver can test it before
		// reading "response".
		i.putExtra("result", result != null);
		i.putExtra("response", result);
		context.sendBroadcast(i);
	}
	
	@Override
	public void startTask(Context context, Object[] params) {
		if (null == params)
			params = new Object[] {};
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
		else
			execute(params);
	}

	@Override
	public void reStart(Context context, Object[] params) {
		
	}

}
