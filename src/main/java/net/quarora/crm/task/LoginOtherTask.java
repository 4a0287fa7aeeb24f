/*
 * A task with no work: startTask and reStart both do nothing, so starting it runs nothing.
 */
package net.quarora.crm.task;

import android.content.Context;

public class LoginOtherTask extends CrmBackgroundTask{

	public LoginOtherTask(Context context) {
		super(context);
	}

	@Override
	public void startTask(Context context, Object[] params) {
	}

	@Override
	public void reStart(Context context, Object[] params) {
		
	}

}
