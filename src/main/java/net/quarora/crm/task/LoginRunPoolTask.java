package net.quarora.crm.task;

import java.util.concurrent.CountDownLatch;

/**
 * Counts the latch down exactly once when the task ends or is cancelled, so a waiting login flow
 * can proceed.
 */
public abstract class LoginRunPoolTask extends SimpleTask {
	CountDownLatch latch;
	int progress;
	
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
	
	/** AsyncTask's onCancelled(result) calls this too, so a cancel counts the latch down once. */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		latch.countDown();
	}
	
	public abstract void run();
	
}
