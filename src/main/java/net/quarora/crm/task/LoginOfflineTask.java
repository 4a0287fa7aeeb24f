/*
 * Checks credentials offline through LoginService on the single-task pool and routes the outcome
 * to the subclass: "200" calls onSuccess, and any other value calls onFailed with the raw result.
 */
package net.quarora.crm.task;

import android.content.Context;

import net.quarora.crm.data.service.LoginService;

public abstract class LoginOfflineTask extends CrmBackgroundTask {

	Context context;
	String eAccount;
	String password;
	boolean rememberPsw;
	
	public LoginOfflineTask(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected String doInBackground(Object... params) {
		// Expects exactly the account, the password, then a Boolean remember flag; a null third
		// argument fails when it is unboxed.
		eAccount = (String) params[0];
		password = (String) params[1];
		rememberPsw = (Boolean) params[2];
		LoginService loginService = new LoginService();
		return loginService.offlineLogin(eAccount, password, rememberPsw);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if ("200".equals(result)) {
			onSuccess();
		}else {
			// onFailed also receives null when the service returns null.
			onFailed(result);
		}
	}
	
	@Override
	public void startTask(Context context, Object[] params) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			executeOnExecutor(TaskManager.getInstance().getSingleTaskPool(), params);
		else
			execute(params);
	}
	@Override
	public void reStart(Context context, Object[] params) {
	}

	public abstract void onSuccess();

	public abstract void onFailed(String message);
}
