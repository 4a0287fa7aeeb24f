package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.IncUpdateDALEx;
import net.quarora.crm.data.dalex.RefreshUpdateDALEx;
import net.quarora.crm.data.entity.contact.ContactsInfoEntity;
import net.quarora.crm.data.entity.contact.SubmitHeadingEntity;
import net.quarora.crm.util.CommonUtil;

/**
 * Requests of the colleagues' address book. Each request method creates a fresh entity and
 * returns its request result unchanged.
 */
public class ContactService {

	/**
	 * 增量同步通讯录
	 */
	public String getContact() {
		ContactsInfoEntity entity = new ContactsInfoEntity();
		return entity.request();
	}

	/**
	 * 提交头像（已上传文件的地址）
	 */
	public String submitHeading(String url) {
		SubmitHeadingEntity entity = new SubmitHeadingEntity();
		return entity.request(url);
	}

	/**
	 * Stores contacts that came with another reply (the login package) as ContactsInfoEntity
	 * does with its own: the contacts, then the increment and refresh times of the address book.
	 * A null array changes nothing.
	 */
	public void dealResponse(ContactDALEx[] contacts) {
		// A null array returns before any save, so neither time is stamped.
		if (contacts == null) {
			return;
		}
		ContactDALEx.get().save(contacts);

		// An empty array is not caught, so both times are stamped all the same. The increment
		// record uses the literal "update_contact", the refresh record the Refresh_Contact
		// constant. Each reads CommonUtil.getTime() separately, so the two times may differ
		// slightly.
		IncUpdateDALEx increm_contact = IncUpdateDALEx.get();
		increm_contact.setIncrementname("update_contact");
		increm_contact.setUpdatetime(CommonUtil.getTime());
		IncUpdateDALEx.get().save(increm_contact);

		RefreshUpdateDALEx refreshDalEx = RefreshUpdateDALEx.get();
		refreshDalEx.setIncrementname(RefreshUpdateDALEx.Refresh_Contact);
		refreshDalEx.setRefreshtime(CommonUtil.getTime());
		RefreshUpdateDALEx.get().save(refreshDalEx);
	}
}
