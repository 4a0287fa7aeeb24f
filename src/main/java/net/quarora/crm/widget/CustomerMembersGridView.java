/*
 * Fills a contact grid with every stored contact except the signed-in user, and gives subclasses
 * the hosting activity.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Iterator;
import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;

public class CustomerMembersGridView extends ContactMultiChoiceGridView{

	public CustomerMembersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	/**
	 * Fills the grid with every contact but the current user, matched on the user number.
	 */
	public void init() {
		List<ContactDALEx> contacts = ContactDALEx.get().queryAllContact();
		String account = CrmAppContext.getInstance().getLastAccount();
		for (Iterator<ContactDALEx> it = contacts.iterator(); it.hasNext();) {
			// Removing through the iterator lets entries drop out during the loop without a
			// ConcurrentModificationException.
			if (account.equals(it.next().getUsernumber())) it.remove();
		}
		addMembers(contacts);
	}
    /**
     * The cast requires the view to be hosted in a BasicSherlockActivity, or it throws
     * ClassCastException.
     */
    protected BasicSherlockActivity getActivity() {
        return (BasicSherlockActivity)getContext();
    }


}
