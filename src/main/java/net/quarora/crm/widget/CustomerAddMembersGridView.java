/*
 * A contact grid whose picker also excludes the signed-in account, because that account is
 * appended to the disabled usernumbers that onAddClick passes on.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.ui.BasicSherlockActivity;

public class CustomerAddMembersGridView extends ContactMultiChoiceGridView {

	public CustomerAddMembersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Casts the context, so the grid must sit inside a BasicSherlockActivity.
	 */
	protected BasicSherlockActivity getActivity() {
		return (BasicSherlockActivity) getContext();
	}
	
	@Override
	public List<String> getDisables() {
		List<String> disable = super.getDisables();
		disable.add(CrmAppContext.getInstance().getLastAccount());
		return disable;
	}
	
}
