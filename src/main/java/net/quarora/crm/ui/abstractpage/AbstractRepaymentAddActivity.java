/*
 * Runs a fixed five-field repayment form (contract, amount, payer, time, remark) whose submission
 * goes through UICore.eventTask and a Handler. eventTask calls execute with UI_EVENT_Submit, which
 * runs setProperty and submitData and posts the result to the Handler built in onCreate.
 * handleMessage then reads "200" as success, null as failure and any other string as a message to
 * show. Subclasses also supply a BusinesstaskTask through initTask and setTaskParams, which
 * startTask launches while the contract field shows loading.
 */
package net.quarora.crm.ui.abstractpage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.task.BusinesstaskTask;
import net.quarora.crm.ui.MultiMediaActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public abstract class AbstractRepaymentAddActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback {

	protected BusinesstaskTask task;

	/**
	 * 合同
	 */
	protected LabelEditText let_contract;
	/**
	 * 金额
	 */
	protected LabelEditText let_money;
	/**
	 * 还款人
	 */
	protected LabelEditText let_payname;
	/**
	 * 还款时间
	 */
	protected LabelEditText let_paytime;
	/**
	 * 备注
	 */
	protected LabelEditText let_remark;

	protected RepaymentDALEx repayment;
	
	/**
	 * Keyed by each field's label text, so two fields with the same label would keep only the last
	 * one put.
	 */
	private Map<String, LabelEditText> letMap = new HashMap<String, LabelEditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			letMap.clear();
		}
		CrmAppContext.setContext(this);
		setContentView(R.layout.activity_repaymentrecord_add);
		init();
		handler = new Handler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a still-running load task when the screen closes.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		getDefaultNavigation().setTitle("回款登记");
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		let_contract = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_contract);
		let_money = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_money);
		let_payname = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_payname);
		let_paytime = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_paytime);
		let_remark = (LabelEditText) findViewById(R.id.repaymentrecord_add_let_remark);
		letMap.put(let_contract.getLabel(), let_contract);
		letMap.put(let_money.getLabel(), let_money);
		letMap.put(let_payname.getLabel(), let_payname);
		letMap.put(let_paytime.getLabel(), let_paytime);
		letMap.put(let_remark.getLabel(), let_remark);
		// The payment time starts as the current date, so that field may pass validation without
		// user input.
		let_paytime.setDefaultDate(new Date());
	}

	/**
	 * 抽象 开启获取数据的Task的过程。
	 */
	protected void startTask() {
		// Cancels any running task before replacing it, so at most one task started here is
		// running.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		task = initTask();
		task.startTask(this, setTaskParams());
		// 合同需要 单独显示该标签的Loading状态
		let_contract.showLoading();
	}

	protected abstract BusinesstaskTask initTask();

	protected abstract Object[] setTaskParams();

	/**
	 * 抽象 封装提交的数据。
	 * 
	 */
	protected abstract void setProperty();

	protected abstract String submitData();

	/**
	 * 提交成功的回调
	 */
	protected abstract void submitSuccess();

	@Override
	protected List<String> validate() {
		List<String> errorText = new ArrayList<String>();
		// Each field whose validate() fails adds its own message; with amount and remark empty,
		// the list holds "请输入" plus each label.
		if (!let_contract.validate()) {
			errorText.add("请选择" + let_contract.getLabel());
		}
		if (!let_money.validate()) {
			errorText.add("请输入" + let_money.getLabel());
		}
		if (!let_payname.validate()) {
			errorText.add("请输入" + let_payname.getLabel());
		}
		if (!let_paytime.validate()) {
			errorText.add("请选择" + let_paytime.getLabel());
		}
		if (!let_remark.validate()) {
			errorText.add("请输入" + let_remark.getLabel());
		}
		return errorText;
	}

	@Override
	public void execute(int arg0, Object arg1) {
		switch (arg0) {
		case UI_EVENT_Submit:
			setProperty();
			// Posted through the Handler so that handleMessage handles the result on the main
			// thread, where that Handler was created.
			sethandleMessage(UI_EVENT_Submit, submitData());
			break;

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UI_EVENT_Submit:
			String result = (String) msg.obj;
			// null means submitData gave no result and shows a fixed failure toast; any string
			// other than "200" is shown as the error text.
			if (result == null) {
				onToast("新增回款登记失败");
			} else if (result.equals("200")) {
				// submitSuccess runs before the success dialog, and the activity finishes only
				// when that dialog is dismissed.
				submitSuccess();
				OnDismissCallbackListener dismissCallback = new OnDismissCallbackListener("新增回款登记成功", 2) {
					@Override
					public void onCallback() {
						super.onCallback();
						finish();
					}
				};

				onToast(dismissCallback);
			} else {
				onToast(result);
			}
			break;
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}

	private static final int UI_EVENT_Submit = 101010101;

	private Handler handler;

	private void sethandleMessage(int what, Object obj) {
		// If handler is null, the result is dropped and no toast appears.
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	protected boolean submit() {
		// Starts the event only when super.submit() returns true; the method itself always returns
		// true.
		if (super.submit()) {
			UICore.eventTask(this, this, UI_EVENT_Submit, "正在新增回款登记...", null);
		}
		return true;
	}

}
