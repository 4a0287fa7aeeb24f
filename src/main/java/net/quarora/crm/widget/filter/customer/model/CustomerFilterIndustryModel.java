/*
 * Industry filter on the xwindustryid column. onSelect loads every industry row through
 * CustindustryinfoDALEx and offers the rows, after a leading empty-value option, in
 * FilterSelectActivity. The listener registered in the constructor hands the chosen option to the
 * callback saved by onSelect. toSql then yields an equality condition on the stored id, or nothing
 * when no id is set.
 */
package net.quarora.crm.widget.filter.customer.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.basedata.CustindustryinfoDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterSelectActivity;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

public class CustomerFilterIndustryModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Passed to both the listener and startActivityForResult in onSelect. It differs from the
     * codes of the other select models here.
     */
    private int requestCode = 19995;

    public CustomerFilterIndustryModel(Context context) {
        super(context, "xwindustryid", IFilterModel.InputMode.Select, "客户行业");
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
                // Dropped after every result, picked or cancelled, so each saved callback fires at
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
        // and the filter adds no condition.
        models.add(new FilterOptionModel("不限", ""));
        List<CustindustryinfoDALEx> all = CustindustryinfoDALEx.get().queryAll();
        for (CustindustryinfoDALEx option : all) {
            models.add(new FilterOptionModel(option.getXwindustryname(), option.getXwindustryid()));
        }
        SerializableParams paramMap = new SerializableParams(models);
        Intent i = new Intent(context, FilterSelectActivity.class);
        i.putExtra("Tag_title", this.label);
        i.putExtra("Tag_Options", paramMap);
        // Preselects the current choice in the picker. This is skipped while no value is set.
        if (!TextUtils.isEmpty(this.value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(this.textValue, this.value));
        }
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
            // For example, value "5" gives xwindustryid = '5'. An empty value or filter id falls
            // through to "".
            return filterid + " = '" + value + "'";
        }
        return "";
    }
}
