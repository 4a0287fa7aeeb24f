/*
 * Chooses the new owner for the customers selected on the previous screen and submits the
 * transfer. Those customers arrive as JSON in the "transferData" extra and are parsed with Gson.
 * The submit button needs a selected contact, looks that person up by user number and asks for
 * confirmation. submitTask then sends, in the background, only the customers not already owned by
 * that person. A "200" result refreshes the customer list and the unread count, sets RESULT_OK and
 * finishes the activity.
 */
package net.quarora.crm.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.model.CanTransferCustDetail;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.CustomerObserver;
import net.quarora.crm.receiver.MessageObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

@SuppressLint({ "NewApi", "UseSparseArrays" })
public class CustomerTransferContactSelectActivity extends ContactSingleChoiceActivity {
	List<CanTransferCustDetail> customers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultNavigation().setTitle("选择新负责人");
		String selectedData=getIntent().getStringExtra("transferData");
		customers=new Gson().fromJson(selectedData,new TypeToken<List<CanTransferCustDetail>>(){}.getType());
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selection is a user number string, and it is used to look up the contact
				// below.
				String singleSelected=contactAdapter.getSingleChoiceSelected();
				if(TextUtils.isEmpty(singleSelected)){
					onToast("请选择人员");
					return;
				}
				final ContactDALEx manager = ContactDALEx.get().queryByUsernumber(singleSelected );
				// If no contact matches the number, the click does nothing and shows no message.
				if(manager!=null){
					SweetAlertDialog dialog=new SweetAlertDialog(CustomerTransferContactSelectActivity.this,
							SweetAlertDialog.NORMAL_TYPE);
					dialog.setTitleText("确定把选中客户转移给:"+manager.getUsername()+"?");
					dialog.setConfirmText("确定");
					dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// The dialog is closed before the background task shows its own
							// progress dialog.
							sweetAlertDialog.cancel();
							submitTask(manager);
						}
					});
					dialog.setCancelText("取消");
					dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.cancel();
						}
					});
					dialog.show();
				}
				
			}
		});
		getDefaultNavigation().getRightButton2().hide(true);
	}

	
	public void submitTask(final ContactDALEx selectedManager){
		new SimpleDialogTask(CustomerTransferContactSelectActivity.this){
			@Override
			public Object onAsync() {
				List<CanTransferCustDetail> transferCustDetails=new ArrayList<>();
				for(CanTransferCustDetail customer:customers){
					// A customer is skipped when its principal, turned into a string, equals the
					// selected user number. For example, with manager "1001", a customer whose
					// principal is 1001 is left out.
					if(selectedManager.getUsernumber().equals(""+customer.getXwprincipal()))continue;
							transferCustDetails.add(customer);
				}
				// If every customer was skipped, "200" is returned without any server call, so the
				// transfer is treated as a success.
				return transferCustDetails.size()==0?"200": ServiceFactory.CustomerService.TransferCustomer(transferCustDetails,selectedManager);
			}

			@Override
			public void onResult(Object obj) {
				String result = (String) obj;
				// A null result shows a generic failure message; any result other than "200" is
				// shown as the error text.
				if (result==null) {
					setDismissCallback(new OnDismissCallbackListener("客户转移失败", 1));
				} else if(result.equals("200")) {
					CustomerObserver.notifyList(CustomerTransferContactSelectActivity.this, CustomerObserver.ListType.AllCustomer);
					MessageObserver.notifyUnread(CustomerTransferContactSelectActivity.this);
					// RESULT_OK tells CustomerTransferSelectActivity, which waits on request code
					// 109, to close as well.
					setResult(RESULT_OK);
					setDismissCallback(new OnDismissCallbackListener("客户转移成功") {

						@Override
						public void onCallback() {
							finish();
						}
					});
				}else{
					setDismissCallback(new OnDismissCallbackListener(result,
							1));
				}
			}
		}.startTask("正在添加客户...");
	}
}
