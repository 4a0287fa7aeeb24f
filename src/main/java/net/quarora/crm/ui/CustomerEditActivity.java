/*
 * Edits a customer's fields and submits them together with an edit dynamic. onCreate takes the
 * customer from the intent, prefers the stored copy with the same id, and fills the member grid.
 * It then loads the customer field descriptions in the background and fills the form with the
 * fixed and expanded values. After the inherited check passes, submit copies the form back into
 * the customer inside the dialog task, builds a system-edit dynamic for the current account and
 * sends both through CustomerService. A "200" reply broadcasts refreshes of the customer list and
 * detail, then closes the screen after the dialog.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomerMembersEditGridView;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 编辑客户: the fields of the customer of the "customer" extra, sent by 提交 (customer/update), and
 * its members, which CustomerMembersEditGridView adds and removes at once. Opened from the
 * customer's page, as BusinessEditActivity is from the opportunity's.
 */
public class CustomerEditActivity extends MultiMediaActivity {

	private FieldLabelContainer layout_container;
	private CustomerMembersEditGridView gridView;
	private CustomerDALEx customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_customer_edit);
		setNavigation(new NavigationText(this).setTitle("编辑客户").setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		}).build());

		// The extra is required: its id is read at once without a null check.
		customer = (CustomerDALEx) getIntent().getSerializableExtra("customer");
		CustomerDALEx local = CustomerDALEx.get().queryById(customer.getXwcustid());
		// The stored record replaces the passed one, so editing starts from the local data and the
		// extra only supplies the id.
		if (local != null) {
			customer = local;
		}
		layout_container = (FieldLabelContainer) findViewById(R.id.customer_edit_container);
		layout_container.setMode(FieldLabelContainer.Mode.EDIT);
		gridView = (CustomerMembersEditGridView) findViewById(R.id.customer_edit_gridview);
		gridView.setCustomer(customer);
		// getMembers holds user numbers, and the contacts found for them seed the grid.
		gridView.addMembers(ContactDALEx.get().queryByUsernumbers(customer.getMembers()));

		new AsyncTask<String, Integer, List<FieldDescriptDALEx>>() {
			@Override
			protected List<FieldDescriptDALEx> doInBackground(String... params) {
				// The database query runs in doInBackground, and the form is filled in
				// onPostExecute on the main thread.
				return FieldDescriptDALEx.get().queryByEntityregFieldName("客户");
			}

			@Override
			protected void onPostExecute(List<FieldDescriptDALEx> fieldDescripts) {
				layout_container.addLabel(fieldDescripts);
				layout_container.setFieldValue(customer.getAnnotationFieldValue());
				layout_container.setFieldValue(customer.getExpandfields());
			}
		}.execute();
	}

	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		String validate = layout_container.validate();
		if (!TextUtils.isEmpty(validate)) {
			// The container gives one message or an empty string, so the list has at most one
			// entry.
			result.add(validate);
		}
		return result;
	}

	@Override
	protected boolean submit() {
		if (super.submit()) {
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					customer.setAnnotationField(layout_container.getFixFieldValue());
					customer.setExpandfields(layout_container.getExpandFieldValue());
					// Integer.valueOf requires a numeric account id, here and again for the
					// dynamic's sender.
					customer.setXwupdateop(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
					ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
					// When no contact is stored, the account id stands in as the name. This name
					// is both the dynamic's sender name and its content.
					String myName = me != null ? me.getUsername() : CrmAppContext.getInstance().getLastAccount();
					CustomerDynamicDALEx dynamic = CustomerDynamicDALEx.get();
					dynamic.setXwcustdynamicid(UUID.randomUUID().toString());
					dynamic.setXwcustid(customer.getXwcustid());
					dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
					dynamic.setXwsendname(myName);
					dynamic.setXwsendtime(CommonUtil.getTime());
					dynamic.setXwdynamictype(CustomerDynamicDALEx.DynamicType_System_Edit);
					dynamic.setXwcontent(myName);
					return new CustomerService().customerUpdate(customer, dynamic);
				}

				@Override
				public void onResult(Object obj) {
					String result = (String) obj;
					if ("200".equals(result)) {
						sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
						sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
						setDismissCallback(new OnDismissCallbackListener("修改成功") {
							@Override
							public void onCallback() {
								finish();
							}
						});
					} else {
						// A null reply shows the generic failure text; any other non-200 reply is
						// shown as it is.
						setDismissCallback(new OnDismissCallbackListener(result == null ? "修改失败" : result, 1));
					}
				}
			}.startTask("正在提交...");
		}
		return true;
	}
}
