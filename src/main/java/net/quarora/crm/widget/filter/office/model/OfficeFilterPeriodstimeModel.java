/*
 * Filters reports by sending date through a date screen started for a result. onSelect keeps the
 * caller's callback and starts the screen, then the result listener registered in the constructor
 * passes the picked option to that callback and drops it. toSql turns the stored "start,end" value
 * into a single-day or inclusive range condition on the date part of the column.
 */
package net.quarora.crm.widget.filter.office.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterDateSelectActivity;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Date-range filter on the sending time of a daily or weekly report; value is "start,end" as
 * picked in the date screen.
 */
public class OfficeFilterPeriodstimeModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Distinct from the customer and business filters' codes, since results are routed by code.
     */
    private int requestCode = 20011;

    public OfficeFilterPeriodstimeModel(Context context) {
        super(context, "xwsendtime", IFilterModel.InputMode.Select, "提交时间");
        // The context must be a BasicSherlockActivity; any other context fails this cast when the
        // model is built.
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.registerOnActivityResultListener(new OnActivityResultListener(activity, requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if (selected != null && callback != null) {
                        callback.onResult(selected);
                    }
                }
                // The callback is dropped after every result, including a cancelled one, so a
                // later result with no pending onSelect reaches no one.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;
        Intent i = new Intent(context, FilterDateSelectActivity.class);
        i.putExtra("Tag_title", label);
        // The current range is passed to the date screen only when one is set, so it opens preset
        // to the previous choice.
        if (!TextUtils.isEmpty(value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(textValue, value));
        }
        ((BasicSherlockActivity) context).startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        String s = "";
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {
            String[] valueArray = value.split(",");
            // A value without a comma, or whose two parts are equal, becomes one day: "a" or "a,a"
            // gives date(xwsendtime) = date('a'); "a,b" gives the inclusive range from a to b.
            if (valueArray.length == 1 || valueArray[0].equals(valueArray[1])) {
                s = " date(" + filterid + ") = date('" + valueArray[0] + "')";
            } else {
                s = " date(" + filterid + ") >= date('" + valueArray[0] + "') and date(" + filterid + ") <= date('" + valueArray[1] + "')";
            }
        }
        return s;
    }
}
