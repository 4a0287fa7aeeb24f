/*
 * Builds a form for registering a contract against a business passed in the intent, then submits
 * it. Field labels are loaded from the database in an AsyncTask, and the customer and business
 * fields are filled in from that business and locked. On submit, execute runs on a worker thread,
 * validates the form, builds the contract and a "signed" business dynamic, and calls the service.
 * The reply goes back through the Handler to handleMessage. On success, the screen closes and
 * refresh broadcasts carry the new dynamic.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.BizTaskService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.content.ContentBusinessSelect;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;

/**
 * 新增合同界面
 *
 */
public class ContractRecordAddActivity extends MultiMediaActivity implements BasicUIEvent,Callback, OnClickListener{
	/**
	 * Event id used both by UICore.eventTask to call execute and by the Handler message that
	 * carries the service reply.
	 */
	private static final int UI_EVENT_Submit = 101010101;
	
	private Handler handler;
	private List<FieldDescriptDALEx> fieldDescripts;
	private FieldLabelContainer layout_container;
	
	/**
	 * contract and dynamic are built on the worker thread in execute; dynamic is read again in
	 * handleMessage for the refresh broadcast.
	 */
	ContractDALEx contract;
	BizDynamicDALEx dynamic;
	BusinessDALEx business;
	
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_contractrecord_add);
        init();
        handler = new Handler(this);
 	}

	private void init(){
		actionBar_title.setText("合同登记");
		actionBar_img_right.setVisibility(View.GONE);
		actionBar_tv_right.setVisibility(View.VISIBLE);
		actionBar_tv_right.setText("提交");
		actionBar_btn_right.setVisibility(View.VISIBLE);
		actionBar_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		// The launching intent must carry "business"; its opportunity and customer ids are copied
		// into the prefilled fields and into the contract.
		business = (BusinessDALEx)getIntent().getSerializableExtra("business");
		layout_container = (FieldLabelContainer)findViewById(R.id.contractrecord_add_container);
		layout_container.setMode(FieldLabelContainer.Mode.ADD);
		refreshFieldLayout();
	}
	
	/**
	 * 添加合同栏目的字段
	 */
	private void refreshFieldLayout(){
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The database lookup runs off the UI thread, and the labels are added back on it.
				// If no expand info is named "合同", fieldDescripts stays null and the form stays
				// empty.
				ExpandinfoDALEx expandinfo = ExpandinfoDALEx.get().queryByName("合同");
				if (expandinfo != null) {
					fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(expandinfo.getKey());
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (fieldDescripts != null) {
					layout_container.addLabel(fieldDescripts);
					
					// Labels are found by field name; a missing label is skipped, and a found one
					// is prefilled and made read-only so the contract cannot point at another
					// customer or business.
					ContentCustomerSelect contentCustomerSelect = (ContentCustomerSelect) layout_container
							.getLabel("xwcustid");
					ContentBusinessSelect contentBusinessSelect = (ContentBusinessSelect) layout_container
							.getLabel("xwopporid");
					if (contentBusinessSelect != null) {
						contentBusinessSelect.setFieldValue(business);
						contentBusinessSelect.setFieldReadOnly(true);
					}
					if (contentCustomerSelect != null) {
						contentCustomerSelect.setFieldValue(business.getXwcustid(), business.getXwcustname());
						contentCustomerSelect.setFieldReadOnly(true);
					}
				}
			}

		}.execute();
	}

	//检查数据
	@Override
	protected List<String> validate() {
		List<String> list = new ArrayList<String>();
		// The container returns one message for the first invalid field, or an empty one, so the
		// list holds at most one entry.
		String title = layout_container.validate();
		if(!TextUtils.isEmpty(title)){
			list.add(title);
		}
		return list;
	}
	
	/**
	 * 点击提交
	 */
	@Override
	protected boolean submit() {
		// The background submit starts only when the base class's submit returns true; the method
		// itself always returns true.
		if (super.submit()) {
			UICore.eventTask(this, this, UI_EVENT_Submit, "正在新增合同...", null);
		}
		return true;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case UI_EVENT_Submit:
			String response = (String)msg.obj;
			// A null reply means the call failed, "200" means success, and any other text is a
			// server message shown as a toast.
			if(response == null){
				onToast("新增合同失败");
			}else{
				if(response.equals("200")){
					Toast.makeText(ContractRecordAddActivity.this, "新增合同成功", Toast.LENGTH_SHORT).show();
					finish();
					sendBroadcast(new Intent("broadcast_refresh_mybusiness"));
					
					Intent refresh = new Intent("broadcast_refresh_businessdynamic");
					// The dynamic built in execute goes along with the refresh broadcast so that
					// listeners get the new entry itself.
					refresh.putExtra("dynamic",dynamic);
					sendBroadcast(refresh);
				}else{
					onToast(response);
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch(mes){
		case UI_EVENT_Submit:
			// This runs on a worker thread, so the validation message must be posted to the UI
			// thread before it can be shown.
			List<String> validateMap = validate();
			if (validateMap.size() != 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onToast(validateMap.get(0));
					}
				});
			}else{
				contract = ContractDALEx.get();
				// The contract gets a fresh random UUID, and the dynamic stores that same id as
				// its activity id, which links the two records.
				contract.setXwcontractid(UUID.randomUUID().toString());
				contract.setAnnotationField(layout_container.getFixFieldValue());
				contract.setXwopporid(business.getXwopporid());
				contract.setXwcustid(business.getXwcustid());
				contract.setExpandfields(layout_container.getExpandFieldValue());
				
				String content = "此商机成功签约了，诚挚感谢大家的鼎力支持！";
				dynamic= BizDynamicDALEx.get();
				dynamic.setXwcontent(content);
				dynamic.setXwoppor_activityid(contract.getXwcontractid());
				dynamic.setXwsendtime(CommonUtil.getTime());
				dynamic.setXwdynamictype(IDynamic.DynamicType.Contract.code);
				// The sender is the contact whose user number matches the last logged-in account;
				// if none matches, sender name and number stay unset. The user number must be
				// numeric for Integer.valueOf.
				ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
				if (contact != null) {
					dynamic.setXwsendername(contact.getUsername());
					dynamic.setXwsender(Integer.valueOf(contact.getUsernumber()));
				}
				dynamic.setXwopporid(contract.getXwopporid());
				
				BizTaskService bizTaskService = new BizTaskService();
				// The raw reply is posted to the Handler, and handleMessage reads it as a String.
				Object result = bizTaskService.sginRecord(contract, dynamic);
				sethandleMessage(UI_EVENT_Submit, result);
			}
			break;
		}
	}
	
	/**
	 * Posts the event to the UI thread; if the Handler has not been created yet, the message is
	 * dropped.
	 */
	private void sethandleMessage(int msg,final Object obj){
		if(handler != null){
			Message localMessage = Message.obtain(handler, msg, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		}
		
	}
}
