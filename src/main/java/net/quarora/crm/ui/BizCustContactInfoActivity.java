/*
 * Shows a read-only view of a business-customer contact. Field descriptors are loaded in the
 * background and built into an info-mode container. A dialog task then asks the service for the
 * contact's details, broadcasts an info refresh, and calls refreshView. refreshView rereads the
 * contact from the local store, fills and hides labels, and shows the Edit button only to a
 * BusinessManager or to the contact's creator. A success broadcast from the edit screen brings the
 * contact back through the receiver.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.service.BizCustContactService;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentBase;
import net.quarora.crm.widget.fieldlabel.content.ContentContactType;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentDivide;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;
import net.quarora.crm.widget.fieldlabel.content.ContentIconName;
import net.quarora.crm.widget.navigation.NavigationText;

public class BizCustContactInfoActivity extends MultiMediaActivity{
	protected BizCustContactDALEx contact;
	private List<FieldDescriptDALEx> fieldDescripts;
	protected FieldLabelContainer layout_container;
	protected NavigationText navigation;
	/**
	 * Set by setPrivity from the list of disabled functions; it decides whether Edit is shown.
	 */
	DisablefuncDALEx.Role role;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizcustcontact_info);
		init();
		
        // filter is a field initialised at construction, so it already exists here; only the
        // refresh action is handled by the receiver.
        filter.addAction("Region_Choice");
        filter.addAction("broadcast_refresh_bizcustcontact");
        registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing and nulling the container lets later async callbacks see null and skip their UI
		// work.
		if(layout_container!=null){
			layout_container.clear();
		}
		if(fieldDescripts!=null){
			fieldDescripts.clear();
		}
		layout_container=null;
		fieldDescripts=null;
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void init() {
		navigation = new NavigationText(this);
		navigation.setTitle("联系人详情");
		navigation.setRightButton("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BizCustContactInfoActivity.this, BizCustContactEditActivity.class);
				// The edit screen gets the in-memory contact but reloads it from the local store
				// by id.
				intent.putExtra("contact", contact);
				startActivity(intent);
			}
		});
		setNavigation(navigation);
		contact = (BizCustContactDALEx)getIntent().getSerializableExtra("contact"); 
		if(contact!=null){
			layout_container = (FieldLabelContainer)findViewById(R.id.bccontact_info_container);
			layout_container.setMode(FieldLabelContainer.Mode.INFO);
			refreshFieldLayout();
			
		}
		
	}
	private void refreshFieldLayout(){
		new SimpleTask(){
			@Override
			protected Object doInBackground(String... params) {
				ExpandinfoDALEx expandinfo = ExpandinfoDALEx.get().queryByName("联系人");
				if(expandinfo!=null){
					fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(expandinfo.getKey());
				}
				return super.doInBackground(params);
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The container may be null if the activity was destroyed while the query ran.
				if (fieldDescripts!=null && layout_container!=null) {
					layout_container.addLabel(fieldDescripts);
					ContentBase xwopporid = (ContentBase) layout_container.getLabel("xwopporid");
					if(xwopporid!=null){
						xwopporid.setVisibility(View.GONE);
					}
					// Details are fetched only after the labels exist, so refreshView always has
					// labels to fill.
					new SimpleDialogTask(BizCustContactInfoActivity.this){
						@Override
						public Object onAsync() {
							BizCustContactService service = new BizCustContactService();
							// The returned object is not read in onResult; refreshView reads the
							// contact from the local store instead.
							return service.bizContactDetail(contact.getXwcontactid());
						}
						@Override
						public void onResult(Object obj) {
							//发广播，刷新界面
							sendBroadcast(new Intent("broadcast_refresh_bizcustcontact_info"));
							if(layout_container==null){
								return;
							}
							refreshView();
						}
					}.startTask("正在获取联系人详情...");
				}
			}
		}.startTask();
	}
	protected void refreshView(){
		// Edit permission is settled before the contact is replaced by its local row, so it uses
		// the current contact's creator.
		setPrivity();
		BizCustContactDALEx local_contact = BizCustContactDALEx.get().queryById(contact.getXwcontactid());
		if(local_contact!=null){
			contact = local_contact;
		}
		if(contact!=null){
			// The whole contact object is passed here, unlike the edit screen, which passes its
			// annotated field map.
			layout_container.setFieldValue(contact);
			layout_container.setFieldValue(contact.getExpandfields());
			ContentIcon label_image = (ContentIcon) layout_container.getLabel("xwimagepath");
			if(label_image!=null){
				label_image.setVisibility(View.GONE);
			}
			
			// Hides the third child of the container only when it is a divider.
			if(layout_container.getChildCount()>=3){
				View childView = layout_container.getChildAt(2);
				if(childView!=null && childView instanceof ContentDivide){
					childView.setVisibility(View.GONE);
				}
			}
			ContentCustomerSelect label_customer = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
			if(label_customer!=null){
				CustomerDALEx custDal = new CustomerDALEx();
				// A structured customer value is set only when both id and name are present;
				// otherwise, if the text box is still empty, the bare name is shown as text.
				if(!TextUtils.isEmpty(contact.getXwcustid())&&!TextUtils.isEmpty(contact.getXwcustname())){
					custDal.setXwcustid(contact.getXwcustid());
					custDal.setXwcustname(contact.getXwcustname());
					label_customer.setFieldValue(custDal);
				}
				if(TextUtils.isEmpty(label_customer.getEditText().getEditableText().toString())){
					label_customer.setValue(contact.getXwcustname());
				}
			}
			
			ContentIconName label_name = (ContentIconName) layout_container.getLabel("xwcontactname");
			if(label_name!=null){
				// The plain name row is hidden and its icon view is used, showing the image path
				// and the contact type text.
				label_name.getRoot().setVisibility(View.GONE);
				label_name.getIconView().setVisibility(View.VISIBLE);
				label_name.getIconView().setFieldValue(contact.getXwimagepath());
				label_name.getIconView().setText2(BizCustContactDALEx.ContactType.macth(contact.getXwcontacttype()));
			}
			
			ContentContactType contacttype = (ContentContactType)layout_container.getLabel("xwcontacttype");
			if(contacttype!=null){
				contacttype.setVisibility(View.GONE);
			}
		}
		
	}
	
	protected void setPrivity(){
		role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
		String eAccount = CrmAppContext.getInstance().getLastAccount();
		// A BusinessManager may edit any contact; other users may edit only contacts they created.
		boolean isMarketingExecutor = role == DisablefuncDALEx.Role.BusinessManager;
		BizCustContactDALEx.get().customerContactEditable(contact.getXwcontactid(),eAccount);
		BizCustContactDALEx.get().businessContactEditable(contact.getXwcontactid(),eAccount);
		// The creator id is compared as a string with the last account, so "42" only matches
		// creator 42.
		boolean isContactCreater = eAccount.equals(String.valueOf(contact.getXwcreateby()));
		if(isMarketingExecutor){
			navigation.getRightButton().show();
		}else if(isContactCreater) {            
			navigation.getRightButton().show();
		} else {                                
			navigation.getRightButton().hide();
		}
		
	}
	
	IntentFilter filter = new IntentFilter();
    /**
     * Any exception from the reload or the redraw, such as one after onDestroy has nulled the
     * container, is printed and ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
        		if (intent.getAction().equals("broadcast_refresh_bizcustcontact")) {
        			// The in-memory contact is kept if no local row is found.
        			BizCustContactDALEx local_contact = BizCustContactDALEx.get().queryById(contact.getXwcontactid());
        			if(local_contact!=null){
        				contact = local_contact;
        			}
        			refreshView();        			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };

}
