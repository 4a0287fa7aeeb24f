/*
 * Fills the add-customer form from a VCardDALEx in the "vcard" extra and an icon path in the
 * "icon" extra, both read before the base setup runs. Once the labels exist, it copies the
 * telephone, address, name, fax and website arrays into the matching labels, sets the head photo
 * and hides the opportunity selector.
 */
package net.quarora.crm.ui;

import android.view.View;

import net.quarora.crm.data.dalex.VCardDALEx;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;

public class CustomerVCardAddAddActivity extends CustomerAddActivity {
    String icon;
    VCardDALEx vcard;

    @Override
    protected void init() {
        // The extras are read before super.init() so that the fields are set for any setup the
        // base class does.
        icon = getIntent().getStringExtra("icon");
        vcard = (VCardDALEx) getIntent().getSerializableExtra("vcard");
        super.init();
    }

    @Override
    protected void initLabelSuccess() {
        super.initLabelSuccess();
        if (vcard != null) {
            IContent xwicon = layout_container.getLabel("xwheadphoto");
            IContent xwcustname = layout_container.getLabel("xwcustname");//名称
            IContent xwmobile = layout_container.getLabel("xwmobile");//电话
            IContent xwaddress = layout_container.getLabel("xwaddress");//地址
            IContent xwfax = layout_container.getLabel("xwfax");//fax
            IContent xwwebsite = layout_container.getLabel("xwwebsite");//网站

            // Each field is set only when its label exists and the vcard array is non-null and
            // non-empty, so missing data leaves the form's defaults in place.
            if (xwmobile != null && vcard.xwtelephone != null && vcard.xwtelephone.length > 0) {
                xwmobile.setVCardValue(vcard.xwtelephone);
            }
            if (xwaddress != null && vcard.xwaddress != null && vcard.xwaddress.length > 0) {
                xwaddress.setVCardValue(vcard.xwaddress);
            }
            if (xwcustname != null && vcard.xwcustname != null && vcard.xwcustname.length > 0) {
                xwcustname.setVCardValue(vcard.xwcustname);
            }
            if (xwfax != null && vcard.xwfax != null && vcard.xwfax.length > 0) {
                xwfax.setVCardValue(vcard.xwfax);
            }
            if (xwwebsite != null && vcard.xwwebsite != null && vcard.xwwebsite.length > 0) {
                xwwebsite.setVCardValue(vcard.xwwebsite);
            }
            // The label is cast to ContentIcon here, so the "xwheadphoto" label must be of that
            // type.
            if (xwicon != null && icon != null) {
                ((ContentIcon) xwicon).setFieldValue(icon);
                ((ContentIcon) xwicon).setLabel("设置图像");
            }
            // The opportunity selector is hidden only when a vcard was passed in.
            ContentBusinessSelect contentBusiness = (ContentBusinessSelect) layout_container.getLabel("xwopporid");
            if (contentBusiness != null) {
                contentBusiness.setVisibility(View.GONE);
            }
        }
    }
}
