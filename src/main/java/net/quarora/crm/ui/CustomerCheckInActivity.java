/*
 * Check-in screen for one customer; the base class supplies the address, remark and optional
 * photo. setProperty turns these into a check-in dynamic, saves it locally and queues it for
 * sending. onSubmitSuccess asks the customer lists and the customer info to refresh, passes the
 * dynamic along, and then finishes.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.ui.abstractpage.AbstractCheckInActivity;
import net.quarora.crm.util.CommonUtil;

public class CustomerCheckInActivity extends AbstractCheckInActivity {

	String customerid;
	CustomerDynamicDALEx dynamic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().setTitle(IDynamic.DynamicType.CheckIN.name);
		// Read after super.onCreate; when the extra is missing, the dynamic gets a null customer
		// id.
		customerid = getIntent().getStringExtra("customerid");
	}

	@Override
	protected void setProperty() {
		dynamic = new CustomerDynamicDALEx();
		// The sender name stays empty when the current account is not in the contact table.
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(
				CrmAppContext.getInstance().getLastAccount());
		// Each check-in gets a new random id.
		dynamic.setXwcustdynamicid(UUID.randomUUID().toString());
		dynamic.setXwcustid(customerid);
		dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		dynamic.setXwsendname(me != null ? me.getUsername() : "");
		dynamic.setXwsendtime(CommonUtil.getTime());
		dynamic.setXwdynamictype(IDynamic.DynamicType.CheckIN.code);
		// A photo is attached only when the base class has supplied fileDALEx.
		dynamic.setXwaddress(submitAddress);
		dynamic.setXwcontent(edt_remark.getText().toString());
		if (fileDALEx != null) {
			dynamic.setXwimagefile1(fileDALEx.getFileid());
			dynamic.setXwimageFilePath1(fileDALEx.getPath());
		}
		// The dynamic is saved locally first, then recorded in the send queue, then handed to the
		// queue handler.
		CustomerDynamicDALEx.get().save(dynamic);
		dynamic.saveSendQueue();
		SendQueueHandler.get().add(dynamic);
	}

	@Override
	protected void onSubmitSuccess() {
		sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
		sendBroadcast(new Intent("broadcast_refresh_relatedcustomer"));
		sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
		Intent i = new Intent("broadcast_refresh_customerdynamic");
		// Passes the same object that setProperty built, so setProperty must have run first.
		i.putExtra("dynamic", dynamic);
		sendBroadcast(i);
		finish();
	}

}
