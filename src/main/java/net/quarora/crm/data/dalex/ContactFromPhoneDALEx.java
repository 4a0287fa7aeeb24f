/*
 * Lists the device's contacts from the Android contacts provider as ContactFromPhoneDALEx objects,
 * each holding a name, phone numbers, emails, postal addresses, organizations, a contact URI
 * string and a sort key. queryAllContactFromPhone runs three provider queries and joins them by
 * contact id. Data rows are grouped into one object per contact by tranferCursorToMap, and the
 * first photo-bearing phone row per contact supplies the URI through tranferIconCursorToMap. The
 * Contacts table then decides which contacts appear and in what order. Instances are plain
 * holders; only queryAllContactFromPhone reads from the provider, through CrmAppContext's content
 * resolver.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.PinYin4j;

public class ContactFromPhoneDALEx implements Serializable {
	private static final long serialVersionUID = 1L;
	private String displayName;
	private String phoneUri;
	/**
	 * Holds the raw SORT_KEY_PRIMARY of the contact as set by queryAllContactFromPhone, not a
	 * value computed here.
	 */
	private String pinyinName;
	/**
	 * Each list gets one DATA1 value per matching Data row, in cursor order, duplicates kept; the
	 * getters hand out these lists themselves, so a caller's changes show up in this object.
	 */
	private List<String> phoneNum = new ArrayList<String>();
	private List<String> email = new ArrayList<String>();
	private List<String> location = new ArrayList<String>();
	private List<String> organization = new ArrayList<String>();
	private static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;
	private static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * tranferCursorToMap reads exactly these three columns from every Data row: the owning contact
	 * id, the row's MIME type and its DATA1 value.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { ContactsContract.RawContacts.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 };

	public String getPhoneUri() {
		return phoneUri;
	}

	public String getPinyinName() {
		return pinyinName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setPhoneUri(String phoneUri) {
		this.phoneUri = phoneUri;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}

	public void addPhoneNum(String phoneNum){
		this.phoneNum.add(phoneNum);
	}

	public List<String> getEmail() {
		return email;
	}

	public void addEmail(String email) {
		this.email.add(email);
	}

	public List<String> getLocation() {
		return location;
	}

	public void addLocation(String location) {
		this.location.add(location);
	}
	
	public void addOrganization(String organization){
		this.organization.add(organization);
	}
	
	public List<String> getPhoneNum() {
		return phoneNum;
	}
	
	/**
	 * Returns the same list as getLocation, just as getContactEmail returns the same list as
	 * getEmail.
	 */
	public List<String> getContactsLocation() {
		return location;
	}
	
	public List<String> getContactEmail(){
		return email;
	} 
	
	public List<String> getOrganization(){
		return organization;
	} 

	public ContactFromPhoneDALEx() {
	}
	
	/**
	 * Builds the full Data and photo maps first, then walks Contacts sorted by sort key, keeping
	 * only contacts that have Data rows; a null or empty Name lists all contacts.
	 */
	public List<ContactFromPhoneDALEx> queryAllContactFromPhone(String Name) {
		List<ContactFromPhoneDALEx> list = new ArrayList<ContactFromPhoneDALEx>();
		List<ContactFromPhoneDALEx> otherAlphaList = new ArrayList<ContactFromPhoneDALEx>();
		List<ContactFromPhoneDALEx> result = new ArrayList<ContactFromPhoneDALEx>();
		ContentResolver resolver = CrmAppContext.getContext().getContentResolver();
		Cursor cursor = null;
		Cursor contactInfoCursor = null;
		Cursor iconCursor = null;
		try {
			iconCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ "contact_id","photo_id" }, null, null, null);
			// The whole Data table is read unfiltered, so the map covers every contact even when
			// Name narrows the Contacts query below.
			contactInfoCursor = resolver.query(DATA_URI, PHONES_PROJECTION, null, null, "contact_id");
			Map<String, ContactFromPhoneDALEx> contactMap = tranferCursorToMap(contactInfoCursor);
			Map<String, String> iconMap = tranferIconCursorToMap(iconCursor);
			if(TextUtils.isEmpty(Name))
				cursor = resolver.query(CONTENT_URI, new String[]{ ContactsContract.Contacts._ID, ContactsContract.Contacts.SORT_KEY_PRIMARY }, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY);
			else
				cursor = resolver.query(CONTENT_URI, new String[]{ ContactsContract.Contacts._ID, ContactsContract.Contacts.SORT_KEY_PRIMARY }, ContactsContract.Contacts.DISPLAY_NAME + " like ?", new String[]{ "%" + Name + "%" }, ContactsContract.Contacts.SORT_KEY_PRIMARY);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String sort_key = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY)); 
					String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)); 
					// A contact with no Data rows is absent from contactMap and is left out of the
					// result.
					ContactFromPhoneDALEx crp = contactMap.get(contactId);
					if(crp != null){
						crp.setPhoneUri(iconMap.get(contactId));
						// Sort keys whose first letter PinYin4j reports as "#" go to a separate
						// list, so those contacts end up after all lettered ones.
						if(PinYin4j.getPinyinFirstAlpha(sort_key).equals("#")){
							crp.setPinyinName(sort_key);
							otherAlphaList.add(crp);
						}else {
							crp.setPinyinName(sort_key);
							list.add(crp);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (contactInfoCursor != null && !contactInfoCursor.isClosed()) {
				contactInfoCursor.close();
			}
			if (iconCursor != null && !iconCursor.isClosed()) {
				iconCursor.close();
			}
		}
		// Lettered contacts come first, then the "#" group, each keeping the provider's sort-key
		// order.
		result.addAll(list);
		result.addAll(otherAlphaList);
		return result;
	}

	/**
	 * Groups Data rows into one object per contact id, creating the object on that contact's first
	 * row; rows of other MIME types still create an entry but add nothing.
	 */
	private Map<String, ContactFromPhoneDALEx> tranferCursorToMap(Cursor contactInfoCursor) {
		Map<String, ContactFromPhoneDALEx> result = new HashMap<String, ContactFromPhoneDALEx>();
		if (contactInfoCursor != null) {
			while (contactInfoCursor.moveToNext()) {
				String contactinfoId = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
				ContactFromPhoneDALEx dalex = null;
				if (result.containsKey(contactinfoId)) {
					dalex = result.get(contactinfoId);
				} else {
					dalex = new ContactFromPhoneDALEx();
					result.put(contactinfoId, dalex);
				}
				String mimetype = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
				// Matched by substring of the standard item MIME types such as ".../name",
				// ".../email_v2", ".../phone_v2", ".../postal-address_v2" and ".../organization";
				// for a name row DATA1 is the display name, and a later name row overwrites an
				// earlier one.
				if (mimetype.contains("/name")) {
					String value = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.Data.DATA1));
					dalex.setDisplayName(value);
				} else if (mimetype.contains("/email")) {
					String value = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.Data.DATA1));
					dalex.addEmail(value);
				} else if (mimetype.contains("/phone")) {
					String value = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.Data.DATA1));
					dalex.addPhoneNum(value);
				} else if (mimetype.contains("/postal")) {
					String value = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.Data.DATA1));
					dalex.addLocation(value);
				} else if (mimetype.contains("/organization")) {
					String value = contactInfoCursor.getString(contactInfoCursor.getColumnIndex(ContactsContract.Data.DATA1));
					dalex.addOrganization(value);
				}
			}
		}
		return result;
	}

	/**
	 * Maps each contact id to a contact URI string when its first phone row has a photo id, else
	 * to null; contacts without phone rows get no entry at all.
	 */
	private Map<String, String> tranferIconCursorToMap(Cursor iconCursor) {
		Map<String, String> result = new HashMap<String, String>();
		if (iconCursor != null) {
			while (iconCursor.moveToNext()) {
				String contactphoneId = iconCursor.getString(iconCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				// Only the first row seen for a contact decides its value, so a later row with a
				// photo cannot replace an earlier null.
				if(!result.containsKey(contactphoneId)){
					String photoUri = null;
					Long photoid = iconCursor.getLong(iconCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
					if (photoid > 0) {
						Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactphoneId));
						photoUri = uri.toString();
					}
					result.put(contactphoneId, photoUri);
				}
			}
		}
		return result;
	}

}
