/*
 * Runs the free-trial sign-up screen: the user fills in name, company, scale, industry, email and
 * phone, asks for an SMS code, and submits. Work requested with Event_Code or Event_Submit goes
 * through UICore.eventTask with this activity as the BasicUIEvent, so execute calls
 * QuickexperienceService. Execute then posts the result through sethandleMessage to the handler,
 * and handleMessage reacts to it. A "200" submit result opens FreeTrialSuccessActivity for a
 * result. A RESULT_OK reply from that screen closes this one too.
 */
package net.quarora.crm.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FreeTrialDALEx;
import net.quarora.crm.data.service.QuickexperienceService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.CheckBoxLabel;
import net.quarora.crm.widget.CheckCodeButton;
import net.quarora.crm.widget.PopDialog;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class FreeTrialActivity extends BasicSherlockActivity implements
		View.OnClickListener, BasicUIEvent, Handler.Callback {
	/**
	 * Used as both the eventTask code and the Message.what value, so execute and handleMessage
	 * must switch on the same constants.
	 */
	public static final int Event_Code = 10101010;
	public static final int Event_Submit = 10101011;

	/**
	 * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired or
	 * unregisterReceiver throws.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private LabelEditText let_username;
	private LabelEditText let_enterpisename;
	private LabelEditText let_scale;
	private LabelEditText let_industry;
	private LabelEditText let_email;
	private LabelEditText let_phone;

	private CheckCodeButton btn_code;
	private LabelEditText let_code;
	private CheckBoxLabel cbl_agreement;

	private TextView tv_agreement;
	private TextView tv_nonecode;

	private Button btn_submit;

	private LinearLayout btn_nonecode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		// Created on the UI thread, so results posted from execute reach handleMessage on that
		// thread, where toasts and view changes are allowed.
		this.handler = new Handler(this);
		setContentView(R.layout.activity_freetrial);
		NavigationContainer navigation = new NavigationText(this).setTitle("免费试用").build();
		navigation.getRightButton().hide();
		setNavigation(navigation);

		let_username = (LabelEditText) findViewById(R.id.freetrial_let_username);
		let_enterpisename = (LabelEditText) findViewById(R.id.freetrial_let_enterprisename);
		let_scale = (LabelEditText) findViewById(R.id.freetrial_let_scale);
		let_phone = (LabelEditText) findViewById(R.id.freetrial_let_phone);
		let_email = (LabelEditText) findViewById(R.id.freetrial_let_email);
		let_industry = (LabelEditText) findViewById(R.id.freetrial_let_industry);
		let_code = (LabelEditText) findViewById(R.id.freetrial_let_code);

		tv_agreement = (TextView) findViewById(R.id.freetrial_tv_agreement);
		tv_agreement
				.setText(Html.fromHtml("<u>" + tv_agreement.getText() + "</u>"));
		tv_agreement.setOnClickListener(this);

		// Both option maps put the placeholder "无" first with an empty value, and each real choice
		// maps to its index as a string.
		let_scale.setOptions(makeScale());
		let_industry.setOptions(makeIndustry());

		btn_submit = (Button) findViewById(R.id.freetrial_btn_submit);
		btn_submit.setOnClickListener(this);

		btn_code = let_code.getCheckcodeButton();
		btn_code.setVisibility(View.VISIBLE);
		btn_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks only length, so any validated value of 11 or more characters passes; a
				// shorter number gets a toast and no request.
				if (let_phone.validate()&&let_phone.getValue().length()>=11) {
					UICore.eventTask(FreeTrialActivity.this,
							FreeTrialActivity.this, Event_Code, "验证码获取中，请稍候...",
							null);
				}else{
					onToast("请输入11位手机号码");
				}
			
			}
		});

		cbl_agreement = (CheckBoxLabel) findViewById(R.id.freetrial_cbl_agreement);
		cbl_agreement
				.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking the agreement dims the submit background to alpha 90 and
						// blocks clicks; checking it restores full opacity at 255.
						if (isChecked) {
							btn_submit.getBackground().setAlpha(255);
							btn_submit.setClickable(true);
						} else {
							btn_submit.getBackground().setAlpha(90);
							btn_submit.setClickable(false);
						}
					}
				});
		// This is set after the listener is attached, so if setCheck notifies the listener, the
		// submit button starts in its enabled state.
		cbl_agreement.setCheck(true);

		tv_nonecode = (TextView) findViewById(R.id.freetrial_tv_nonecode);
		tv_nonecode.setText(Html.fromHtml("<u>" + tv_nonecode.getText()
				+ "</u>"));
		btn_nonecode = (LinearLayout) findViewById(R.id.freetrial_layout_nonecode);
		btn_nonecode.setOnClickListener(this);

		refreshView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_checkversion");
		filter.addAction("broadcast_refresh_setting");
		registerReceiver(receiver, filter);
	}

	private void refreshView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the code button's countdown so it does not keep running after the screen is gone.
		btn_code.stopTimer();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.freetrial_tv_agreement:
			startActivity(new Intent(this, AgreementDepictActivity.class));
			break;
		case R.id.freetrial_btn_submit:
			submit();
			break;
		case R.id.freetrial_layout_nonecode:
			PopDialog.Builder builder = new PopDialog.Builder(this)
					.setMainContentView(
							R.layout.activity_quickstart_helpmessage)
					.setNegativeIcon(R.drawable.login_cancellcall,
							null)
					.setPositiveIcon(R.drawable.login_callphone,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The dashes are stripped so the tel: URI carries digits only.
									String telStr = "400-555-0100".replace(
											"-", "");

									if (telStr != null && !telStr.equals("")) {
										Uri uri = Uri.parse("tel:" + telStr);
										final Intent it = new Intent();
										it.setAction(Intent.ACTION_CALL);
										it.setData(uri);
										
										// From Android 6.0 on, CALL_PHONE must be granted at
										// runtime, so the call starts only when the request
										// reports true. Older versions hold the permission from
										// install.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											RxPermissions.getInstance(FreeTrialActivity.this).request(
													Manifest.permission.CALL_PHONE)
													.subscribe(
															new Action1<Boolean>() {
																@Override
																public void call(Boolean aBoolean) {
																	if (aBoolean) {
																		startActivity(it);
																	}
																}
															});
										} else {
											startActivity(it);
										}
									}

								}
							});
			builder.create().show();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Event_Code:
			String result = (String) msg.obj;
			// Only the exact string "200" counts as success. Success starts the resend countdown,
			// and anything else, including null, just shows a failure toast.
			if ("200".equals(result)) {
				btn_code.startTimer();
				onToastSuccess("验证码通过短信下发，请注意查收");
			} else {
				onToast("获取验证码失败");
			}
			break;
		case Event_Submit:
			String res = (String) msg.obj;
			if("200".equals(res)){
				Intent intent=new Intent(this,FreeTrialSuccessActivity.class);
				// Any non-"200", non-null result is treated as a server message and shown to the
				// user as it is.
				startActivityForResult(intent, 111);
			}else if(res == null){
				onToast("注册失败");
			}else{
				onToast(res);
			}
			break;
		}
		// Returning false lets the Handler fall through to its own handleMessage after this one.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {

		switch (mes) {
		case Event_Code:
			String phone = let_phone.getValue();
			// Reads the phone at execution time, so the code goes to whatever number is in the
			// field when the task runs.
			sethandleMessage(Event_Code, new QuickexperienceService()
					.getsafecode(phone));
			break;
		case Event_Submit:
			FreeTrialDALEx freeTrial = new FreeTrialDALEx();
			freeTrial.setEmail(let_email.getValue());
			// Scale and industry values are the index strings from makeScale and makeIndustry. For
			// example, choosing "100-200" gives "2", which parses to 2.
			freeTrial.setEnterprisescope(	Integer.valueOf(let_scale.getValue()));
			// The enterprise name is stored in the fullname field, while the username comes from
			// let_username.
			freeTrial.setFullname(let_enterpisename.getValue());
			freeTrial.setIndustry(Integer.valueOf(let_industry.getValue()));
			freeTrial.setMobile(let_phone.getValue());
			freeTrial.setSafecode(let_code.getValue());
			freeTrial.setUsername(let_username.getValue());
			sethandleMessage(Event_Submit, new QuickexperienceService()
					.applayEnterpriseAccount(freeTrial));
			break;
		}
	}

	Handler handler;

	private void sethandleMessage(int what, Object obj) {
		// Posting is skipped when the handler is null, which is the case before onCreate has run.
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	public LinkedHashMap<String, String> makeIndustry() {
		String[] industry = { "渠道", "银行", "基金", "保险", "证券", "期货", "直销",
				"商务网", "百货", "能源", "铁路", "旅游票务", "食品", "饮料", "医药", "日化",
				"饲料", "农化", "烟草", "造纸", "化妆品", "酒类", "调味品", "连锁", "机械制造",
				"服装", "餐饮娱乐", "物流交通", "地产物业", "家电", "广告", "教育文化",
				"汽车", "软件电脑", "政府", "其他" };
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("无", "");
		for (int i = 0; i < industry.length; i++) {
			// Indices follow array order: "渠道" maps to "0", "银行" to "1" and "其他" to "35", so
			// reordering the array changes the codes sent to the server.
			options.put(industry[i], i + "");
		}
		return options;
	}

	public LinkedHashMap<String, String> makeScale() {
		String[] scale = { "0-50", "50-100", "100-200", "200-500", "500-1000",
				"1000以上" };
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		options.put("无", "");
		for (int i = 0; i < scale.length; i++) {
			options.put(scale[i], i + "");
		}
		return options;
	}

	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		if (!let_username.validate()) {
			result.add("请填写真实姓名，我们不会透露您的信息");
		}
		// The phone must pass the field's own check and have at least 11 characters. Every failed
		// check adds its message, so several errors can be reported at once.
		if (!let_phone.validate()||let_phone.getValue().length()<11) {
			result.add("请输入11位手机号码");
		}
		if (!let_email.validate()) {
			result.add("请输入正确的邮箱");
		}
		if (!let_email.getValue().contains("@")
				|| let_email.getValue().split("@").length != 2
				|| let_email.getValue().split("@")[0].length() > 18) {
			result.add("请输入正确的邮箱");
		}
		if (!let_enterpisename.validate()) {
			result.add("请填写真实名称，作为系统帐户信息");
		}
		if (!let_scale.validate()) {
			result.add("请选择企业规模");
		}
		if (!let_industry.validate()) {
			result.add("请选择所在行业");
		}
		// Only a minimum of 6 characters is enforced; longer codes pass this check.
		if (!let_code.validate()||let_code.getValue().length() <6) {
			result.add("请输入6位验证码");
		}
		return result;
	}

	@Override
	protected boolean submit() {
		boolean submitted = false;
		// The submit task starts only when the base class's submit returns true.
		if (super.submit()) {
			UICore.eventTask(this, this, Event_Submit, "注册中，请稍候...", null);
			submitted = true;
		}
		return submitted;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);    
		// The request code is not checked, so any child activity returning RESULT_OK closes this
		// screen.
		if(resultCode==RESULT_OK){
			finish();
		}
	}
}
