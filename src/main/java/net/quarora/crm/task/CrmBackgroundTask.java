package net.quarora.crm.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the app's background jobs. A job answers from doInBackground what its service answers:
 * "200" on success, the error text, or null when the server did not answer. Each job starts
 * itself on the pool it belongs to (startTask) and reads its arguments from params.
 */
public abstract class CrmBackgroundTask extends AsyncTask<Object, Integer, String> {

    /**
     * The context given at construction; startTask and reStart take their own context as well.
     */
    protected Context context;

    /**
     * Whether the job is atomic (the default); the chat jobs, started many at a time and
     * answering through broadcasts, set it off.
     */
    private boolean atomicity = true;

    public CrmBackgroundTask(Context context) {
        this.context = context;
    }

    /**
     * The job's work; a job that defines none (LoginOtherTask) has no answer: null.
     */
    @Override
    protected String doInBackground(Object... params) {
        // A job that defines no work answers null, which reads as "the server did not answer".
        return null;
    }

    /**
     * Runs the job with the given arguments.
     */
    public abstract void startTask(Context context, Object... params);

    /**
     * Runs the job again after a failure, with the arguments of the first run.
     */
    public abstract void reStart(Context context, Object[] params);

    /**
     * LoginDataTask overrides this to do nothing, so its jobs stay atomic whatever is asked.
     */
    public void setAtomicity(boolean isAtomicity) {
        this.atomicity = isAtomicity;
    }

    public boolean isAtomicity() {
        return atomicity;
    }
}
