/*
 * Runs a settings screen with two auto-fill switches (weekly summary and daily report), a logout
 * button and a location mode choice. refreshView sets each switch from the stored function
 * setting, type 1 for weekly and type 2 for daily. It also sets the location field from the
 * "location" preference. Tapping a switch passes its event id to UICore.eventTask with this
 * activity as the BasicUIEvent. execute then calls SmartReminderService with the toggled status
 * and posts the returned string to handler. handleMessage refreshes the screen on "200" and
 * otherwise shows a toast.
 */
package net.quarora.crm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.location.LocationClientOption.LocationMode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.service.SmartReminderService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

public class CrmSettingActivity extends BasicSherlockActivity implements
		View.OnClickListener, BasicUIEvent, Handler.Callback {
	public static final int Event_Checkversion = 10101010;// 检查更新
	/**
	 * The switch event ids double as Message.what values, so execute and handleMessage match on
	 * the same constants.
	 */
	public static final int Event_Switch_WeeklySummary = 10101012;// 修改自动填写周总结
	public static final int Event_Switch_Daily = 10101013;// 修改自动填写日报

	Button btn_logout;
	CheckBox switch_weeklySummary;
	CheckBox switch_daily;
	Handler handler;
    private LabelEditText let_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		handler = new Handler(this);
		setContentView(R.layout.activity_myself_setting);
		getDefaultNavigation().setTitle("设置");
		btn_logout = (Button) findViewById(R.id.setting_btn_logout);

		switch_weeklySummary = (CheckBox) findViewById(R.id.setting_switch_weeklysummary);
		switch_daily = (CheckBox) findViewById(R.id.setting_switch_daily);
        let_location = (LabelEditText)findViewById(R.id.user_detail_location);
		switch_weeklySummary.setOnClickListener(this);
		switch_daily.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		refreshView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case has no break of its own and falls into default, which breaks.
		case R.id.setting_btn_logout:// 注销
			CrmAppContext.getInstance().logout();// 注销登录
		default:
			break;
		case R.id.setting_switch_weeklysummary:// 设置自动填写周总结

			UICore.eventTask(this, this, Event_Switch_WeeklySummary,
					"正在设置,请稍候...", null);
			break;
		case R.id.setting_switch_daily:// 设置自动填写日报
			UICore.eventTask(this, this, Event_Switch_Daily, "正在设置,请稍候...",
					null);
			break;
		}
	}

	private void refreshView() {// 刷新
        // Type 1 is the weekly summary and type 2 is the daily report, the same types execute
        // queries.
        FunctionsetDALEx functionset_weeklySummary = FunctionsetDALEx.get().queryByType(1);
        FunctionsetDALEx functionset_daily = FunctionsetDALEx.get().queryByType(2);

        // A switch is unchecked only when a record exists and its status is not 1. For example,
        // status 0 gives unchecked, and a missing record gives checked.
        if(functionset_daily!=null && functionset_daily.getXwstatus() != 1){
            switch_daily.setChecked(false);
        }else{
            switch_daily.setChecked(true);
        }
        if(functionset_weeklySummary!=null && functionset_weeklySummary.getXwstatus() != 1){
            switch_weeklySummary.setChecked(false);
        }else{
            switch_weeklySummary.setChecked(true);
        }

        // Maps the display text to the LocationMode string kept in preferences; LinkedHashMap
        // keeps this insertion order during iteration.
        LinkedHashMap<String,String> options = new LinkedHashMap<String, String>();
        options.put("网络定位", LocationMode.Hight_Accuracy.toString());
        options.put("设备定位", LocationMode.Device_Sensors.toString());
        let_location.setOptions(options);
        let_location.setOnOptionSelectedListener(new LabelEditText.OnOptionSelectedListener() {
            @Override
            public boolean onSelected(String option, String optionid) {
                // The stored value is the option id, which is the LocationMode string, not the
                // display text.
                CrmAppContext.getInstance().writePreferences("location",optionid);
                return false;
            }
        });
        // High accuracy is the default when no preference has been written.
        String select = CrmAppContext.getInstance().getPreferences().getString("location",LocationMode.Hight_Accuracy.toString());
        // Finds the display text whose value matches the stored mode; if none matches, the field's
        // value is left unset.
        for(Iterator<Map.Entry<String, String>> it = options.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, String> entry = it.next();
            String text=entry.getKey();
            String value=entry.getValue();
            if(value.equals(select)){
                let_location.setValue(text);
                break;
            }
        }
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case Event_Switch_WeeklySummary:// 自动填写周总结
			FunctionsetDALEx functionset_weeklySummary = FunctionsetDALEx.get()
					.queryByType(1);
			// Toggles the status: an existing record with status 0 becomes 1, and every other
			// case, including a missing record, becomes 0.
			int changeStatus = 0;
			if (functionset_weeklySummary != null
					&& functionset_weeklySummary.getXwstatus() == 0) {
				changeStatus = 1;
			} else
				changeStatus = 0;
			// The service's return value is posted under the same event id so handleMessage can
			// tell which switch answered.
			sethandleMessage(Event_Switch_WeeklySummary, new SmartReminderService()
					.switchWeekly(changeStatus));

			break;

		case Event_Switch_Daily:
			FunctionsetDALEx functionset_daily = FunctionsetDALEx.get()
					.queryByType(2);
		
			int cStatus = 0;
			if (functionset_daily != null
					&& functionset_daily.getXwstatus() == 0) {
				cStatus = 1;
			} else
				cStatus = 0;

			sethandleMessage(Event_Switch_Daily, new SmartReminderService()
					.switchDaily(cStatus));
			break;

		}
	}

	/**
	 * Message.obtain takes a pooled message that targets handler; nothing is sent while handler is
	 * null.
	 */
	private void sethandleMessage(int what, Object obj) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			String res;
			switch (msg.what) {
			
			case Event_Switch_Daily: // 日报
				res = (String) msg.obj;
				// A null result shows a fixed failure toast, "200" rereads the settings through
				// refreshView, and any other string is shown as the toast text. A non-String obj
				// throws ClassCastException, which the catch below prints.
				if (msg.obj == null) {
					onToast("设置自动填写日报失败");
				} else if(res.equals("200")){//请求成功
					refreshView();
				}else
					onToast((String) msg.obj);
				break;
			case Event_Switch_WeeklySummary://周总结
			    
				res = (String) msg.obj;
				if (msg.obj == null) {
					onToast("设置自动填写周总结失败");
				} else if(res.equals("200")){
					refreshView();
				}else
					onToast((String) msg.obj);
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false whatever the outcome.
		return false;
	}

}
