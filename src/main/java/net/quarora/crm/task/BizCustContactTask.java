/*
 * Fetches a contact list in the background, chosen by the task type. The list can be for a
 * customer, an opportunity, all opportunities, or a customer and opportunity pair. When the
 * request finishes, the task sends broadcast_refresh_bizcustcontact; the broadcast carries no data
 * and the returned string is not passed on.
 */
package net.quarora.crm.task;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.quarora.crm.data.service.BizCustContactService;

public class BizCustContactTask extends CrmBackgroundTask {
	public static final int Task_CustContactList = 101;
	public static final int Task_BizContactList = 102;
	public static final int Task_BizAllContactList = 103;
	public static final int Task_BizContactDetail = 104;
	public static final int Task_UpdateContact = 105;
    public static final int Task_DeleteBizContact = 106;
    public static final int Task_ExsitContactList = 107;

	Context context;
	private int taskType;

	public BizCustContactTask(Context context, int taskType) {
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
		String result = null;
		BizCustContactService entity = new BizCustContactService();
		try {
			switch (taskType) {
			case Task_CustContactList:
				// Each case reads positional parameters; a missing parameter or a wrong type
				// throws inside the try and the task finishes with null.
				String custid = (String) params[0];
				result = entity.custContactList(custid);
				break;
			case Task_BizAllContactList:
				result = entity.bizAllContactList();
				break;
			case Task_BizContactList:
				String opporid = (String) params[0];
				result = entity.bizContactList(opporid);
				break;
			case Task_ExsitContactList:
				// This case needs two parameters: the customer id first and the opportunity id
				// second.
				String cusid = (String) params[0];
				String oppid = (String) params[1];
				result = entity.exsitContactList(cusid,oppid);
				break;
			// Types with no case here fall through to default and return null without making a
			// request.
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
		super.onPostExecute(result);
		// Sent for every task type, whether the request succeeded or not.
		Intent i = new Intent("broadcast_refresh_bizcustcontact");
		context.sendBroadcast(i);
	}

	@Override
	public void startTask(Context context, Object[] params) {
		// A null params becomes an empty array; from Honeycomb on, the task runs on TaskManager's
		// parallel pool.
		if (params == null) {
			params = new Object[0];
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(),
					params);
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
