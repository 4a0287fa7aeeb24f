package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;

public class CustomerMembersGridView extends ContactMultiChoiceGridView{

	public CustomerMembersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	/**
	 * The list is built and the current user removed from it, but it is never stored or returned,
	 * so this call changes nothing.
	 */
	public void init() {
		List<ContactDALEx> contacts = ContactDALEx.get().queryAllContact();
		contacts.remove(ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount()));
	}
    protected BasicSherlockActivity getActivity() {
        return (BasicSherlockActivity)getContext();
    }


}
