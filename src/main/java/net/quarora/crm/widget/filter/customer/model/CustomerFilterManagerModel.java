/*
 * Free-text filter on the xwprincipalname column. The entered value becomes a substring LIKE
 * condition, with single quotes doubled so they stay inside the SQL literal.
 */
package net.quarora.crm.widget.filter.customer.model;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class CustomerFilterManagerModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    public CustomerFilterManagerModel(Context context) {
        super(context, "xwprincipalname", IFilterModel.InputMode.Text, "客户负责人");
    }

    @Override
    public void onSelect(IFilterModel.SelectCallback callback) {
        // Text input needs no picker, so only the base handling runs.
        super.onSelect(callback);
    }

    @Override
    public String toSql() {
        String condition = "";
        if (!TextUtils.isEmpty(this.value) && !TextUtils.isEmpty(this.filterid)) {
            // For example, a'b gives xwprincipalname like '%a''b%'. An empty value or filter id
            // gives "".
            condition = filterid + " like '%" + value.replace("'", "''") + "%' ";
        }
        return condition;
    }
}
