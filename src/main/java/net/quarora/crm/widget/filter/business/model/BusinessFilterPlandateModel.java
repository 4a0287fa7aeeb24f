/*
 * Date filter on xwplandate that works like the other date filters. onSelect keeps the callback
 * and opens FilterDateSelectActivity with any current choice. The constructor's listener turns the
 * result into a callback call. toSql splits the stored "start,end" value into an exact-day or an
 * inclusive-range date() test. Only the callback field ties a selection to its result, so one
 * request can be pending at once.
 */
package net.quarora.crm.widget.filter.business.model;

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

public class BusinessFilterPlandateModel extends AbstractFilterModel {

    private final static long serialVersionUID = 1L;
    /**
     * Pending receiver for the picker result; null when nothing is waiting.
     */
    private SelectCallback callback;
    private int requestCode = 20009;

    public BusinessFilterPlandateModel(Context context) {
        super(context, "xwplandate", IFilterModel.InputMode.Select, "预成交日");
        // The cast requires a BasicSherlockActivity context; each instance registers its own
        // listener.
        BasicSherlockActivity activity = (BasicSherlockActivity) context;

        activity.registerOnActivityResultListener(new OnActivityResultListener(activity, requestCode) {
            @Override
            public void onActivityResult(final int requestCode, int resultCode, Intent data) {
                if(resultCode == Activity.RESULT_OK){
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if(selected != null) {
                        if(callback != null)
                            callback.onResult(selected);
                    }
                }
                // Reset after any result, OK or not, so the callback fires at most once per
                // onSelect.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        Intent i = new Intent(context, FilterDateSelectActivity.class);
        i.putExtra("Tag_title", label);
        // The picker gets the current choice only when a value is already set.
        if(!TextUtils.isEmpty(value))
            i.putExtra("Tag_Selected", new FilterOptionModel(textValue, value));
        ((BasicSherlockActivity)context).startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        String s = "";
        try{
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {
                String[] valueArray = value.split(",");
                // Equal halves mean a single day: A,A gives date(filterid) = date('A'); A,B gives
                // a range test bounded by A and B on both ends.
                if(valueArray[0].equals(valueArray[1])) {
                    //不选择时间段
                    s = " date(" + filterid + ") = date('" + valueArray[0] + "')";
                } else {
                    s = " date(" + filterid + ") >= date('" + valueArray[0] +"') and date(" + filterid + ") <= date('" + valueArray[1] + "')";
                }
            }
        }catch (Exception e){
            // A comma-free value fails at valueArray[1]; the exception is logged and "" is
            // returned, leaving this filter out.
            e.printStackTrace();
        }
        return s;
    }
}
