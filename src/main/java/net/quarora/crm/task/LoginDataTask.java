package net.quarora.crm.task;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

/**
 * A data task of the login pool, shaped like PackageTask: it posts to its API, keeps what the reply
 * carries and records whether it succeeded, or why not.
 */
public abstract class LoginDataTask<T extends ResponseEntity> extends CrmBackgroundTask {

    private final String api;
    private final String failure;

    private boolean isSuccess = false;
    /**
     * Empty until a failure sets a reason.
     */
    private String reason = "";

    public LoginDataTask(Context context, String api, String failure) {
        super(context);
        this.api = api;
        this.failure = failure;
    }

    /** A new reply of the API's own shape, for Gson to fill. */
    protected abstract T newResponse();

    /** Keeps what a reply that succeeded carries. */
    protected abstract void save(T response);

    /**
     * The outcome is decided here, not in onPostExecute, so that a subclass that overrides
     * onPostExecute without calling super still reads it.
     */
    @Override
    protected String doInBackground(Object... params) {
        // Stays null when any step below throws, so the reason falls back to the generic failure
        // text.
        String result = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String session = CrmAppContext.getInstance().getLastSession();
            // Posts an empty JSON object. A missing or malformed last session makes
            // UUID.fromString throw; the catch below then leaves result null.
            String json = HttpUtil.interactPostWithServer(api, "{}",
                    UUID.fromString(session), account, "");
            result = newResponse().handleResponse(json, new ResponseEntity.OnResponseListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccess(String json, ResponseEntity entity) {
                    // Only a reply that succeeded reaches save.
                    save((T) entity);
                }

                // The outcome rests on handleResponse's return value alone, so nothing is recorded
                // here or on timeout.
                @Override
                public void onError(String error_code, String error_msg) {
                }

                @Override
                public void onTimeout() {
                }
            });
        } catch (Exception e) {
            // Any exception ends as "no reply": result null, success false, the generic reason.
            e.printStackTrace();
        }
        // Only the exact reply "200" counts as success; with no reply the reason is generic.
        if ("200".equals(result)) {
            setSuccess(true);
        } else {
            setSuccess(false);
            setReason(result == null ? failure : result);
        }
        return result;
    }

    @Override
    public void startTask(Context context, Object... params) {
        // Null arguments become an empty array, so doInBackground never gets a null params.
        if (params == null) {
            params = new Object[]{};
        }
        // The parallel pool is used from API 11 on; earlier systems run the job through execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(TaskManager.getInstance().getParallelTaskPool(), params);
        } else {
            execute(params);
        }
    }

    /**
     * Ignored: data jobs of the login pool always stay atomic.
     */
    @Override
    public void setAtomicity(boolean isAtomicity) {

    }

    /**
     * Does nothing: a failed data job is not run again from here.
     */
    @Override
    public void reStart(Context context, Object[] params) {

    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
