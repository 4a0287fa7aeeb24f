/*
 * Text filter on the xwmanagername key; an empty value or filterid gives "", anything else a LIKE
 * clause matching the value anywhere in the column.
 */
package net.quarora.crm.widget.filter.business.model;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class BusinessFilterManagerModel extends AbstractFilterModel {

    private final static long serialVersionUID = 1L;

    public BusinessFilterManagerModel(Context context) {
        super(context, "xwmanagername", IFilterModel.InputMode.Text, "商机负责人");
    }

    @Override
    public void onSelect(SelectCallback callback) {
        super.onSelect(callback);

    }

    @Override
    public String toSql() {
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)){
            // Quotes are doubled before the value is wrapped in %…%, so a'b ends up as '%a''b%'.
            return filterid + " like '%" + value.replace("'", "''") + "%' ";
        }
        return "";
    }
}
