/*
 * Amount filter. onSelect saves the callback and opens FilterMoneyActivity with any current
 * choice. The listener registered in the constructor passes the returned FilterOptionModel to that
 * callback and then clears it. toSql reads the stored value as one number or as "low,high" and
 * writes an unquoted numeric condition. The shared callback field means only one selection is
 * pending at a time.
 */
package net.quarora.crm.widget.filter.business.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterMoneyActivity;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

public class BusinessFilterPlanmoneyModel extends AbstractFilterModel {

    private final static long serialVersionUID = 1L;
    private SelectCallback callback;
    private int requestCode = 20008;

    public BusinessFilterPlanmoneyModel(Context context) {
        // The context must be a BasicSherlockActivity, since it is cast and a listener is
        // registered on it for every instance.
        super(context, "xwplanmoney", IFilterModel.InputMode.Select, "预销售额");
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
                // Cleared whatever the result code, so a stale callback is never reused.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        Intent i = new Intent(context, FilterMoneyActivity.class);
        i.putExtra("Tag_title", label);
        if(!TextUtils.isEmpty(value))
            i.putExtra("Tag_Selected", new FilterOptionModel(textValue, value));
        ((BasicSherlockActivity)context).startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        String s = "";
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {
            String[] valueArray = value.split(",");
            // With no comma the whole value is used: 500 gives filterid = 500.
            if(valueArray.length == 1) {
                //只有一个值
                s = filterid + " = " + value;
            } else {
                // With 500,500 the clause is filterid = 500. With 100,500 the column is cast to
                // int and tested with between 100 and 500, which includes both ends.
                if(valueArray[0].equals(valueArray[1])) {
                    //选择某个数
                    s = filterid + " = " + valueArray[0];
                } else {
                    //选择在某个区间
                    s = " cast( " + filterid + " as int )  between " + valueArray[0] + " and " + valueArray[1];
                }
            }
        }

        return s;
    }
}
