/*
 * Collects a new customer through a form whose field labels are loaded in the background from the
 * field descriptions of the "客户" entity. When the base class's submit returns true, a dialog task
 * reuses or creates the customer with a random UUID, uploads the head photo, copies the form
 * values and calls CustomerService.customerAdd. A result of "200" notifies the customer list and
 * finishes the screen, and any other result is shown as an error. A draft customer is serialized
 * in onSaveInstanceState and restored in onCreate and onRestoreInstanceState. Once the labels have
 * loaded, refreshView writes the draft's values back into the form.
 */
package net.quarora.crm.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.service.CustomerService;
import net.quarora.crm.receiver.CustomerObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.CustomerAddMembersGridView;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class CustomerAddActivity extends MultiMediaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The draft is restored before init so that refreshView can fill the form once the labels
		// arrive.
		if (savedInstanceState != null) {
			customer = (CustomerDALEx) savedInstanceState.getSerializable("customer");
		}

		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_customer_add);
		init();
	}

	/**
	 * Stays null when no "客户" entity is found, and in that case no labels are added.
	 */
	private List<FieldDescriptDALEx> fieldDescripts;
	protected FieldLabelContainer layout_container;
	private CustomerAddMembersGridView gridView;

	protected void init() {
		NavigationContainer navigation = new NavigationText(this).setTitle("新增客户")
				.setRightButton("提交", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				}).build();
		setNavigation(navigation);

		layout_container = (FieldLabelContainer) findViewById(R.id.customer_add_container);
		layout_container.setMode(FieldLabelContainer.Mode.ADD);
		refreshFieldLayout();
		gridView = (CustomerAddMembersGridView) findViewById(R.id.customer_add_gridview);
	}

	private SimpleTask refreshFieldTask;

	private void refreshFieldLayout() {
		// A new load starts only when none is running, so the labels are not added twice.
		if (refreshFieldTask == null || refreshFieldTask.getStatus() != AsyncTask.Status.RUNNING) {
			refreshFieldTask = new SimpleTask() {
				@Override
				protected Object doInBackground(String... params) {
					ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("客户");
					if (info != null) {
						// Written on the background thread and read in onPostExecute on the UI
						// thread after doInBackground has finished.
						fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Labels must exist before refreshView sets values on them; initLabelSuccess
					// then runs as a hook, which does nothing here.
					if (fieldDescripts != null) {
						layout_container.addLabel(fieldDescripts);
						refreshView(customer);
						initLabelSuccess();
					}
				}
			};
			refreshFieldTask.startTask();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a label load that is still running when the screen is destroyed.
		if (refreshFieldTask != null && refreshFieldTask.getStatus() == AsyncTask.Status.RUNNING) {
			refreshFieldTask.cancel(true);
		}
	}

	private void refreshView(CustomerDALEx customer) {
		if (customer != null) {
			// Fixed annotation fields are applied first, then the expandable fields.
			layout_container.setFieldValue(customer.getAnnotationFieldValue());
			layout_container.setFieldValue(customer.getExpandfields());
		}
	}

	protected void initLabelSuccess() {

	}

	@Override
	protected List<String> validate() {
		// The base class's result is ignored; the returned list holds at most the container's
		// single message.
		super.validate();

		List<String> result = new ArrayList<String>();
		String validate = layout_container.validate();
		if (!TextUtils.isEmpty(validate)) {
			result.add(validate);
		}
		return result;

	}

	/**
	 * The draft is reused across submits and saved state, so its generated id stays the same on a
	 * retry.
	 */
	CustomerDALEx customer;

	@Override
	protected boolean submit() {
		if (super.submit()) {
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					if (customer == null) {
						customer = new CustomerDALEx();
						customer.setXwcustid(UUID.randomUUID().toString());
					}
					ContentIcon contentIcon = (ContentIcon) layout_container.getLabel("xwheadphoto");
					// A failed head-photo upload returns an error message and skips customerAdd
					// entirely.
					if (contentIcon != null && !contentIcon.uploadIcon()) {
						return "上传头像失败";
					} else {
						setProperty(customer);
						CustomerService entity = new CustomerService();
						String result = entity.customerAdd(customer);
						return result;
					}
				}

				@Override
				public void onResult(Object obj) {
					String result = (String) obj;
					// null means failure, "200" means success, and any other string is itself
					// shown as the error message.
					if (result == null) {
						setDismissCallback(new OnDismissCallbackListener("新增失败", 1));
					} else if (result.equals("200")) {
						CustomerObserver.notifyAddCustomer(CustomerAddActivity.this);// 通知客户列表刷新
						setDismissCallback(new OnDismissCallbackListener("新增成功") {
							@Override
							public void onCallback() {
								CustomerAddActivity.this.finish();
							}
						});

					} else {
						setDismissCallback(new OnDismissCallbackListener(result, 1));
					}
				}

			}.startTask("正在添加客户...");
		}
		// Returns true whether or not the base class allowed the submit.
		return true;
	}

	private void setProperty(CustomerDALEx customer) {
		customer.setIsmine(1);// 1:我的客户 0：相关客户
		customer.setOptype(1);// 操作状态 0：更新 1：新增 2：删除
		// The last account is parsed with Integer.valueOf, which throws NumberFormatException if
		// it is not numeric; the same value is used for the creator and the principal.
		customer.setXwupdateop(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		customer.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		customer.setXwcreatetime(CommonUtil.getTime());
		customer.setXwupdatetime(CommonUtil.getTime());
		customer.setAnnotationField(layout_container.getFixFieldValue());
		customer.setMembers(gridView.getSelectedContactNums());
		customer.setExpandfields(layout_container.getExpandFieldValue());
		customer.setXwprincipal(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving state fills the draft from the current form, so the restored customer keeps the
		// values the user typed.
		if (customer == null) {
			customer = new CustomerDALEx();
			customer.setXwcustid(UUID.randomUUID().toString());
		}
		setProperty(customer);
		outState.putSerializable("customer", customer);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		customer = (CustomerDALEx) savedInstanceState.getSerializable("customer");
	}
}
