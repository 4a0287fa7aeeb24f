/*
 * Customer scale filter on the xwscaleid column. onSelect reads every scale row through ScaleDALEx
 * and lists the rows, after a leading empty-value option, in FilterSelectActivity. The listener
 * registered in the constructor forwards the picked option to the callback that onSelect stored.
 * toSql builds an equality condition from the stored scale id, or an empty string when nothing is
 * chosen.
 */
package net.quarora.crm.widget.filter.customer.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.basedata.ScaleDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterSelectActivity;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

public class CustomerFilterScaleModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Passed to both the listener and startActivityForResult in onSelect. It differs from the
     * codes of the other select models here.
     */
    private int requestCode = 19992;

    public CustomerFilterScaleModel(Context context) {
        super(context, "xwscaleid", IFilterModel.InputMode.Select, "客户规模");
        final BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.registerOnActivityResultListener(new OnActivityResultListener(activity, requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if (selected != null && callback != null) {
                        callback.onResult(selected);
                    }
                }
                // Cleared on every result, picked or cancelled, so each saved callback fires at
                // most once.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        List<FilterOptionModel> models = new ArrayList<FilterOptionModel>();
        // The leading option's value is empty. Once that empty value is stored, toSql returns ""
        // and the scale condition is dropped.
        models.add(new FilterOptionModel("不限", ""));
        List<ScaleDALEx> all = ScaleDALEx.get().queryAll();
        for (ScaleDALEx option : all) {
            models.add(new FilterOptionModel(option.getXwscalename(), option.getXwscaleid()));
        }
        SerializableParams paramMap = new SerializableParams(models);
        Intent i = new Intent(context, FilterSelectActivity.class);
        i.putExtra("Tag_title", this.label);
        i.putExtra("Tag_Options", paramMap);
        // Preselects the current scale in the picker. This is skipped while no value is set.
        if (!TextUtils.isEmpty(this.value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(this.textValue, this.value));
        }
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
            // For example, value "2" gives xwscaleid = '2'.
            return filterid + " = '" + value + "'";
        }
        return "";
    }
}
