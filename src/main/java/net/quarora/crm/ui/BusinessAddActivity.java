/*
 * Builds a new business opportunity from a dynamic field form and sends it to the service.
 * onCreate refreshes the passed customer from the local store and loads the field descriptors in
 * the background. When the form is ready, it fills and locks the customer label. It also sets up
 * the members grid with the signed-in user as its first member. submit runs setProperty and
 * bizChanceAdd inside a dialog task, and the fields business, customer and contact carry state
 * between those steps. On a "200" reply the new record is returned to the caller, refresh
 * broadcasts and observer notices go out, and the page closes once its dialog is dismissed.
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
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.BusinessMembersGridView;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BusinessAddActivity extends BasicSherlockActivity {

	/**
	 * Form holding one label per field descriptor; setProperty reads values from it and validate
	 * asks it for an error message.
	 */
	private FieldLabelContainer layout_container;
	
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute; stays null
	 * when no entity registration is found, leaving the form empty.
	 */
	private List<FieldDescriptDALEx> fieldDescripts;
	
	/**
	 * Starts as the intent extra, replaced by the local copy when one exists, then overwritten in
	 * setProperty by the customer chosen in the form before being passed to bizChanceAdd.
	 */
	private CustomerDALEx customer;
	
	private BusinessMembersGridView gridview;
	
	/**
	 * Taken from the intent and passed unchanged to bizChanceAdd; null when the extra is absent.
	 */
	private BizCustContactDALEx contact;
	private ContactDALEx me;	//登录的自己
	
	/**
	 * Rebuilt from scratch on each setProperty call with a fresh UUID, so every submit attempt
	 * sends a new id.
	 */
	private BusinessDALEx business;	//要新增的商机对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_add);
		
		NavigationContainer navigation = new NavigationText(this)
		.setTitle("新增商机")
		.setRightButton("提交", new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		})
		.build();
		setNavigation(navigation);
		
		//所传递的客户对象
		customer = (CustomerDALEx) getIntent().getSerializableExtra("customer");
		if (customer!=null) {
			// Prefers the stored record with the same customer id and keeps the serialized extra
			// when none is found.
			CustomerDALEx localCustomer = CustomerDALEx.get().queryById(customer.getXwcustid());
			if (localCustomer!=null) customer = localCustomer;
		}
		
		//初始化域layout
		layout_container = (FieldLabelContainer) findViewById(R.id.business_add_container);
		layout_container.setMode(FieldLabelContainer.Mode.ADD);
		// Labels are added asynchronously, so the customer lock is applied later in onPostExecute,
		// after customer has been resolved above.
		refreshFieldLayout();
		
		//所传递联系人
		contact = (BizCustContactDALEx) getIntent().getSerializableExtra("contact");
		
		//助成员选择
		gridview = (BusinessMembersGridView) findViewById(R.id.business_add_gridview);
		// The current user is found by the last account number; if no local contact matches, the
		// grid gets no fixed member and the member task is not started.
		me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		if (me!=null) {
			//我自己
			gridview.addMembers(me);
			gridview.setAllCanReduce(false);
			// Position 0 is the current user just added, so this restricts removal of that first
			// member.
			gridview.setDisableReducePosition(0);
			
			//load customer member
			gridview.startMemberTask();
		}
		
	}

	private void refreshFieldLayout(){
		new AsyncTask<String, Integer, String>(){

			@Override
			protected String doInBackground(String... prarams) {
				ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("商机");
				if (info!=null) {
					fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (fieldDescripts!=null) {
					layout_container.addLabel(fieldDescripts);
					// When the page was opened for a specific customer, the owning-customer label
					// shows it read-only so it cannot be changed.
					if (customer!=null){
						//所属客户
						ContentCustomerSelect let_customer = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
						if (let_customer!=null) {
							let_customer.setFieldReadOnly(true);
							let_customer.setFieldValue(customer);
						}
					}
				}
			}
			
			
		}.execute();
	}
	
	/**
	 * Runs inside the dialog task's onAsync, so its database lookups stay off the UI thread.
	 */
	protected void setProperty(){
		business = new BusinessDALEx();
		
		business.setXwopporid(UUID.randomUUID().toString());
		
		ContentCustomerSelect customerSelect = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
		if (customerSelect!=null)  {
			// The form's selected customer supplies both id and name, and replaces customer so the
			// service receives the same customer as the record.
			business.setXwcustid(customerSelect.getCustomer().getXwcustid());
			business.setXwcustname(customerSelect.getCustomer().getXwcustname());
			customer = customerSelect.getCustomer();
		}
		
		business.setXwonlive(CommonUtil.getTime());
		
		business.setAnnotationField(layout_container.getFixFieldValue());	//固定字段
		business.setExpandfields(layout_container.getExpandFieldValue());	//扩展字段
		
		//负责人
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		// Manager, updater and creator all come from the last account number parsed with
		// Integer.valueOf, which throws NumberFormatException for non-numeric text.
		business.setXwmanager(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		if (me!=null) {
			business.setXwmanagername(me.getUsername());
		}
		
		business.setMembers(gridview.getSelectedContactStr());
		business.setXwupdateop(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		business.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		// Create and update times come from separate getTime calls.
		business.setXwcreatetime(CommonUtil.getTime());
		business.setXwupdatetime(CommonUtil.getTime());
		
	}
	
	@Override
	protected List<String> validate() {
		super.validate();
		List<String> result = new ArrayList<String>();
		String validate = layout_container.validate();
		if (!TextUtils.isEmpty(validate)) result.add(validate);
		return result;
	}
	
	@Override
	protected boolean submit() {
		if (super.submit()) {
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					setProperty();
					return ServiceFactory.BusinessService.bizChanceAdd(business, contact, customer);
				}
				
				public void onResult(Object obj) {
					String result = (String) obj;
					// A null reply is treated as a timeout, "200" as success, and any other string
					// is shown as the error text.
					if (result==null) setDismissCallback(new OnDismissCallbackListener("新增超时", 1));
					else if (result.equals("200")) {
						Intent intent = new Intent();
						intent.putExtra("business", business);
						setResult(RESULT_OK, intent);
						// Asks customer lists, customer info and contact screens to refresh, then
						// notifies business observers with the new record.
						sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
						sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
						sendBroadcast(new Intent("broadcast_refresh_bizcustcontact"));
						BusinessObserver.notifyInfo(BusinessAddActivity.this, business);
						BusinessObserver.notifyList(BusinessAddActivity.this, business);
						// The page finishes only after the success dialog is dismissed, so the
						// result set above is delivered then.
						setDismissCallback(new OnDismissCallbackListener("新增成功") {
							@Override
							public void onCallback() {
								finish();
							}
						});
					} else {
						onToast(result);
						setDismissCallback(new OnDismissCallbackListener(result, 1));
					}
				};
			}.startTask("正在新增商机...");
		}
		return true;
	}

	
	
}
