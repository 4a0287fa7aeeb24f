/*
 * Opens the add-contact screen filled in from a contact picked on the phone. The phone contact is
 * read from the intent in init before the base setup runs. Once the base class reports the labels
 * ready, the name, numbers, addresses and emails are copied into their labels. The phone photo is
 * copied into a new local file that backs the icon label.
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

public class BizCustContactSelectFromPhoneAddActivity extends BizCustContactAddActivity{
	ContactFromPhoneDALEx mContactFromPhoneDALEx;
	@Override
	protected void init() {
		// Read before super.init so the phone contact is set before any base-class setup that
		// follows.
		mContactFromPhoneDALEx = (ContactFromPhoneDALEx) getIntent().getSerializableExtra("contactFromPhone");
		super.init();
	}

	
	@Override
	protected void initLabelSuccess() {
		// Base defaults are applied first, and the phone values then overwrite them.
		super.initLabelSuccess();
		if (mContactFromPhoneDALEx != null) {
			IContent label_name = layout_container.getLabel("xwcontactname");
			IContent label_mobile = layout_container.getLabel("xwmobile");
			IContent label_phone = layout_container.getLabel("xwtelephone");
			IContent label_email = layout_container.getLabel("xwemail");
			IContent label_address = layout_container.getLabel("xwaddress");
			ContentIcon label_xwimagepath = (ContentIcon) layout_container
					.getLabel("xwimagepath");
			//图片地址
			String iconurl = mContactFromPhoneDALEx.getPhoneUri();
			String custname = mContactFromPhoneDALEx.getDisplayName();
			List<String> mobilelist = mContactFromPhoneDALEx.getPhoneNum();
			List<String> addresslist = mContactFromPhoneDALEx.getContactsLocation();
			List<String> emaillist = mContactFromPhoneDALEx.getContactEmail();
			
			// The lists are turned into arrays because setVCardValue takes a String array; an
			// empty list skips its label below.
			String[] mMobiles = mobilelist.toArray(new String[mobilelist.size()]);
			String[] mAddresss = addresslist.toArray(new String[addresslist.size()]);
			String[] mEmails = emaillist.toArray(new String[emaillist.size()]);
			
			//设置图片
			if (label_xwimagepath!=null&&!TextUtils.isEmpty(iconurl)) {
				label_xwimagepath.setFieldValue(iconurl);
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(  
		                getContentResolver(),  
		                Uri.parse(iconurl));  
				Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				// A random UUID file name keeps each saved photo from overwriting an earlier one.
				String pic_name = UUID.randomUUID().toString();
				// 保存图片
				if(PhotoUtils.saveBitmap2file(contactPhoto,PhotoUtils.getPhotoPath(pic_name))){
					// fileDALEx is inherited from the base activity, so the saved file is shared
					// with the rest of the add flow.
					fileDALEx = FileDALEx.get().createFileDALEx(pic_name, PhotoUtils.getPhotoPath(pic_name));
					label_xwimagepath.setIcon(fileDALEx.getPath(), contactPhoto, fileDALEx);
				}
			}
			
			//设置联系人名称
			if(label_name !=null&&!TextUtils.isEmpty(custname)){
				label_name.setFieldValue(custname);
			}
			if (label_mobile != null&&mMobiles.length>0) {
				label_mobile.setVCardValue(mMobiles);
			}
			// The telephone label gets the same mobile numbers, since the phone contact gives one
			// list of numbers.
			if (label_phone != null&&mMobiles.length>0) {
				label_phone.setVCardValue(mMobiles);
			}
			if (label_address != null&&mAddresss.length>0) {
				label_address.setVCardValue(mAddresss);
			}
			if (label_email != null&&mEmails.length>0) {
				label_email.setVCardValue(mEmails);
			}
		}
	}
}
