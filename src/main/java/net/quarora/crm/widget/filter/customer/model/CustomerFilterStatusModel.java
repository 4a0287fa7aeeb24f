/*
 * Customer status filter on the xwcuststatus column. Unlike the table-backed filters, onSelect
 * builds its options from the CustomerDALEx.CustStatus enum constants, after a leading empty-value
 * option, and shows them in FilterSelectActivity. The listener registered in the constructor
 * passes the picked option to the callback stored by onSelect. toSql compares the column with the
 * stored code.
 */
package net.quarora.crm.widget.filter.customer.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterSelectActivity;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

public class CustomerFilterStatusModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Passed to both the listener and startActivityForResult in onSelect. It differs from the
     * codes of the other select models here.
     */
    private int requestCode = 19991;

    public CustomerFilterStatusModel(Context context) {
        super(context, "xwcuststatus", IFilterModel.InputMode.Select, "客户状态");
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
                // Cleared on every result, including a cancel, so a later result cannot reach an
                // old callback.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        List<FilterOptionModel> models = new ArrayList<FilterOptionModel>();
        models.add(new FilterOptionModel("不限", ""));
        // Options follow the enum's declaration order. Each value is the status code turned into a
        // string, so the code 2 becomes "2".
        for (CustomerDALEx.CustStatus option : CustomerDALEx.CustStatus.values()) {
            models.add(new FilterOptionModel(option.label, "" + option.code));
        }
        SerializableParams paramMap = new SerializableParams(models);
        Intent i = new Intent(context, FilterSelectActivity.class);
        i.putExtra("Tag_title", this.label);
        i.putExtra("Tag_Options", paramMap);
        // Preselects the current status in the picker. This is skipped while no value is set.
        if (!TextUtils.isEmpty(this.value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(this.textValue, this.value));
        }
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
            // The value is inserted without quotes, so "2" gives xwcuststatus = 2. An empty value
            // or filter id gives "".
            return filterid + " = " + value;
        }
        return "";
    }
}
