/*
 * Opens the add-contact screen filled in from a VCardDALEx and an icon string, both taken from the
 * intent in init. After the base labels are ready, each VCard array that is non-null and non-empty
 * fills the matching label. The customer field is filled only in some cases, and the business link
 * is hidden. submitToService sends the contact, with the typed customer name, through
 * addContactByVCard.
 */
package net.quarora.crm.ui;

import android.view.View;

import net.quarora.crm.data.dalex.VCardDALEx;
import net.quarora.crm.data.service.BizCustContactService;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;

public class BizCustContactVCardAddActivity extends BizCustContactAddActivity {
    VCardDALEx vcard;
    String icon;
    @Override
    protected void init() {
        // Both extras are read before super.init so they are set before any base-class setup that
        // follows.
        icon = getIntent().getStringExtra("icon");
        vcard = (VCardDALEx)getIntent().getSerializableExtra("vcard");
        super.init();
    }

    @Override
    protected void initLabelSuccess() {
        // Base defaults are applied first, and the VCard values then overwrite them.
        super.initLabelSuccess();
        if (vcard!=null) {
        	IContent xwimagepath = layout_container.getLabel("xwimagepath");
        	IContent xwcontactname = layout_container.getLabel("xwcontactname");
        	IContent xwpositionjob = layout_container.getLabel("xwposition");
        	IContent xwcustname = layout_container.getLabel("xwcustid");
            IContent xwmobile = layout_container.getLabel("xwmobile");
            IContent xwtelephone = layout_container.getLabel("xwtelephone");
            IContent xwemail = layout_container.getLabel("xwemail");
            IContent xwaddress = layout_container.getLabel("xwaddress");
            IContent xwdesc = layout_container.getLabel("xwdesc");
            
            // Each label is filled only when both the label and its VCard array exist and the
            // array holds at least one value.
            if (xwcontactname !=null&&vcard.xwcontactname!=null&&vcard.xwcontactname.length>0) {
            	xwcontactname.setVCardValue(vcard.xwcontactname);
            }
            if (xwpositionjob !=null&&vcard.xwposition!=null&&vcard.xwposition.length>0) {
            	xwpositionjob.setVCardValue(vcard.xwposition);
            }
            if (xwmobile != null&&vcard.xwmobile!=null&&vcard.xwmobile.length>0) {
            	xwmobile.setVCardValue(vcard.xwmobile);
            }
            if (xwtelephone != null&&vcard.xwtelephone!=null&&vcard.xwtelephone.length>0) {
            	xwtelephone.setVCardValue(vcard.xwtelephone);
            }
            if (xwemail != null&&vcard.xwemail!=null&&vcard.xwemail.length>0) {
            	xwemail.setVCardValue(vcard.xwemail);
            }
            if (xwaddress != null&&vcard.xwaddress!=null&&vcard.xwaddress.length>0) {
            	xwaddress.setVCardValue(vcard.xwaddress);
            }
            if (xwdesc != null&&vcard.xwdesc!=null&&vcard.xwdesc.length>0) {
            	xwdesc.setVCardValue(vcard.xwdesc);
            }
            // The customer is left alone when the screen came from a business that is set, or from
            // a customer. For example, from "From_Business" with business null, the VCard customer
            // name is filled in and can be edited by touch.
            if(!from.equals("From_Business") || business==null){
            	if (!from.equals("From_Customer") && xwcustname!=null&&vcard.xwcustname!=null&&vcard.xwcustname.length>0) {
            		xwcustname.setVCardValue(vcard.xwcustname);
            		((ContentCustomerSelect)xwcustname).getEditText().setFocusableInTouchMode(true);
            	}
            }
            // The icon value is set whenever the label exists, even if the extra was absent.
            if (xwimagepath !=null) {
				((ContentIcon)xwimagepath).setFieldValue(icon);
    			((ContentIcon)xwimagepath).setLabel("设置图像");
			}
            
            // The business link is hidden, so it cannot be chosen on this screen.
            ContentBusinessSelect xwopporid = (ContentBusinessSelect) layout_container.getLabel("xwopporid");
            if (xwopporid!=null) {
            	xwopporid.setVisibility(View.GONE);
			}
            
        }
    }
    @Override
    public String submitToService() {
    	IContent xwcustname = layout_container.getLabel("xwcustid");
        // The customer is taken as the typed text of the customer label, not as a selected record,
        // and is sent both on the contact and as a separate argument to the service.
        String value_name = ((ContentCustomerSelect)xwcustname).getEditText().getText().toString();
        xwcustname.fieldValidate();
        contact.setXwcustname(value_name);
        BizCustContactService service = new BizCustContactService();
        // The service's string reply is returned as-is to the caller that handles the result.
        String msg = service.addContactByVCard(contact,value_name);
        return msg;
    }
}
