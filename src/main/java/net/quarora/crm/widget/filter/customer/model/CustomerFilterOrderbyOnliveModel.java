package net.quarora.crm.widget.filter.customer.model;

import android.content.Context;

import net.quarora.crm.widget.filter.flb.AbstractFilterModel;
import net.quarora.crm.widget.filter.flb.IFilterModel;

/**
 * Default sort of the customer lists: latest activity first.
 */
public class CustomerFilterOrderbyOnliveModel extends AbstractFilterModel {
    private static final long serialVersionUID = 1L;

    public CustomerFilterOrderbyOnliveModel(Context context) {
        super(context, "xwonlive", IFilterModel.InputMode.Select, "最近活动");
    }

    /**
     * xwonlive is stored as text, so it is compared through datetime().
     */
    @Override
    public String toSql() {
        // Example: "datetime(xwonlive) desc"; text that datetime() cannot read becomes NULL and
        // sorts after all dated rows.
        return "datetime(" + filterid + ") desc";
    }
}
