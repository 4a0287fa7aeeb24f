/*
 * Records why a business opportunity was lost, using a reason picker filled from locally stored
 * lose reasons plus an optional free-text note. The navigation's submit button validates the
 * picker and then starts an event task through UICore. The task's execute builds a
 * lost-opportunity dynamic record, calls the business service and posts the reply string to a
 * Handler. handleMessage shows the result, and on a "200" reply it notifies observers and
 * broadcasts the new dynamic. The business and dynamic fields are filled in execute and only read
 * afterwards in handleMessage, so that order must hold.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.basedata.LoseopporreasonDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BusinessLoseAddActivity extends MultiMediaActivity implements BasicUIEvent, Handler.Callback{

	/**
	 * The same code is used to start the event task and to tag the Handler message, so execute and
	 * handleMessage handle the same step.
	 */
	private static final int EVENT_SUBMIT = 0x1041;
	
	private EditText edt_content;
	private LabelEditText let_reason;

	/**
	 * Comes only from the "businessid" extra; when it is missing, init never binds the reason
	 * widgets or loads their options.
	 */
	private String businessid;
	private BusinessDALEx business;
	
	/**
	 * Rebuilt on every submit in execute, then sent in the refresh broadcast, so it always holds
	 * the most recent attempt.
	 */
	private BizDynamicDALEx dynamic;
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		CrmAppContext.setContext(this);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_business_lose);
		init();
		// The activity is the Handler's callback, so replies posted by sethandleMessage arrive in
		// handleMessage; until this line runs, sethandleMessage drops them.
		handler = new Handler(this);
	}
	
	private void init() {
		NavigationText navigation = new NavigationText(this);
		navigation.setTitle("输单原因");
		navigation.setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		businessid = getIntent().getStringExtra("businessid");
		if(businessid == null){
			navigation.getRightButton().hide();
		}else{
			setNavigation(navigation);
			edt_content = (EditText) findViewById(R.id.business_lose_content);
			
			let_reason = (LabelEditText) findViewById(R.id.business_lose_let);
			
			// A LinkedHashMap keeps insertion order, so "无" with an empty value is listed first,
			// then the reasons in query order; reasons with the same text collapse into one entry
			// because the text is both key and value.
			LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
			options.put("无", "");
			List<LoseopporreasonDALEx> reasons = LoseopporreasonDALEx.get().queryAll();
			for(LoseopporreasonDALEx reason : reasons){
				options.put(reason.getXwreason(), reason.getXwreason());
			}
			let_reason.setOptions(options);
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case EVENT_SUBMIT:
			String result = (String) message.obj;
			// A null reply counts as failure, "200" counts as success, and any other string is
			// shown to the user as the error text.
			if(result == null){
				onToast("输单失败");
			}else
			//处理输单接口数据,返回正确
			if(result.equals("200")){
				// Dismissing the success toast closes the screen through the callback.
				onToast(new OnDismissCallbackListener("输单成功", 2) {
					@Override
					public void onCallback() {
						finish();
					}
				});
				//利用通知弹出框所需数据
				BusinessObserver.notifyAbondan(this, business);
				//热更新
				Intent i = new Intent("broadcast_refresh_businessdynamic");
				i.putExtra("dynamic", dynamic);
				sendBroadcast(i);
			}else{
				//非正确提示
				onToast(result);
			}
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
	
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case EVENT_SUBMIT:
			String losereason = let_reason.getValue();
			String additionreason = edt_content.getText().toString();
			// For reason "价格" and note "预算不足", this builds "输单原因:价格。预算不足。"; an empty note leaves
			// only "输单原因:价格。".
			StringBuilder content = new StringBuilder();
			content.append("输单原因:");
			content.append(losereason+"。");
			if(!TextUtils.isEmpty(additionreason)){
				content.append(additionreason+"。");
			}
			//构造方法所需参数
			business = BusinessDALEx.get().queryById(businessid);
			// The current user supplies the sender name. The sender id is parsed with
			// Integer.valueOf, so a non-numeric account throws NumberFormatException.
			ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
			dynamic = BizDynamicDALEx.get();
			// A random UUID gives each submit a new activity id, so retries never reuse an id.
			dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
			dynamic.setXwopporid(businessid);
			dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
			dynamic.setXwsendername(me.getUsername());
			dynamic.setXwdynamictype(IDynamic.DynamicType.LostOppor.code);
			dynamic.setXwcontent(content.toString());
			dynamic.setXwsendtime(CommonUtil.getTime());
			// The service gets the business, the dynamic, and the raw reason and note, and its
			// string reply is passed on to handleMessage unchanged.
			String response = ServiceFactory.BusinessService.bizChanceLose(business,dynamic,losereason,additionreason);
			sethandleMessage(EVENT_SUBMIT, response);
			break;
		}
	}
	
	/**
	 * Wraps obj in a pooled Message; nothing is sent while handler is null.
	 */
	private void sethandleMessage(int what, Object obj){
		if(handler!=null){
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}
	
	@Override
	protected boolean submit() {
		// Hides the keyboard first. The task starts only when super.submit() approves, while true
		// is returned either way.
		keyboardControl(false, edt_content);
		if(super.submit()){
			UICore.eventTask(BusinessLoseAddActivity.this, this, EVENT_SUBMIT, "正在提交数据，请稍候...", null);
		}
		return true;
	}
	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		if(!let_reason.validate()){
			result.add("请选择输单原因");
		}
		return result;
	}
}
