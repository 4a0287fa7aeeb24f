/*
 * Search contract returning phone-book contacts matched by name, mobile and filter values.
 */
package net.quarora.crm.ui.interfaces;

import java.util.List;

import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;

public interface IContactSelectFromPhoneSearch {
	public List<ContactFromPhoneDALEx> contactSearch(String name, String mobile, List<String> filterData);
}
