/*
 * Turns a typed sender name into a substring match on the sender-name column, or no condition when
 * there is no value.
 */
package net.quarora.crm.widget.filter.office.model;

import android.content.Context;
import android.text.TextUtils;

import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;

/**
 * Free-text filter on the sender's name of a daily or weekly report.
 */
public class OfficeFilterNameModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    public OfficeFilterNameModel(Context context) {
        super(context, "xwsendername", IFilterModel.InputMode.Text, "提交人");
    }

    @Override
    public String toSql() {
        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(filterid)) {
            // Single quotes are doubled so a name such as O'Neil becomes '%O''Neil%' and stays one
            // SQL string literal.
            return filterid + " like '%" + value.replace("'", "''") + "%' ";
        }
        return "";
    }
}
