/*
 * Settings screen showing the app version, update status and two auto-fill switches, with entries
 * for about, feedback, phone support, logout, version check and basic-data sync. Clicks needing
 * service or database work call UICore.eventTask with one of the event constants; execute does
 * that work for the code and posts the result through sethandleMessage to a Handler whose callback
 * is this activity, and handleMessage turns the result into a toast or a view refresh. refreshView
 * derives the labels and switch states from the cached version entity and FunctionsetDALEx rows;
 * it runs in onCreate, on the refresh broadcast, after an update is found and after a successful
 * switch change.
 */
package net.quarora.crm.ui;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.service.BasicDataService;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.data.service.SmartReminderService;
import net.quarora.crm.task.CheckVersionTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.MenuDialog;

import rx.functions.Action1;

public class SettingActivity extends BasicSherlockActivity implements View.OnClickListener ,BasicUIEvent,Handler.Callback{
	
	/**
	 * These codes serve both as the eventTask code handed to execute and as Message.what in
	 * handleMessage, so each must stay distinct.
	 */
	final public static int Event_Checkversion = 10101010;
	final public static int Event_Basicdata = 10101011;
	final public static int Event_Switch_WeeklySummary = 10101012;
	final public static int Event_Switch_Daily = 10101013;
	
	String groupid;
	
	Handler handler;
	
	RelativeLayout btn_about;
	RelativeLayout btn_checkversion;
	RelativeLayout btn_basicdata;
	RelativeLayout btn_feedback;
	Button btn_logout;
	RelativeLayout btn_phone;
	
	CheckBox switch_daily;
	CheckBox switch_weeklySummary;
	
	TextView tv_version;
	TextView tv_noupdate;
	ImageView iv_update;
	CheckversionEntity versionEntity;
	
	EditText edt_groupname;
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("broadcast_checkversion")){
			}else if(intent.getAction().equals("broadcast_refresh_setting")){
				refreshView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
        // Created with this activity as its callback, so every posted result arrives in
        // handleMessage on the thread that ran onCreate.
        handler = new Handler(this);
		setContentView(R.layout.activity_setting);
		getDefaultNavigation().setTitle("设置");
		btn_logout = (Button)findViewById(R.id.setting_btn_logout);
		btn_about = (RelativeLayout)findViewById(R.id.setting_btn_about);
		btn_checkversion = (RelativeLayout)findViewById(R.id.setting_btn_checkversion);
		btn_basicdata = (RelativeLayout)findViewById(R.id.setting_btn_basicdata);
		btn_feedback = (RelativeLayout)findViewById(R.id.setting_btn_feedback);
		btn_phone= (RelativeLayout)findViewById(R.id.setting_btn_phone);
		tv_version = (TextView) findViewById(R.id.setting_tv_version);
		tv_noupdate = (TextView) findViewById(R.id.setting_tv_noupdate);
		iv_update = (ImageView) findViewById(R.id.setting_tv_update);
		switch_weeklySummary = (CheckBox)findViewById(R.id.setting_switch_weeklysummary);
		switch_daily = (CheckBox)findViewById(R.id.setting_switch_daily);

		switch_weeklySummary.setOnClickListener(this);
		switch_daily.setOnClickListener(this);
		
		btn_about.setOnClickListener(this);

		btn_logout.setOnClickListener(this);
		btn_checkversion.setOnClickListener(this);
		btn_basicdata.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		btn_phone.setOnClickListener(this);

		refreshView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_checkversion");
		filter.addAction("broadcast_refresh_setting");
		registerReceiver(receiver, filter);
	}
	
	private void refreshView(){
		// With a version name of "a_2.1" and version code 35 the joined string is "a_2.1.35", the
		// part after the last underscore is "2.1.35" and the label reads "V2.1.35"; with no
		// underscore the whole string is used.
		String[] vArray = (CommonUtil.getVersion(SettingActivity.this)+"."+CommonUtil.getVersionCode(SettingActivity.this)).split("_");
		tv_version.setText("V"+vArray[vArray.length - 1]);
		
		versionEntity = CrmObjectCache.getInstance().getCheckversionEntity();
		// Three states: no cached check hides both indicators, a cached result with an update URL
		// shows the update icon, and a cached result without one shows the no-update text.
		boolean hasCheckUpdate = (versionEntity != null);
		if(!hasCheckUpdate){
			tv_noupdate.setVisibility(View.GONE);
			iv_update.setVisibility(View.GONE);
		}else{
			if(versionEntity.response_params != null){
				if(!TextUtils.isEmpty(versionEntity.response_params.updateurl)){
					tv_noupdate.setVisibility(View.GONE);
					iv_update.setVisibility(View.VISIBLE);
				}else{
					tv_noupdate.setVisibility(View.VISIBLE);
					iv_update.setVisibility(View.GONE);
				}
			}else{
				tv_noupdate.setVisibility(View.VISIBLE);
				iv_update.setVisibility(View.GONE);
			}
		}
		
		// Type 1 is the weekly summary row and type 2 the daily row, the same types execute reads
		// when toggling.
		FunctionsetDALEx functionset_weeklySummary=FunctionsetDALEx.get().queryByType(1);
		FunctionsetDALEx functionset_daily=FunctionsetDALEx.get().queryByType(2);
		
		// A missing row counts as enabled; only an existing row whose status is not 1 unchecks the
		// switch.
		if(functionset_daily!=null&&functionset_daily.getXwstatus() != 1){
			switch_daily.setChecked(false);
		}else{
			switch_daily.setChecked(true);
		}
		if(functionset_weeklySummary!=null&&functionset_weeklySummary.getXwstatus() != 1){
			switch_weeklySummary.setChecked(false);
		}else{
			switch_weeklySummary.setChecked(true);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_btn_about:
			startActivity(new Intent(SettingActivity.this, AboutActivity.class));
			break;
		case R.id.setting_switch_weeklysummary:
			// The checkbox has already flipped on click, but the requested state is decided in
			// execute from the stored row, not from the checkbox.
			UICore.eventTask(SettingActivity.this, this, Event_Switch_WeeklySummary, "正在设置,请稍候...", null);
			break;
		case R.id.setting_switch_daily:
			UICore.eventTask(SettingActivity.this, this, Event_Switch_Daily, "正在设置,请稍候...", null);
			break;
		case R.id.setting_btn_logout:
			CrmAppContext.getInstance().logout();
			break;
		case R.id.setting_btn_checkversion:
			UICore.eventTask(SettingActivity.this, this, Event_Checkversion, "正在检查更新，请稍候...", null);
			break;
		case R.id.setting_btn_basicdata:
			UICore.eventTask(SettingActivity.this, this, Event_Basicdata, "正在同步基础数据", null);
			break;
		case R.id.setting_btn_feedback:
			Intent i = new Intent();
			i.setClass(this, FeedbackActivity.class);
			startActivity(i);
			break;
		case R.id.setting_btn_phone:
			MenuDialog.Builder builder = new MenuDialog.Builder(this);
			builder.setTitle("提示")
					.setMessage("400-555-0100")
					.setNeutralButton("取消", null)
					.setPositiveButton("呼叫", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dashes are stripped so the digits form the tel: URI for ACTION_CALL.
							String telStr = "400-555-0100".replace("-", "");
							if (telStr != null && !telStr.equals("")) {
								final Uri uri = Uri.parse("tel:" + telStr);
								final Intent it = new Intent();
								it.setAction(android.content.Intent.ACTION_CALL);
								it.setData(uri);
								// From API 23 CALL_PHONE is a runtime permission, so the call
								// starts only if RxPermissions reports it granted; older versions
								// grant it at install and call directly.
								if (Build.VERSION.SDK_INT >= 23) {
									RxPermissions.getInstance(SettingActivity.this)
											.request("android.permission.CALL_PHONE")
											.subscribe(new Action1<Boolean>() {
												@Override
												public void call(Boolean aBoolean) {
													if(aBoolean){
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
		case R.id.setting_btn_sendqueue:
			startActivity(new Intent(SettingActivity.this, SendQueueListActivity.class));
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case Event_Checkversion:
				// A null or empty response is treated as a failed check.
				String checkversionString = (String)msg.obj;
				if(TextUtils.isEmpty(checkversionString)){ 
					onToast("检查更新失败");
				}else{
					versionEntity = new Gson().fromJson(checkversionString, CheckversionEntity.class);
					// A null entity or blank update URL means the installed version is current;
					// otherwise the entity is cached so later refreshView calls show the update
					// icon.
					if(versionEntity == null || TextUtils.isEmpty(versionEntity.response_params.updateurl)){ // 当前已经是最新版本
						onToastSuccess("已是最新版本");
					}else{
						CrmObjectCache.getInstance().setCheckversionEntity(versionEntity); // 缓存
						CheckVersionTask updateTask = new CheckVersionTask(SettingActivity.this); 
						updateTask.showUpdateDialog(versionEntity);
						refreshView();
					}
				}
				break;
			case Event_Basicdata:
                String result = (String) msg.obj;
				// For the sync and both switches, null means failure, "200" means success, and any
				// other string is shown as the error text.
				if (msg.obj == null) {
					onToast("同步基础数据失败");
				}else if(result.equals("200")) {  //同步基础数据成功
					onToast("同步基础数据成功");
				}else
				{
					onToast((String) msg.obj);
				}
				break;
			case Event_Switch_WeeklySummary:
                String res_weeklysummary = (String) msg.obj;
				if (msg.obj == null) {
					onToast("设置自动填写周总结失败");
				}else if(res_weeklysummary.equals("200")) {
					refreshView();
				}else
				{
					onToast((String) msg.obj);
				}
				break;
			case Event_Switch_Daily:
                String res_daily = (String) msg.obj;

				if (msg.obj == null) {
					onToast("设置自动填写日报失败");
				}else if(res_daily.equals("200")) {
					refreshView();
				}else
				{
					onToast((String) msg.obj);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false lets the Handler's own handleMessage run too, and a plain Handler's does
		// nothing.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
			case Event_Checkversion:
				LoginService entity_1 = new LoginService();
				String string_checkversion = entity_1.checkversion(
						CrmAppContext.getInstance().getLastAccount() + "",
						CommonUtil.getVersionCode(SettingActivity.this)
								+ "", "7", "8004");
				sethandleMessage(Event_Checkversion, string_checkversion);
				break;
			case Event_Basicdata:
				BasicDataService basicDataService = new BasicDataService();
				sethandleMessage(Event_Basicdata, basicDataService.incrementdata());
				break;
			case Event_Switch_WeeklySummary:
				FunctionsetDALEx functionset_weeklySummary=FunctionsetDALEx.get().queryByType(1);
				int weeklyStatus=0;
				// Toggles the stored state: status 0 requests 1, while status 1, any other value
				// or a missing row requests 0; a missing row therefore shows checked yet is
				// switched to 0.
				if(functionset_weeklySummary!=null&&functionset_weeklySummary.getXwstatus() == 0){
					weeklyStatus=1;
				}else{
					weeklyStatus=0;
				}
				SmartReminderService srs=new SmartReminderService();
				String result_weekly=srs.switchWeekly(weeklyStatus);
				sethandleMessage(Event_Switch_WeeklySummary, result_weekly);
				break;
			case Event_Switch_Daily:
				FunctionsetDALEx functionset_daily=FunctionsetDALEx.get().queryByType(2);
				int status=0;
				if(functionset_daily!=null&&functionset_daily.getXwstatus() == 0){
					status=1;
				}else{
					status=0;
				}
				SmartReminderService srs_daily=new SmartReminderService();
				String result_daily=srs_daily.switchDaily(status);
				sethandleMessage(Event_Switch_Daily, result_daily);
				break;
		}
	}

	private void sethandleMessage(int what, Object obj) {
		// A result posted while handler is null is silently dropped.
		if (handler != null) {
			Message message = Message.obtain(handler, what, obj);
			handler.sendMessage(message);
		}
	}

}
