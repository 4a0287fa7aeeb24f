/*
 * Defines what a customer list uses to load all customers, search by partial name or by filters,
 * and obtain a type code and hint text.
 */
package net.quarora.crm.widget.listview;

import java.util.List;

import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.widget.filter.flb.IFilterModel;

/**
 * 加载customerlist的接口
 */

public interface CustomerLoader {
    public List<CustomerDALEx> loadCustomer();
    public int loadCustomerType();
    public String getHint();
    public List<CustomerDALEx> searchByFilter(List<IFilterModel> filters, IFilterModel selectModel);
    public List<CustomerDALEx> searchCustomer(String partName);
}
