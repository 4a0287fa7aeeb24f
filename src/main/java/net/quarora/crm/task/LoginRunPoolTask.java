package net.quarora.crm.task;

import android.annotation.SuppressLint;

import java.util.concurrent.CountDownLatch;

/**
 * Counts the latch down exactly once when the task ends or is cancelled, so a waiting login flow
 * can proceed.
 */
public abstract class LoginRunPoolTask extends SimpleTask {
	CountDownLatch latch;
	int progress;
	private boolean cancelCounted;
	
	private void countDownOnCancel() {
		if (!cancelCounted) {
			cancelCounted = true;
			latch.countDown();
		}
	}
	
	/**
	 * The progress argument is not stored; the field stays 0.
	 */
	public LoginRunPoolTask(CountDownLatch latch, int progress){
		this.latch = latch;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		latch.countDown();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		countDownOnCancel();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCancelled(Object result) {
		super.onCancelled(result);
		countDownOnCancel();
	}
	
	public abstract void run();
	
}
