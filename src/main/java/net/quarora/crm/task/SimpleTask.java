package net.quarora.crm.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A short background job written in place (doInBackground, onPostExecute); it runs beside the
 * others rather than after them.
 */
public abstract class SimpleTask extends AsyncTask<String, Integer, Object> {

    public SimpleTask() {
    }

    /** The job itself; a subclass that writes its own may end with super.doInBackground. */
    @Override
    protected Object doInBackground(String... params) {
        return null;
    }

    public void startTask() {
        // THREAD_POOL_EXECUTOR, not execute's serial default, so this job does not wait behind
        // other tasks.
        startTask(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs the job on the given pool, e.g. a single-thread pool that keeps jobs in order.
     */
    public void startTask(Executor pool) {
        // No arguments: doInBackground gets an empty params array.
        executeOnExecutor(pool);
    }
}
