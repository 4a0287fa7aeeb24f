/*
 * Builds an add-contract form from the field descriptors of the contract type named in the intent,
 * loading them in an AsyncTask and filling the container afterwards. After adding the labels, it
 * lets the subclass set business and customer, then pre-fills the linked business and customer
 * fields and makes them read-only. Submitting runs only when super.submit() returns true, and then
 * calls setProperty and submitData inside a SimpleDialogTask and passes the result to
 * handleRespone.
 */
package net.quarora.crm.ui.abstractpage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

public abstract class AbstractContractActivity extends MultiMediaActivity {

	protected String typeId;// 合同类型ID
	protected String typeName;// 合同类型名称
	/**
	 * Intent extra keys that callers use to pass the contract type id and display name read in
	 * onCreate.
	 */
	public static final String ID_TYPE = "ID_TYPE";
	public static final String NAME_TYPE = "NAME_TYPE";

	private List<FieldDescriptDALEx> fieldDescripts;

	protected FieldLabelContainer layout_container;

	// 商机来源
	protected BusinessDALEx business;
	// 客户来源
	protected CustomerDALEx customer;

	protected ContractDALEx contract;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_contractrecord_add);
		typeId = getIntent().getStringExtra(ID_TYPE);
		typeName = getIntent().getStringExtra(NAME_TYPE);
		init();
	}
	

	private void init() {
		// A missing NAME_TYPE extra leaves typeName null, and the title then reads "null登记".
		getDefaultNavigation().setTitle(typeName + "登记");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submit();
			}
		});
		layout_container = (FieldLabelContainer) findViewById(R.id.contractrecord_add_container);
		layout_container.setMode(FieldLabelContainer.Mode.ADD);
		refreshFieldLayout();

	}

	private void refreshFieldLayout() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Without a type id, fieldDescripts stays null and onPostExecute adds no labels,
				// leaving the form empty.
				if (!TextUtils.isEmpty(typeId)) {
					fieldDescripts = FieldDescriptDALEx.get().queryByFormTypeId(typeId);
				}

				return null;
			}

			@Override   
			protected void onPostExecute(String result) {

				if (fieldDescripts != null) {
					layout_container.addLabel(fieldDescripts);
					// Called after the labels exist and before the link fields are read, so
					// subclasses can set business and customer first.
					setBusiness();
					setCustomer();
					ContentCustomerSelect customer_content = (ContentCustomerSelect) layout_container
							.getLabel("xwcustid");
					ContentBusinessSelect business_content = (ContentBusinessSelect) layout_container
							.getLabel("xwopporid");
					// getLabel can return null when this contract type has no such field, so each
					// link field is handled only if present.
					if (business_content != null) {
						if (business != null) {
							business_content.setFieldValue(business);
							business_content.setVisibility(View.VISIBLE);
						} else {
							// The business field is hidden when there is no source business; it is
							// read-only either way.
							business_content.setVisibility(View.GONE);
						}
						business_content.setFieldReadOnly(true);

					}
					if (customer_content != null) {
						if (customer != null) {
							customer_content.setFieldValue(customer);
						} else if (business != null && !TextUtils.isEmpty(business.getXwcustid())) {
							customer_content.setFieldValue(business.getXwcustid(), business.getXwcustname());
						}
						customer_content.setFieldReadOnly(true);

					}
				}
			}
		}.execute();
	}

	/**
	 * 设置关联商机
	 */
	protected abstract void setBusiness();

	/**
	 * 设置关联客户
	 */
	protected abstract void setCustomer();

	@Override
	protected List<String> validate() {
		List<String> errorText = new ArrayList<String>();
		// The container returns a single string, with empty meaning valid, so this list holds at
		// most one message.
		String validateResult = layout_container.validate();
		if (!TextUtils.isEmpty(validateResult)) {
			errorText.add(validateResult);
		}
		return errorText;
	}

	@Override
	protected boolean submit() {
		// Returns true even when super.submit() declines, so the return value does not show
		// whether a submission started.
		if (super.submit()) {
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					// setProperty must run before submitData so the subclass submits the values it
					// has just gathered.
					setProperty();
					return submitData();
				}

				@Override
				public void onResult(Object result) {
					handleRespone(result);
				}
			}.startTask("正在新增合同...");
		}
		return true;
	}

	/**
	 * Receives the String returned by submitData, unchanged.
	 */
	protected abstract void handleRespone(Object response);
	/**
	 * 提交完成后的处理
	 */
	protected abstract void submitFinish();

	/**
	 * 封装数据
	 */
	protected abstract void setProperty();

	/**
	 * 提交数据
	 */
	protected abstract String submitData();


}
