/*
 * Sends the contact requests for customers and opportunities. Each method builds a new request
 * entity of its own type, passes its arguments on, and returns the entity's request result as is.
 * No state is kept between calls, so the methods can be called in any order. The meaning of the
 * returned string is set by the entities.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.bizcustcontact.BizAllContactListEntity;
import net.quarora.crm.data.entity.bizcustcontact.BizContactDetailEntity;
import net.quarora.crm.data.entity.bizcustcontact.BizContactListEntity;
import net.quarora.crm.data.entity.bizcustcontact.ContactAddByVCardEntity;
import net.quarora.crm.data.entity.bizcustcontact.ContactAddEntity;
import net.quarora.crm.data.entity.bizcustcontact.ContactUpdateEntity;
import net.quarora.crm.data.entity.bizcustcontact.CustContactListEntity;
import net.quarora.crm.data.entity.bizcustcontact.ExsitContactListEntity;

/**
 * Requests of the customer and opportunity contacts. Each method creates a fresh entity and
 * returns its request result unchanged.
 */
public class BizCustContactService {

	public String bizContactDetail(String contactid) {
		BizContactDetailEntity entity = new BizContactDetailEntity();
		return entity.request(contactid);
	}

	public String addContact(BizCustContactDALEx dalex, CustomerDALEx customer) {
		ContactAddEntity entity = new ContactAddEntity();
		// The contact and the customer object are handed on together, unlike updateContact, which
		// sends the contact alone.
		return entity.request(dalex, customer);
	}

	/**
	 * 由名片新增联系人
	 */
	public String addContactByVCard(BizCustContactDALEx dalex, String custname) {
		ContactAddByVCardEntity entity = new ContactAddByVCardEntity();
		// Here the customer is given only by its name, not as a stored customer object.
		return entity.request(dalex, custname);
	}

	public String updateContact(BizCustContactDALEx dalex) {
		ContactUpdateEntity entity = new ContactUpdateEntity();
		return entity.request(dalex);
	}

	/**
	 * 某客户的联系人
	 */
	public String custContactList(String custid) {
		CustContactListEntity entity = new CustContactListEntity();
		return entity.request(custid);
	}

	/**
	 * 全部联系人
	 */
	public String bizAllContactList() {
		BizAllContactListEntity entity = new BizAllContactListEntity();
		return entity.request();
	}

	/**
	 * 某商机的联系人
	 */
	public String bizContactList(String opporid) {
		BizContactListEntity entity = new BizContactListEntity();
		return entity.request(opporid);
	}

	/**
	 * 客户下可关联到该商机的联系人
	 */
	public String exsitContactList(String custid, String opporid) {
		ExsitContactListEntity entity = new ExsitContactListEntity();
		// Needs both ids, the customer whose contacts are listed and the opportunity they would be
		// linked to; swapping them sends the wrong request.
		return entity.request(custid, opporid);
	}
}
