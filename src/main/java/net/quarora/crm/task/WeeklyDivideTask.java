package net.quarora.crm.task;

import android.content.Context;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.entity.ResponseEntity;

/**
 * 周划分：loads the weeks of the year (their ids, numbers and first and last days), which the weeklies
 * refer to, at login and stores them.
 */
public class WeeklyDivideTask extends LoginDataTask<WeeklyDivideTask.WeeklyDivideResponse> {

    public WeeklyDivideTask(Context context) {
        // The given text is the reason when the server gives no reply at all.
        super(context, CrmAppContext.Api.API_WeeklyDivide, "加载周划分数据失败");
    }

    @Override
    protected WeeklyDivideResponse newResponse() {
        return new WeeklyDivideResponse();
    }

    @Override
    protected void save(WeeklyDivideResponse response) {
        // A reply without response_params leaves the stored weeks as they are.
        if (response.response_params != null) {
            WeekOfYearDALEx.get().save(response.response_params);
        }
    }

    /**
     * Gson fills response_params by field name, so it must stay the reply's key or the array stays
     * null.
     */
    static class WeeklyDivideResponse extends ResponseEntity {
        WeekOfYearDALEx[] response_params;
    }
}
