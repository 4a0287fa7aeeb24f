/*
 * Text filter on the xwcustname key whose toSql emits a contains-style LIKE clause, or "" when the
 * value or filterid is unset.
 */
package net.quarora.crm.widget.filter.business.model;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class BusinessFilterCustnameModel extends AbstractFilterModel {

    private final static long serialVersionUID = 1L;

    public BusinessFilterCustnameModel(Context context) {
        super(context, "xwcustname", IFilterModel.InputMode.Text, "客户名称");
    }

    @Override
    public void onSelect(SelectCallback callback) {
        super.onSelect(callback);

    }

    @Override
    public String toSql() {
        if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)){
            // Each single quote is doubled, so input a'b yields xwcustname-style clause like
            // '%a''b%' with a trailing space.
            return filterid + " like '%" + value.replace("'", "''") + "%' ";
        }
        return "";
    }
}
