/*
 * Customer level filter on the xwcustlevelid column. onSelect reads every level row through
 * CustlevelinfoDALEx and lists the rows, after a leading empty-value option, in
 * FilterSelectActivity. The listener registered in the constructor forwards the picked option to
 * the callback that onSelect stored. toSql builds an equality condition from the stored level id,
 * or an empty string when nothing is chosen.
 */
package net.quarora.crm.widget.filter.customer.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.basedata.CustlevelinfoDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterSelectActivity;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

public class CustomerFilterLevelModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Passed to both the listener and startActivityForResult in onSelect. It differs from the
     * codes of the other select models here.
     */
    private int requestCode = 19994;

    public CustomerFilterLevelModel(Context context) {
        super(context, "xwcustlevelid", IFilterModel.InputMode.Select, "客户级别");
        final BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.registerOnActivityResultListener(new OnActivityResultListener(activity, requestCode) {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    FilterOptionModel selected = (FilterOptionModel) data.getSerializableExtra("Tag_Selected");
                    if (selected != null) {
                        if (callback != null) {
                            callback.onResult(selected);
                        }
                    }
                }
                // Cleared on every result, including a cancel or a null selection, so a later
                // result cannot reach an old callback.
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
        // and the level condition is dropped.
        models.add(new FilterOptionModel("不限", ""));
        List<CustlevelinfoDALEx> all = CustlevelinfoDALEx.get().queryAll();
        for (CustlevelinfoDALEx option : all) {
            models.add(new FilterOptionModel(option.getXwlevelname(), option.getXwlevelid()));
        }
        SerializableParams paramMap = new SerializableParams(models);
        Intent i = new Intent(context, FilterSelectActivity.class);
        i.putExtra("Tag_title", this.label);
        i.putExtra("Tag_Options", paramMap);
        // Preselects the current level in the picker. This is skipped while no value is set.
        if (!TextUtils.isEmpty(this.value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(this.textValue, this.value));
        }
        BasicSherlockActivity activity = (BasicSherlockActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public String toSql() {
        if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
            // For example, value "3" gives xwcustlevelid = '3'.
            return filterid + " = '" + value + "'";
        }
        return "";
    }
}
