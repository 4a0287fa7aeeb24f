/*
 * Decides whether the current user may use the right navigation button on a customer contact's
 * detail screen.
 */
package net.quarora.crm.ui;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;

public class CustContactInfoActivity extends BizCustContactInfoActivity {

	@Override
	protected void refreshView() {
		super.refreshView();
	}
	
	/**
	 * The button is shown for the BusinessManager role. For any other role it is shown only when
	 * the last account matches the contact's creator; the creator is turned into text with
	 * String.valueOf before the comparison.
	 */
	@Override
	protected void setPrivity() {
		role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
		String custid = contact.getXwcustid();
		CustomerDALEx customer = CustomerDALEx.get().queryById(custid);
		String eAccount = CrmAppContext.getInstance().getLastAccount();
		boolean isOwner = eAccount.equals(String.valueOf(customer.getXwprincipal()));
		boolean isContactCreater = eAccount.equals(String.valueOf(contact.getXwcreateby()));
		if (role==DisablefuncDALEx.Role.BusinessManager) {
			getDefaultNavigation().getRightButton().show();
		} else {
			if (isContactCreater) {
				getDefaultNavigation().getRightButton().show();
			} else {
				getDefaultNavigation().getRightButton().hide();
			}
		}
		
	}
}
