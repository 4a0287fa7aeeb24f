/*
 * Search contract returning contacts matched by name, mobile and filter values.
 */
package net.quarora.crm.ui.interfaces;

import java.util.List;

import net.quarora.crm.data.dalex.ContactDALEx;

public interface IContactSearch {
	public List<ContactDALEx> contactSearch(String name, String mobile, List<String> filterData);
}
