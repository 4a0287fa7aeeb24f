/*
 * Records a check-in activity against a business opportunity, using the address, remark and
 * optional photo that the base check-in page collects. setProperty saves the activity locally,
 * queues it for sending and bumps the opportunity's visit count. onSubmitSuccess then notifies
 * observers, broadcasts the activity and closes the page.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.ui.abstractpage.AbstractCheckInActivity;
import net.quarora.crm.util.CommonUtil;

public class BusinessCheckInActivity extends AbstractCheckInActivity {
	
	String businessid;
	BizDynamicDALEx dynamic;
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigation.setTitle(IDynamic.DynamicType.CheckIN.name);
		// The opportunity id from the intent is both the activity's parent id and the key used to
		// look up the local business record.
		businessid = getIntent().getStringExtra("businessid");
	}
	
	@Override
	protected void setProperty() {
		dynamic = new BizDynamicDALEx();
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
		dynamic.setXwopporid(businessid);
		dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
		dynamic.setXwsendername(me != null ? me.getUsername() : "");
		dynamic.setXwsendtime(CommonUtil.getTime());
		dynamic.setXwdynamictype(IDynamic.DynamicType.CheckIN.code);
		dynamic.setXwaddress(submitAddress);
		dynamic.setXwcontent(edt_remark.getText().toString());
		// The image id and path are set only when the base page holds an attached file.
		if (fileDALEx!=null) {
			dynamic.setXwimagefile1(fileDALEx.getFileid());
			dynamic.setXwimageFilePath1(fileDALEx.getPath());
		}
		
		// The activity is saved locally, marked in the send queue and then handed to
		// SendQueueHandler, so the upload happens outside this method.
		dynamic.save(dynamic);
		dynamic.saveSendQueue();
		SendQueueHandler.get().add(dynamic);
		
		BusinessDALEx business = BusinessDALEx.get().queryById(businessid);
		if (business!=null) {
			// The visit counter is incremented and saved only when the opportunity exists locally.
			business.setVisit(business.getVisit()+1);
			business.save(business);
		}
		
	}
	@Override
	protected void onSubmitSuccess() {
		BusinessObserver.notifyInfo(this, businessid);
		BusinessDALEx business = BusinessDALEx.get().queryById(businessid);
		// Info observers get the id in every case, while list observers are notified only when the
		// local record is found.
		if (business!=null) BusinessObserver.notifyList(this, business);
		Intent intent = new Intent("broadcast_refresh_businessdynamic");
		intent.putExtra("dynamic", dynamic);
		sendBroadcast(intent);
		finish();
	}
	
}
