/*
 * Provides a form for creating a contact. Its labels are built from field descriptions loaded in
 * the background, and are then prefilled and locked according to the "from" extra (a business or a
 * customer). Submitting validates the form, then UICore.eventTask calls execute. execute uploads
 * the card image, copies the form into the contact, calls BizCustContactService and posts the
 * result string to handleMessage through the handler. The contact being edited is saved with the
 * instance state, so the form values survive the activity being recreated.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.service.BizCustContactService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.PinYinUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentDate;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BizCustContactAddActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {

	protected FieldLabelContainer layout_container;
	protected List<FieldDescriptDALEx> fieldDescripts;
	/**
	 * This event code links submit, execute and handleMessage.
	 */
	private static final int UI_EVENT_Submit = 101010101;
	/**
	 * Taken from the "entity" extra and cast to BusinessDALEx or CustomerDALEx depending on the
	 * value of "from".
	 */
	private SqliteBaseDALEx entity;
	protected BusinessDALEx business;
	/**
	 * This customer comes from the entity, a local lookup or the customer selector, and it is sent
	 * to addContact together with the contact.
	 */
	private CustomerDALEx customer;
	protected String from;
	private String id;
	/**
	 * Created after init, so sethandleMessage drops any message sent before this point.
	 */
	private Handler handler;
	
	protected BizCustContactDALEx contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The saved contact is read before init, so refreshView can refill the form once the
		// labels exist.
		if (savedInstanceState != null) {
			contact = (BizCustContactDALEx) savedInstanceState.getSerializable("contact");
		}
		
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_bizcustcontact_add);
		init();
		handler = new Handler(this);
	}

	protected void init() {
		NavigationText navigation = new NavigationText(this);
		navigation.setTitle("新增联系人");
		navigation.setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		setNavigation(navigation);
		from = getIntent().getStringExtra("from");
		id = getIntent().getStringExtra("id");
		entity = (SqliteBaseDALEx) getIntent().getSerializableExtra("entity");
		layout_container = (FieldLabelContainer) findViewById(R.id.bccontact_add_container);
		layout_container.setMode(FieldLabelContainer.Mode.ADD);
		refreshFieldLayout();
		
	}

	private void refreshFieldLayout() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("联系人");
				if (info != null)
					fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (fieldDescripts != null) {
					layout_container.addLabel(fieldDescripts);
					ContentIcon contentIcon = (ContentIcon) layout_container.getLabel("xwimagepath");
					if (contentIcon != null)
						contentIcon.setLabel("设置名片");
					
					IContent birthdayContent = layout_container.getLabel("xwbirthday");
					if (birthdayContent != null)
						((ContentDate) birthdayContent).setDefaultDate("1980-01-01");
					
					// refreshView looks up labels by key, so it must run only after addLabel has
					// created them.
					refreshView(contact);
					// This hook is empty here; subclasses can override it to act once the labels
					// are ready.
					initLabelSuccess();
				}
			}
		}.execute();
	}

    private void setPropertity(BizCustContactDALEx dalex) {
    	ContentCustomerSelect customerContent = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
        if (customerContent != null) {
        	// Whenever the xwcustid label exists, the selector's customer replaces the field,
        	// overriding the customer set in refreshView.
        	customer = customerContent.getCustomer();
        }
        // The pinyin is derived from the contact-name field, giving the record a sort and search
        // key.
        dalex.setXwpinyin(new PinYinUtil().getPinYin(layout_container
        				.getFieldValue("xwcontactname")));
        // The last account string is parsed with Integer.valueOf, so a non-numeric account throws
        // NumberFormatException.
        dalex.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
        dalex.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
        dalex.setXwupdateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
        dalex.setXwcreatetime(CommonUtil.getTime());
        dalex.setXwupdatetime(CommonUtil.getTime());
        if (customer != null) {
            dalex.setXwcustid(customer.getXwcustid());
            dalex.setXwcustname(customer.getXwcustname());
        }
        dalex.setAnnotationField(layout_container.getFixFieldValue());
        dalex.setExpandfields(layout_container.getExpandFieldValue());
    }

	/**
	 * The business selector starts hidden and only appears once a customer is picked or prefilled,
	 * always scoped to that customer.
	 */
	protected void refreshView(BizCustContactDALEx contact) {
		final ContentCustomerSelect contentCustomer = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
		final ContentBusinessSelect contentBusiness = (ContentBusinessSelect) layout_container.getLabel("xwopporid");
		if (contentBusiness != null) {
			contentBusiness.setVisibility(View.GONE);
		}
		contentCustomer.setOnSelectedEventListener(new ContentCustomerSelect.OnSelectedEventListener() {
	            @Override
	            public void onSelected(CustomerDALEx customer) {
	            	if (contentBusiness != null) {
	            		contentBusiness.setVisibility(View.VISIBLE);
	            		contentBusiness.setCustomer(customer);
	            	}
	            }
	     });
		// From a business with an id, both the business and its customer are filled in and made
		// read-only.
		if (from.equals("From_Business")) {
			if (!TextUtils.isEmpty(id)) {
				business = (BusinessDALEx) entity;
				if (contentBusiness != null) {
					contentBusiness.setFieldValue(business);
					contentBusiness.setFieldReadOnly(true);
					contentBusiness.setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(business.getXwcustid())) {
					customer = CustomerDALEx.get().queryById(business.getXwcustid());
					if (customer == null) {
						// When the customer is not stored locally, a minimal record is built from
						// the business's customer id and name, so the selector still shows it.
						customer = new CustomerDALEx();
						customer.setXwcustid(business.getXwcustid());
						customer.setXwcustname(business.getXwcustname());
					}
					contentCustomer.setFieldValue(customer);
					contentCustomer.setFieldReadOnly(true);
					if (contentBusiness != null)
						contentBusiness.setCustomer(customer);
				}
			}
		} else if (from.equals("From_Customer")) {
			// The passed customer is replaced by the local copy when one exists; otherwise the
			// passed object is used as it is.
			customer = (CustomerDALEx) entity;
			CustomerDALEx localCustomer = CustomerDALEx.get().queryById(customer.getXwcustid());
			if (localCustomer != null)
				customer = localCustomer;
			contentCustomer.setFieldValue(customer);
			contentCustomer.setFieldReadOnly(true);
			if (contentBusiness != null) {
				contentBusiness.setCustomer(customer);
				contentBusiness.setVisibility(View.VISIBLE);
			}
		}
		// Restored form values are applied after the prefill steps.
		if (contact != null) {
			layout_container.setFieldValue(contact.getAnnotationFieldValue());
		}
	}
	
	@Override
	public void onClick(View view) {
		
	}
	@Override
	protected List<String> validate() {
		// An empty list means the container reported no problem.
		List<String> result = new ArrayList<String>();
		String validate = layout_container.validate();
		if (!TextUtils.isEmpty(validate)) {
			result.add(validate);
		}
		return result;
	}

	@Override
	protected boolean submit() {
		// The event runs only when super.submit() returns true; this method itself always returns
		// true.
		if (super.submit()) {
			// No event object is needed, because execute reads the form and the contact field
			// directly.
			UICore.eventTask(this, this, UI_EVENT_Submit, "正在添加联系人...", null);
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case UI_EVENT_Submit:// 提交返回
			String result = (String) message.obj;
			if (result == null) {
				onToast("新增失败");
			} else if (result.equals("200")) {// 提交成功
				// On success, five refresh broadcasts are sent so other screens can reload, and
				// the activity finishes once the toast is dismissed.
				sendBroadcast(new Intent("broadcast_refresh_bizcustcontact"));
				sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
				sendBroadcast(new Intent("broadcast_refresh_business_info"));
				sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
				sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
				onToast(new OnDismissCallbackListener("新增成功") {
					@Override
					public void onCallback() {
						finish();
					}
				});
			} else {
				onToast(result);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case UI_EVENT_Submit:
			try {
				ContentIcon iconContent = (ContentIcon) layout_container.getLabel("xwimagepath");
				// The card image is uploaded first. If the upload fails, break skips building and
				// submitting the contact, so handleMessage gets no message, and the toast goes
				// through runOnUiThread.
				if (iconContent != null && !iconContent.uploadIcon()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onToast("上传头像失败");
						}
					});
					break;
				}
				// A contact restored from saved state keeps its id, so resubmitting after
				// recreation reuses the same id instead of generating a new UUID.
				if (contact == null) {
					contact = new BizCustContactDALEx();
					contact.setXwcontactid(UUID.randomUUID().toString());
				}
				setPropertity(contact);
				sethandleMessage(UI_EVENT_Submit, submitToService());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	private void sethandleMessage(int what, Object obj) {
		if (handler != null) {
			Message localMessage = handler.obtainMessage(what, obj);
			handler.sendMessage(localMessage);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// On first save, a contact with a new id is created; the form values are captured on
		// every save.
		if (contact == null) {
			contact = new BizCustContactDALEx();
			contact.setXwcontactid(UUID.randomUUID().toString());
		}
		setPropertity(contact);
		// The saved contact is read back both in onCreate and in onRestoreInstanceState.
		outState.putSerializable("contact", contact);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		contact = (BizCustContactDALEx) savedInstanceState.getSerializable("contact");
	}
	
	/**
	 * Returns the service's result string, which handleMessage treats as success only when it
	 * equals "200".
	 */
	public String submitToService() {
		BizCustContactService entity = new BizCustContactService();
		return entity.addContact(contact, customer);
	}
	
	protected void initLabelSuccess() {
		
	}

}
