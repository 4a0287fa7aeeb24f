package net.quarora.crm.util;

import android.os.AsyncTask;

/**
 * 异步命令任务的基类：与AsyncTask相同的流程，但onPreExecute收到execute的参数。
 * execute must be called on the main thread: onPreExecute(params) runs there at once,
 * doInBackground on a worker thread, onPostExecute back on the main thread (not after a cancel).
 */
public abstract class CommandTask<Params, Progress, Result> {

	/**
	 * One worker per task. An AsyncTask runs once, so a second execute throws
	 * IllegalStateException.
	 */
	private final Worker worker = new Worker();

	public abstract Result doInBackground(Params... params);

	public void onPreExecute() {
	}

	public void onPreExecute(Params... params) {
		// By default this forwards to the no-argument form, so a subclass may override either one.
		onPreExecute();
	}

	public void onPostExecute(Result result) {
	}

	public final CommandTask<Params, Progress, Result> execute(Params... params) {
		// Runs on the calling thread before the worker starts, so it sees the params first.
		onPreExecute(params);
		worker.execute(params);
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return worker.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return worker.isCancelled();
	}

	private class Worker extends AsyncTask<Params, Progress, Result> {
		@Override
		protected Result doInBackground(Params... params) {
			return CommandTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			// AsyncTask skips this after a cancel. onCancelled is not forwarded.
			CommandTask.this.onPostExecute(result);
		}
	}
}
