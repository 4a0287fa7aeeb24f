/*
 * Fills the add-customer form from a ContactFromPhoneDALEx passed in the "contactFromPhone" extra.
 * init stores the contact before the base setup runs. initLabelSuccess then copies the contact's
 * photo, name, phone numbers and addresses into the matching labels, skipping any label that is
 * missing or any value that is empty.
 */
package net.quarora.crm.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.data.dalex.ContactFromPhoneDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;

public class CustomerSelectFromPhoneAddActivity extends CustomerAddActivity {
	
	ContactFromPhoneDALEx mContactFromPhoneDALEx;
	
	@Override
	protected void init() {
		// This is read before super.init() so that the field is already set for any setup the base
		// class does.
		mContactFromPhoneDALEx = (ContactFromPhoneDALEx) getIntent().getSerializableExtra("contactFromPhone");
		super.init();
	}
	
	@Override
	protected void initLabelSuccess() {
		super.initLabelSuccess();
		if (mContactFromPhoneDALEx != null) {
			IContent xwcustname = layout_container.getLabel("xwcustname");
			IContent xwmobile = layout_container.getLabel("xwmobile");
			IContent xwaddress = layout_container.getLabel("xwaddress");
			ContentIcon xwicon=(ContentIcon)layout_container.getLabel("xwheadphoto" );
			String iconurl = mContactFromPhoneDALEx.getPhoneUri();
			String custname = mContactFromPhoneDALEx.getDisplayName();
			List<String> mobilelist = mContactFromPhoneDALEx.getPhoneNum();
			List<String> addresslist = mContactFromPhoneDALEx.getContactsLocation();
			List<String> organizationList = mContactFromPhoneDALEx.getOrganization();
			// The phone and address lists are turned into arrays because setVCardValue takes
			// arrays, and an empty array leaves its field untouched.
			String[] mMobiles = mobilelist.toArray(new String[mobilelist.size()]);
			String[] mAddresss = addresslist.toArray(new String[addresslist.size()]);
			
			// The contact photo is decoded and saved to a file named by a random UUID. Only when
			// the save succeeds is a FileDALEx created and the icon set; otherwise only the URI
			// field value is kept.
			if(xwicon!=null&&!TextUtils.isEmpty(iconurl)){
				xwicon.setFieldValue(iconurl);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),Uri.parse(iconurl));
				Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				String pic_name = UUID.randomUUID().toString();
				boolean iscreated = PhotoUtils.saveBitmap2file(contactPhoto, PhotoUtils.getPhotoPath(pic_name));
				if (iscreated) {
					fileDALEx=FileDALEx.get().createFileDALEx(pic_name,PhotoUtils.getPhotoPath(pic_name) );
					xwicon.setIcon(fileDALEx.getPath(),contactPhoto,fileDALEx);
				}
			}
			if(xwcustname!=null&&!TextUtils.isEmpty(custname)){
				// When organizations exist, the display name is added to the end of the contact's
				// own organization list and the whole list is offered as choices. For example,
				// ["Acme"] plus "Li" gives ["Acme", "Li"].
				if(organizationList!=null && organizationList.size()>0){
					organizationList.add(custname);
					String[] mDisplayName = organizationList.toArray(new String[organizationList.size()]);	
					xwcustname.setVCardValue(mDisplayName);
				}else{
					xwcustname.setFieldValue(custname);
				}
			}
			if(xwmobile!=null&& mMobiles.length>0){
				xwmobile.setVCardValue(mMobiles);
			}
			if(xwaddress!=null&&mAddresss.length>0){
				xwaddress.setVCardValue(mAddresss);
			}
		}
	}
}
