/*
 * Offers the customer list a filter on city, built from the local region table. onSelect stores
 * the callback and builds the options: "不限" with an empty value first, then for each top-level
 * region either its child cities or, when it has none, the region itself. It then opens
 * FilterSelectActivity for a result, with the current choice preselected. The listener registered
 * in the constructor hands the chosen FilterOptionModel to the stored callback and then drops the
 * callback. toSql turns the chosen id into a condition that matches the id itself or any region
 * whose parent it is.
 */
package net.quarora.crm.widget.filter.customer.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.RegionInfoDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.FilterSelectActivity;
import net.quarora.crm.util.SerializableParams;
import net.quarora.crm.widget.OnActivityResultListener;
import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;
import net.quarora.crm.widget.filter.workflow.FilterOptionModel;

/**
 * Select filter on the customer's city, with options read from the local region table: the
 * cities under each province (a province without cities stands for itself).
 */
public class CustomerFilterCityModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    private IFilterModel.SelectCallback callback;
    /**
     * Own request code, so that only this listener handles the city screen's result.
     */
    private int requestCode = 19997;

    public CustomerFilterCityModel(Context context) {
        super(context, "xwregionid", IFilterModel.InputMode.Select, "所在城市");
        // The context must be a BasicSherlockActivity, or this cast throws a ClassCastException.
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
                // The callback is cleared even when the screen is cancelled, so a later result
                // reaches nobody until onSelect runs again.
                callback = null;
            }
        });
    }

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        super.onSelect(callback);
        this.callback = callback;

        List<FilterOptionModel> models = new ArrayList<FilterOptionModel>();
        // The empty value stands for no restriction.
        models.add(new FilterOptionModel("不限", ""));
        // Top-level regions are those stored with an empty parent id.
        for (RegionInfoDALEx province : RegionInfoDALEx.get().queryByParentid("")) {
            List<RegionInfoDALEx> cities = RegionInfoDALEx.get().queryByParentid(province.getRegionid());
            // A region without child rows becomes an option itself, so it can still be picked.
            if (cities.isEmpty()) {
                models.add(new FilterOptionModel(province.getRegionname(), province.getRegionid()));
            }
            for (RegionInfoDALEx city : cities) {
                models.add(new FilterOptionModel(city.getRegionname(), city.getRegionid()));
            }
        }
        Intent i = new Intent(context, FilterSelectActivity.class);
        i.putExtra("Tag_title", this.label);
        i.putExtra("Tag_Options", new SerializableParams(models));
        if (!TextUtils.isEmpty(this.value)) {
            i.putExtra("Tag_Selected", new FilterOptionModel(this.textValue, this.value));
        }
        ((BasicSherlockActivity) context).startActivityForResult(i, requestCode);
    }

    /**
     * Customers of the city itself or of one of its districts.
     */
    @Override
    public String toSql() {
        if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
            // Single quotes are doubled, as SQLite escapes them, so an id a'b is written as
            // 'a''b'.
            String id = value.replace("'", "''");
            // For value 12 this gives (xwregionid = '12' or xwregionid in (select the REGIONID
            // column from the region table where the PARENTID column = '12')), so customers in the
            // city's districts match as well.
            return "(" + filterid + " = '" + id + "' or " + filterid + " in (select " + RegionInfoDALEx.REGIONID
                    + " from " + RegionInfoDALEx.get().getTableName() + " where " + RegionInfoDALEx.PARENTID + " = '" + id + "'))";
        }
        // An empty value or filter id adds no condition and gives an empty string.
        return "";
    }
}
