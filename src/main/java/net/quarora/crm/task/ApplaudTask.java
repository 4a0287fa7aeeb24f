/*
 * Sends either an applaud or a cancel-applaud request for one message in the background, depending
 * on the task type given to the constructor. Afterwards it notifies MessageObserver with the
 * message key.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.os.AsyncTask;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.service.ApplaudService;
import net.quarora.crm.receiver.MessageObserver;

public class ApplaudTask extends AsyncTask<Object, Integer, String> {

	public static final int Task_Applaud = 100;
	public static final int Task_CancelApplaud = 101;
	ApplaudDALEx dalex;
	Context context;
	private int taskType;

	public ApplaudTask(Context context, int taskType) {
		this.context = context;
		this.taskType = taskType;
	}

	@Override
	protected String doInBackground(Object... params) {
		String result = null;
		ApplaudService entity = new ApplaudService();
		try {
			switch (taskType) {
			case Task_Applaud:
				// params[0] must be an ApplaudDALEx; a wrong type throws inside the try, which
				// leaves both dalex and result null.
				dalex = (ApplaudDALEx) params[0];
				result = entity.applaud(dalex);
				break;
			case Task_CancelApplaud:
				dalex = (ApplaudDALEx) params[0];
				result = entity.cancleApplaud(dalex);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// dalex is null after an unknown task type or a failed cast, and then no notification is
		// sent; a failure inside the service call after the cast still leads to a notification.
		if(dalex!=null){
			MessageObserver.notifyMessageInfo(context,
					dalex.getMsg_key());
		}
		super.onPostExecute(result);
	}
}
