package net.quarora.crm.task;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

/**
 * 周划分：loads the weeks of the year (their ids, numbers and first and last days), which the weeklies
 * refer to, at login and stores them.
 */
public class WeeklyDivideTask extends CrmBackgroundTask {

    private boolean isSuccess = false;
    /**
     * Empty until a failure sets a reason.
     */
    private String reason = "";

    public WeeklyDivideTask(Context context) {
        super(context);
    }

    /**
     * The outcome is decided here, not in onPostExecute, so that a subclass that overrides
     * onPostExecute without calling super still reads it.
     */
    @Override
    protected String doInBackground(Object... params) {
        String result = null;
        try {
            String account = CrmAppContext.getInstance().getLastAccount();
            String session = CrmAppContext.getInstance().getLastSession();
            String json = HttpUtil.interactPostWithServer(CrmAppContext.Api.API_WeeklyDivide, "{}",
                    UUID.fromString(session), account, "");
            result = new WeeklyDivideResponse().handleResponse(json, new ResponseEntity.OnResponseListener() {
                @Override
                public void onSuccess(String json, ResponseEntity entity) {
                    WeeklyDivideResponse response = (WeeklyDivideResponse) entity;
                    if (response.response_params != null) {
                        WeekOfYearDALEx.get().save(response.response_params);
                    }
                }

                @Override
                public void onError(String error_code, String error_msg) {
                }

                @Override
                public void onTimeout() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact reply "200" counts as success; with no reply the reason is generic.
        if ("200".equals(result)) {
            setSuccess(true);
        } else {
            setSuccess(false);
            setReason(result == null ? "加载周划分数据失败" : result);
        }
        return result;
    }

    @Override
    public void startTask(Context context, Object... params) {
        if (params == null) {
            params = new Object[]{};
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

    static class WeeklyDivideResponse extends ResponseEntity {
        WeekOfYearDALEx[] response_params;
    }
}
