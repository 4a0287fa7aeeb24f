/*
 * Lets the user edit an existing business-customer contact. The contact comes from the intent
 * extra and is replaced by the matching local row when one exists. Field descriptors for the
 * contact entity are loaded in the background and built into an edit-mode label container, which
 * is then filled from the contact. On submit, the icon is uploaded, label values are copied back
 * into the contact, and the update service is called from execute(). The result returns through
 * the Handler to handleMessage, which shows a toast and, on "200", broadcasts a refresh and closes
 * the screen.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.service.BizCustContactService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentIcon;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * Acts as the BasicUIEvent target for UICore.eventTask and as the Handler callback, so execute()
 * produces the result that handleMessage() later shows.
 */
public class BizCustContactEditActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {
	/**
	 * Written by the background task in refreshFieldLayout and read in its onPostExecute; it stays
	 * null if no entity or descriptor list is found.
	 */
	private List<FieldDescriptDALEx> fieldDescripts;
	/**
	 * The contact is shared by the UI, the receiver and the submit path; setPropertity changes it
	 * in place before it is submitted or saved.
	 */
	private BizCustContactDALEx contact;
	private FieldLabelContainer layout_container;
	
	/**
	 * The same code serves as the eventTask id passed to execute() and as Message.what in
	 * handleMessage, so the two must stay equal.
	 */
	private static final int UI_EVENT_Submit = 101010101;
	/**
	 * Created after init(); until then sethandleMessage silently drops results.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			contact = (BizCustContactDALEx) savedInstanceState.getSerializable("contact");
		}
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_bizcustcontact_edit);
		init();
		handler = new Handler(this);
		// The detail screen sends this action after it fetches fresh details, so an open edit
		// screen reloads too; onDestroy unregisters it.
		registerReceiver(receiver, new IntentFilter("broadcast_refresh_bizcustcontact_info"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void init() {
		NavigationText navigation = new NavigationText(this);
		navigation.setTitle("编辑联系人");
		navigation.setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		setNavigation(navigation);
		// The extra is used only for its id when a local row exists, since the local row replaces
		// it; without a row the extra itself is edited.
		contact = (BizCustContactDALEx)getIntent().getSerializableExtra("contact"); 
		if(contact!=null){
			BizCustContactDALEx local_contact = BizCustContactDALEx.get().queryById(contact.getXwcontactid()); 
			if(local_contact!=null){
				contact = local_contact;
			}
			// The container is only set up when a contact was passed, so without one
			// layout_container stays null.
			layout_container = (FieldLabelContainer)findViewById(R.id.bccontact_edit_container);
			layout_container.setMode(FieldLabelContainer.Mode.EDIT);
			refreshFieldLayout();
		}
	}
	private void refreshFieldLayout(){
		new AsyncTask<String, Integer, String>(){
			@Override
			protected String doInBackground(String... params) {
				// The descriptor set is found by the entity's display name, then by that entity's
				// key.
				ExpandinfoDALEx expandinfo = ExpandinfoDALEx.get().queryByName("联系人");
				if(expandinfo!=null){
					fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(expandinfo.getKey());
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				// When no descriptors were found, no labels are built and the contact's values are
				// never shown.
				if (fieldDescripts!=null) {
					layout_container.addLabel(fieldDescripts);
					refreshView(contact);
				}
			}
		}.execute();
	}
	private void refreshView(BizCustContactDALEx contact){
		if(contact!=null){
			// Fixed annotated fields are filled first, then the expandable ones, so a key present
			// in both ends up with the expandable value.
			layout_container.setFieldValue(contact.getAnnotationFieldValue());
			layout_container.setFieldValue(contact.getExpandfields());
			ContentCustomerSelect custContent = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
			ContentBusinessSelect bizContent = (ContentBusinessSelect) layout_container.getLabel("xwopporid");
			// The customer link is filled from the contact and then hidden, so it is still
			// submitted but cannot be changed here; the business link is simply hidden.
			if(custContent!=null){
				CustomerDALEx customer = new CustomerDALEx();
				customer.setXwcustid(contact.getXwcustid());
				customer.setXwcustname(contact.getXwcustname());
				custContent.setFieldValue(customer);
				custContent.setVisibility(View.GONE);
			}
			if(bizContent!=null){
				bizContent.setVisibility(View.GONE);
			}
			ContentIcon label_image = (ContentIcon) layout_container.getLabel("xwimagepath");
			if(label_image!=null){
				label_image.setLabel("设置名片");
			}
		}
	}
	/**
	 * Copies label values back into the contact and stamps it with the last account, parsed as an
	 * integer, and the current time.
	 */
	private void setPropertity(){
		if(contact!=null){
			contact.setAnnotationField(layout_container.getFixFieldValue());
			contact.setExpandfields(layout_container.getExpandFieldValue());
			contact.setXwupdateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
			contact.setXwupdatetime(CommonUtil.getTime());
		}
	}
	
	@Override
	protected List<String> validate() {
		List<String> errors = new ArrayList<String>();
		// The container returns one combined message, and an empty string means no error, so the
		// list holds at most one entry.
		String vali_message = layout_container.validate();
		if(!TextUtils.isEmpty(vali_message)){                                                   
    		errors.add(vali_message);
    	}
		return errors;
	}

	@Override
	protected boolean submit() {		
		// The edit task starts only when the base submit returns true; this method returns true
		// either way.
		if(super.submit()){
			UICore.eventTask(this, this, UI_EVENT_Submit, "正在修改联系人信息...", null);
		}
		return true;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case UI_EVENT_Submit:
				String result = (String)msg.obj;
				// A null result means no reply, "200" means success, and any other string is shown
				// as the server's message.
				if(result==null){
					onToast("编辑失败");
				}else if(result.equals("200")){
					// This tells the detail screen to reload from the local store before this
					// screen closes when the toast is dismissed.
					sendBroadcast(new Intent("broadcast_refresh_bizcustcontact"));
					onToast(new OnDismissCallbackListener("编辑成功") {
						@Override
						public void onCallback() {
							finish();
						}
					});
				}else{
					onToast(result);
				}
				break;
	
			default:
				break;
		}
		
		// Returning false lets the Handler go on with its default handling.
		return false;
	}

	@Override
	public void execute(int what, Object obj) {
		switch (what) {
			case UI_EVENT_Submit:
				try {
					// The icon goes up first; if the upload fails, the method returns without
					// updating and without posting a message, so handleMessage never runs for this
					// attempt.
					ContentIcon label_image = (ContentIcon) layout_container.getLabel("xwimagepath");
					if(label_image!=null){
						boolean uplaodOk  = label_image.uploadIcon();
						if(!uplaodOk){
							this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									onToast("上传头像失败");
								}
							});
							return;
						}
					}
					setPropertity();
					BizCustContactService service = new BizCustContactService();
					Object value = service.updateContact(contact);
					// The service reply is sent to the UI thread; handleMessage casts it to
					// String.
					sethandleMessage(UI_EVENT_Submit, value);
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
			// Message.obtain takes a pooled Message already targeted at this handler.
			Message msg = Message.obtain(handler, what, obj);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			default:
				break;
		}
	}
	/**
	 * Called after onCreate, so this value replaces the contact that init loaded; the labels are
	 * not refilled here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		contact = (BizCustContactDALEx) savedInstanceState.getSerializable("contact");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Unsaved label edits are written into the contact before it is serialized, so they
		// outlive recreation.
		setPropertity();
		outState.putSerializable("contact", contact);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing local row leaves both the contact and the labels unchanged.
            if (intent.getAction().equals("broadcast_refresh_bizcustcontact_info")) {
            	BizCustContactDALEx local_contact = BizCustContactDALEx.get().queryById(contact.getXwcontactid());
            	if(local_contact!=null){
            		contact = local_contact;
            		refreshView(contact);
            	}
            }
        }
    };
    
}
