/*
 * Date filter. onSelect stores the callback and opens FilterDateSelectActivity, preselecting the
 * current choice. The listener registered in the constructor passes the picked FilterOptionModel
 * to that callback. toSql reads the stored value as "start,end" and builds a date() comparison.
 * The callback field is the only link between onSelect and the result, so one selection can be
 * pending at a time.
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

public class BusinessFilterOnliveModel extends AbstractFilterModel {

    private final static long serialVersionUID = 1L;
    /**
     * Set by onSelect and cleared after every result on this request code.
     */
    private SelectCallback callback;
    private int requestCode = 20010;

    public BusinessFilterOnliveModel(Context context) {
        super(context, "xwonlive", IFilterModel.InputMode.Select, "最近活动时间");
        // Needs a BasicSherlockActivity context; each instance registers its own listener.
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
                // Cleared on cancel too, so a later result cannot reach an old callback.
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
                // A value of A,A gives date(filterid) = date('A'); a value of A,B gives an
                // inclusive range from A to B.
                if(valueArray[0].equals(valueArray[1])) {
                    //不选择时间段
                    s = " date(" + filterid + ") = date('" + valueArray[0] + "')";
                } else {
                    s = " date(" + filterid + ") >= date('" + valueArray[0] +"') and date(" + filterid + ") <= date('" + valueArray[1] + "')";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return s;
    }
}
