/*
 * Text filter on the xwopporname key; toSql turns the entered value into a substring LIKE match,
 * or returns "" when the value or filterid is empty.
 */
package net.quarora.crm.widget.filter.business.model;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class BusinessFilterBiznameModel extends AbstractFilterModel {

    private final static long serialVersionUID = 1L;

    public BusinessFilterBiznameModel(Context context) {
        super(context, "xwopporname", IFilterModel.InputMode.Text, "商机名称");
    }

    @Override
    public void onSelect(SelectCallback callback) {
        super.onSelect(callback);

    }

    @Override
    public String toSql() {
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)){
            // Doubling quotes keeps the value a single SQL literal: a'b becomes like '%a''b%'.
            return filterid + " like '%" + value.replace("'", "''") + "%' ";
        }
        return "";
    }
}
