/*
 * Records a repayment for one customer against one of its contracts. onCreate reads the customer
 * id, registers for business task broadcasts and starts the contract list task. The receiver keeps
 * the parsed contract list when the task reports success. Tapping the contract field shows the
 * stored contracts as single choices, or reruns the task if no list has arrived yet. setProperty
 * builds the repayment and a repayment dynamic sharing its id, and submitData posts both.
 * submitSuccess broadcasts refreshes of the customer list, detail and dynamics, the last one
 * carrying the new dynamic.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.biztask.CustomerContractidsEntity;
import net.quarora.crm.data.service.BizTaskService;
import net.quarora.crm.task.BusinesstaskTask;
import net.quarora.crm.ui.abstractpage.AbstractRepaymentAddActivity;
import net.quarora.crm.util.CommonUtil;

/**
 * 回款登记 of a customer (the "customerid" extra): the contract is picked from the customer's
 * contracts, and the repayment is posted with a repayment dynamic of the customer.
 */
public class CustomerRepaymentAddActivity extends AbstractRepaymentAddActivity {

	private String custid;
	private CustomerContractidsEntity contractidsEntity;
	private CustomerDynamicDALEx dynamic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		custid = getIntent().getStringExtra("customerid");
		super.onCreate(savedInstanceState);
		// filter is a field initialised where it is declared, so it already exists here although
		// it is declared further down.
		filter.addAction("broadcast_businesstask");
		registerReceiver(receiver, filter);

		let_contract.setOnContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contractidsEntity != null && contractidsEntity.response_params != null
						&& contractidsEntity.response_params.xwcontract != null) {
					LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
					// Options map contract name to id. LinkedHashMap keeps the server's order, and
					// two contracts with the same name keep only the later id.
					for (CustomerContractidsEntity.ResponseParams.Xwcontract c : contractidsEntity.response_params.xwcontract) {
						options.put(c.name, c.id);
					}
					let_contract.setOptions(options);
					let_contract.showSingleOptionsDialog();
				} else {
					// No list yet, because it is not loaded or the fetch failed, so fetch again
					// instead of opening an empty dialog.
					startTask();
				}
			}
		});
		startTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unconditional, matching the unconditional register in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	protected BusinesstaskTask initTask() {
		return new BusinesstaskTask(this, BusinesstaskTask.Task_CustomerContractList);
	}

	@Override
	protected Object[] setTaskParams() {
		return new Object[]{custid};
	}

	@Override
	protected void setProperty() {
		repayment = RepaymentDALEx.get();
		repayment.setXwpaymentid(UUID.randomUUID().toString());
		repayment.setXwcustid(custid);
		// The contract id is the chosen option's value, while the stored name is the text shown in
		// the field.
		repayment.setXwcontractid(let_contract.getValue());
		repayment.setXwcontractname(let_contract.getEditText().getText().toString());
		repayment.setXwmoney(let_money.getValue());
		repayment.setXwpayname(let_payname.getValue());
		repayment.setXwpaytime(let_paytime.getValue());
		repayment.setXwremark(let_remark.getValue());
		// Integer.valueOf requires the account id to be numeric.
		repayment.setXwcreateby(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));

		dynamic = CustomerDynamicDALEx.get();
		dynamic.setXwcontent("客户回款了！这是大家共同努力的结果，合作愉快！");
		dynamic.setXwcustid(custid);
		// the dynamic shares the repayment's id
		dynamic.setXwcustdynamicid(repayment.getXwpaymentid());
		dynamic.setXwsendtime(CommonUtil.getTime());
		dynamic.setXwdynamictype(IDynamic.DynamicType.Repayment.code);
		ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
		if (me != null) {
			dynamic.setXwsendname(me.getUsername());
			// Without a stored contact, the dynamic has no sender name or number.
			dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
		}
	}

	@Override
	protected String submitData() {
		return new BizTaskService().repaymentRecord(repayment, dynamic);
	}

	@Override
	protected void submitSuccess() {
		sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
		sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
		Intent i = new Intent("broadcast_refresh_customerdynamic");
		i.putExtra("dynamic", dynamic);
		sendBroadcast(i);
	}

	private final IntentFilter filter = new IntentFilter();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("broadcast_businesstask".equals(intent.getAction())
						&& intent.getIntExtra("taskType", 0) == BusinesstaskTask.Task_CustomerContractList) {
					if (let_contract != null) {
						let_contract.hideLoading();
					}
					if (intent.getBooleanExtra("result", false)) {
						// A failed result leaves contractidsEntity as it was. While it is null,
						// the next tap fetches again.
						contractidsEntity = new Gson().fromJson(intent.getStringExtra("response"), CustomerContractidsEntity.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
