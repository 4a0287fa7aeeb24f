/*
 * Runs one of three contract or repayment lookups off the UI thread, chosen by the type code given
 * at construction, and reports the outcome with a single "broadcast_businesstask" intent.
 * startTask launches the work, doInBackground passes the one String id in params[0] to the
 * matching BizTaskService call, and onPostExecute tells listeners which type ran, whether a
 * response came back, and what the raw response was.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.BizTaskService;

public class BusinesstaskTask extends CrmBackgroundTask {
	public static final int Task_CustomerContractList = 101;//客户合同列表
	public static final int Task_BusinessContractList = 102;//商机合同列表
	public static final int Task_RepayRecordInfo = 103;//还款记录信息

	Context context;
	private int taskType;

	public int getTaskType() {
		return taskType;
	}

	public BusinesstaskTask(Context context, int taskType) {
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
		// Stays null for an unknown type code or when the call throws, including when params[0] is
		// missing; startTask turns null params into an empty array, so that case ends up here too.
		String result = null;
		try {
			BizTaskService entity = new BizTaskService();
			switch (taskType) {
				case Task_CustomerContractList: {
					String custid = (String) params[0];
					result = entity.customerContractids(custid);
				}
					break;
				case Task_BusinessContractList: {
					String xwopporid = (String) params[0];
					result = entity.businessContractids(xwopporid);
				}
					break;
				case Task_RepayRecordInfo: {
					String repayid = (String) params[0];
					result = entity.repayRecordInfo(repayid);
				}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Intent i = new Intent();
		i.setAction("broadcast_businesstask");
		i.putExtra("taskType", taskType);
		// True for any non-null response, even one whose content reports an error, so listeners
		// must read "response" to tell the two apart.
		i.putExtra("result", result != null);
		i.putExtra("response", result);
		context.sendBroadcast(i);

	}

	@Override
	public void reStart(Context context, Object[] params) {

	}


	@Override
	public void startTask(Context context, Object[] params) {
		if (params == null) {
			params = new Object[0];
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
		} else {
			execute(params);
		}
	}


	@Override
	public void setAtomicity(boolean isAtomicity) {

	}

}
