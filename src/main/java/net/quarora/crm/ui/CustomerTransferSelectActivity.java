/*
 * First step of a customer transfer: shows the customers that can be transferred and lets the user
 * tick several of them. "Next" serializes the ticked customers to JSON and opens
 * CustomerTransferContactSelectActivity with request code 109. When that screen returns RESULT_OK,
 * this one finishes too, so both steps close together.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.model.CanTransferCustDetail;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.listview.CustomerTransferSelectListView;

public class CustomerTransferSelectActivity extends BasicSherlockActivity implements BasicUIEvent, Handler.Callback {
	public static final int UI_EVENT_Select = 101010101;
	private CustomerTransferSelectListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_customer_transefselect);
		init();
	}
	
	private void init(){
		listView =(CustomerTransferSelectListView)findViewById(R.id.customer_transefselect_listview);
		  getDefaultNavigation().setTitle("待转移客户");
		  getDefaultNavigation().setRightButton("下一步", submit);
		  getDefaultNavigation().getRightButton2().hide(true);
		listView = (CustomerTransferSelectListView) findViewById(R.id.customer_transefselect_listview);
	}
	View.OnClickListener submit =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			List<CanTransferCustDetail> selectedCustomer=listView.getSelected();
			// Nothing is sent when no customer is ticked; a toast asks the user to choose.
			if(selectedCustomer.size()==0){
				onToast("请选择需要转移的客户");
				return;
			}
			Intent i =new Intent(CustomerTransferSelectActivity.this,CustomerTransferContactSelectActivity.class);
			// The "transferData" key and the JSON list format must match what
			// CustomerTransferContactSelectActivity reads back with Gson.
			i.putExtra("transferData",new Gson().toJson(selectedCustomer));
			startActivityForResult(i,109);
		}
	};

	@Override
	public boolean handleMessage(Message message) {
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful transfer closes this screen; cancelling the next step returns here
		// with the selection still shown.
		if(requestCode==109&&resultCode==RESULT_OK){
			finish();
		}
	}
}
