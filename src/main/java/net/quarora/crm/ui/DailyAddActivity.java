/*
 * Lets the user write a daily report, choose reviewers and CC recipients, and submit it. onCreate
 * fills both grids from the recipient lists saved after the last successful submit. If neither
 * saved list exists, it starts a type-109 OfficeTask, and the "broadcast_office" receiver passes
 * that result to dealAddManager, which merges it into the reviewers. UICore.eventTask calls back
 * into execute with an event id, and execute posts its result through sethandleMessage to
 * handleMessage, which updates the UI. data_reviewers, data_cc and leadersMap are shared by all
 * these paths and by the two grid adapters.
 */
package net.quarora.crm.ui;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.SubmitMembersRecordDALEx;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.office.ManagersEntity;
import net.quarora.crm.data.entity.smartreminder.SmartDailyEntity;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.data.service.SmartReminderService;
import net.quarora.crm.receiver.DailyObserver;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.ui.adapter.WeeklyAddMembersAdapter;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class DailyAddActivity extends BasicSherlockActivity implements View.OnClickListener, BasicUIEvent, Handler.Callback{
	/**
	 * Event ids that UICore.eventTask, execute and handleMessage share: one routes report
	 * submission, the other the template fetch.
	 */
	private static final int Event_submit = 11112;	
	private static final int Event_template = 11113;	
	
	OfficeTask managersTask;
	
	DailyDALEx dalex;
	NoScrollGridView gridview_reviewers;
	NoScrollGridView gridview_cc;
	WeeklyAddMembersAdapter adapter_reviewers;
	WeeklyAddMembersAdapter adapter_cc;
	List<ContactDALEx> data_reviewers = new ArrayList<ContactDALEx>();
	List<ContactDALEx> data_cc = new ArrayList<ContactDALEx>();
	/**
	 * Leaders from the last manager lookup, keyed by usernumber in server order. onActivityResult
	 * uses it to skip reviewer picks that are already leaders, and onReduceClick drops entries
	 * from it.
	 */
	LinkedHashMap<String , ContactDALEx> leadersMap = new LinkedHashMap<String, ContactDALEx>();
	EditText edt_content;
	LabelEditText let_date;
	Handler handler;
	/**
	 * Only a successful broadcast whose taskType is 109, the type startManagerTask creates, is
	 * acted on. Any exception here is printed and ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("broadcast_office")) {
					int taskType = intent.getIntExtra("taskType", 0);
					boolean result = intent.getBooleanExtra("result", false);
					String response = intent.getStringExtra("response");
					if (result) {
						if (taskType == 109) {
							dealAddManager(response);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * The background step parses ManagersEntity, rebuilds leadersMap and returns the leaders
	 * first, followed by the already chosen reviewers who are not leaders. Example: reviewers
	 * [5,7] and leaders [7,9] give [7,9,5].
	 */
	private void dealAddManager(final String response) {
		new AsyncTask<String, Integer, List<ContactDALEx>>() {
			@Override
			protected List<ContactDALEx> doInBackground(String... arg0) {
				List<ContactDALEx> result = new ArrayList<ContactDALEx>();
				ManagersEntity entity = new Gson().fromJson(response, ManagersEntity.class);
				
				// Snapshot of the current reviewers keyed by usernumber, so reviewers with the
				// same usernumber collapse into one entry.
				LinkedHashMap<String, ContactDALEx> reviewersHasSeleceMap = new LinkedHashMap<String, ContactDALEx>();
				for(ContactDALEx c : data_reviewers){
					reviewersHasSeleceMap.put(c.getUsernumber(), c);
				}
				
				leadersMap.clear();
				for(int i = 0; entity.response_params != null && i < entity.response_params.length; i++){
					ContactDALEx contact = new ContactDALEx();
					contact.setLogourl(entity.response_params[i].logourl);
					contact.setUsername(entity.response_params[i].username);
					// Appending "" turns the numeric usernumber into the String key used
					// everywhere else.
					contact.setUsernumber(entity.response_params[i].usernumber + "");
					leadersMap.put(contact.getUsernumber(), contact);
					// Taking a leader out of the snapshot keeps that person from being appended a
					// second time at the end.
					if(reviewersHasSeleceMap.containsKey(contact.getUsernumber()))
						reviewersHasSeleceMap.remove(contact.getUsernumber());
					result.add(contact);
				}
				result.addAll(reviewersHasSeleceMap.values());
				return result;
			}
			// Anyone in the merged reviewer list is removed from data_cc, so after the merge no
			// usernumber sits in both grids.
			protected void onPostExecute(List<ContactDALEx> result) {
				for(ContactDALEx c : result){
					Iterator<ContactDALEx> it = data_cc.iterator();
			        while(it.hasNext()){
			            ContactDALEx contact = it.next();
			            if(c.getUsernumber().equals(contact.getUsernumber())){
			                it.remove();
			            }
			        }
				}

				data_reviewers.clear();
				data_reviewers.addAll(result);
				// Leaders fill the front of data_reviewers, so leadersMap.size()-1 is the index of
				// the last leader, or -1 when there are none.
				adapter_reviewers.setDisableReducePosition(leadersMap.size()-1);
				adapter_reviewers.notifyDataSetChanged();
				adapter_cc.notifyDataSetChanged();
            };
		}.execute();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		handler = new Handler(this);
		setContentView(R.layout.activity_daily_add);
		
		NavigationText navigation = new NavigationText(this);
		navigation.setTitle("写日报");
		navigation.setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		setNavigation(navigation);
		
		gridview_reviewers = (NoScrollGridView) findViewById(R.id.dailyadd_grid_reviewers);
		gridview_cc = (NoScrollGridView) findViewById(R.id.dailyadd_grid_cc);
		
		adapter_reviewers = new WeeklyAddMembersAdapter(this, data_reviewers, true, true);
		adapter_cc = new WeeklyAddMembersAdapter(this, data_cc, true, true);
		
		adapter_reviewers.setOnGridItemClickListener(onGridItemClickListener_reviewers);
		adapter_reviewers.setAllCanReduce(true);
		adapter_cc.setOnGridItemClickListener(onGridItemClickListener_cc);
		adapter_cc.setAllCanReduce(true);
		
		gridview_reviewers.setAdapter(adapter_reviewers);
		gridview_cc.setAdapter(adapter_cc);
		
		edt_content = (EditText) findViewById(R.id.dailyadd_edt_plan);
		let_date = (LabelEditText) findViewById(R.id.dailyadd_let_date);
		let_date.getLabelLayout().setGravity(Gravity.LEFT);
		// The date field starts at today's date in yyyy-MM-dd form.
		let_date.setDate(CommonUtil.getTime("yyyy-MM-dd"), "yyyy-MM-dd");
		
		let_date.setOnDateSelectedListener(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePick, int year, int month, int day) {
				// The picker's month is zero-based, so month 2 and day 5 become "-03-05" after the
				// add and the zero padding.
				String dateString = year + "-" + (month+1 < 10 ? "0"+(month+1) : (month+1)) + "-" + (day < 10 ? "0"+day : day);
				System.out.println("onDateSelect----------"+dateString);
				// If compare_date returns -1, the pick is rejected with a toast and the field
				// keeps its old date; otherwise the field takes the picked date.
				if(CommonUtil.compare_date(CommonUtil.getTime("yyyy-MM-dd"),dateString, "yyyy-MM-dd")==-1){
					DailyAddActivity.this.onToast("不能选择当前日期往后的日期");
				}else{
					let_date.setDate(year, month, day);;
				}
				
			}
		});
		
		// Brings back the reviewers saved after the last successful submit: the record holds
		// usernumbers, and queryByUsernumbers resolves them to contacts.
		SubmitMembersRecordDALEx record_reviewers = SubmitMembersRecordDALEx.get().queryByName("Submit_Daily_Receivenumbers");
		if(record_reviewers != null && !TextUtils.isEmpty(record_reviewers.getMembers())){
			List<ContactDALEx> reviewers = ContactDALEx.get().queryByUsernumbers(record_reviewers.getMembers());
			data_reviewers.addAll(reviewers);
			adapter_reviewers.notifyDataSetChanged();
		}
		
		SubmitMembersRecordDALEx record_cc = SubmitMembersRecordDALEx.get().queryByName("Submit_Daily_CCnumbers");
		if(record_cc != null && !TextUtils.isEmpty(record_cc.getMembers())){
			List<ContactDALEx> cc = ContactDALEx.get().queryByUsernumbers(record_cc.getMembers());
			data_cc.addAll(cc);
			adapter_cc.notifyDataSetChanged();
		}

		// The leader lookup runs only when both records are missing. A record with empty members
		// still counts as present and skips it.
		if (record_reviewers == null && record_cc == null) {
			startManagerTask();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_office");
		registerReceiver(receiver, filter);

		// The template is fetched when no type-2 function setting exists or when its xwstatus is
		// 1.
		FunctionsetDALEx setDALEx = FunctionsetDALEx.get().queryByType(2);
		if(setDALEx == null || (setDALEx != null && setDALEx.getXwstatus() == 1)){
			UICore.eventTask(this, this, Event_template, "获取日报模板中，请稍候...", null);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case Event_submit: {
					String result = (String) msg.obj;
					// An empty result shows a failure toast and "200" means success. Any other
					// string is shown to the user as the message.
					if(TextUtils.isEmpty(result)){
						onToast("提交失败");
					}else if(result.equals("200")){
						
						// One record object is reused for both saves, with its submitname and
						// members overwritten in between. The names match the ones onCreate reads,
						// so the next report starts with these recipients.
						SubmitMembersRecordDALEx record = SubmitMembersRecordDALEx.get();
						record.setSubmitname("Submit_Daily_CCnumbers");
						if(TextUtils.isEmpty(dalex.getCcsnum()))
							record.setMembers("");
						else
							record.setMembers(dalex.getCcsnum());
						SubmitMembersRecordDALEx.get().save(record);
			
						record.setSubmitname("Submit_Daily_Receivenumbers");
						if(TextUtils.isEmpty(dalex.getReviewersnum()))
							record.setMembers("");
						else
							record.setMembers(dalex.getReviewersnum());
						SubmitMembersRecordDALEx.get().save(record);
						
						DailyObserver.notifyAdd(this);
						// The activity closes only once the success toast is dismissed.
						onToast(new OnDismissCallbackListener("提交成功", 2) {
							@Override
							public void onCallback() {
								finish();
							}
						});
					}else{
						onToast(result);
					}
					break;
				} case Event_template :{
					String res = (String) msg.obj;
					SmartDailyEntity entity = new SmartDailyEntity();
					// Only onSuccess changes the content: it replaces the text with the template
					// summary. A timeout or an error only shows a toast.
					entity.handleResponse(res, new ResponseEntity.OnResponseListener() {
						@Override
						public void onTimeout() {
							onToast("获取模板失败");
						}

						@Override
						public void onSuccess(String responseString, ResponseEntity responseEntity) {
							SmartDailyEntity response = ((SmartDailyEntity)responseEntity);
							String template = response.response_params.summary;
							edt_content.setText(template);
						}

						@Override
						public void onError(String code, String errorMsg) {
							onToast("加载日报模板失败");
						}
					});
					break;
				}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
			case Event_submit:
				
				// Builds matching comma-joined lists of ids and names with no trailing comma:
				// reviewers 5 and 7 give "5,7", and an empty list gives "".
				StringBuffer sb_reviewers_name = new StringBuffer();
				StringBuffer sb_reviewers_id = new StringBuffer();
				for(int i = 0; i < data_reviewers.size(); i++){
					ContactDALEx contact = data_reviewers.get(i);
					sb_reviewers_id.append(contact.getUsernumber());
					sb_reviewers_name.append(contact.getUsername());
					if(i != data_reviewers.size() - 1){
						sb_reviewers_id.append(",");
						sb_reviewers_name.append(",");
					}
				}
				StringBuffer sb_cc_name = new StringBuffer();
				StringBuffer sb_cc_id = new StringBuffer();
				for(int i = 0; i < data_cc.size(); i++){
					ContactDALEx contact = data_cc.get(i);
					sb_cc_id.append(contact.getUsernumber());
					sb_cc_name.append(contact.getUsername());
					if(i != data_cc.size() - 1){
						sb_cc_id.append(",");
						sb_cc_name.append(",");
					}
				}
				// The sender is the contact for the last logged-in account, and setXwsender needs
				// its usernumber to parse as an int.
				ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
				dalex = new DailyDALEx();
				dalex.setCcsnum(sb_cc_id.toString());
				dalex.setCcsname(sb_cc_name.toString());
				dalex.setReviewersnum(sb_reviewers_id.toString());
				dalex.setReviewersname(sb_reviewers_name.toString());
				dalex.setXwcontent(edt_content.getText().toString());
				dalex.setXwsender(Integer.valueOf(me.getUsernumber()));
				dalex.setXwsendername(me.getUsername());
				dalex.setXwsendtime(CommonUtil.getTime());
				// Each submission gets a new random report id.
				dalex.setXwdailyid(UUID.randomUUID().toString());
				dalex.setXwdate(let_date.getValue());
				
				String result = new OfficeService().submitDaily(dalex);
				// dalex stays in a field so that handleMessage can save its recipient lists after
				// a "200" result.
				sethandleMessage(Event_submit, result);
				break;
			case Event_template:
				// The template is requested for the date currently shown in let_date.
				sethandleMessage(Event_template, new SmartReminderService().smartDaily(let_date.getValue()));
				break;
			default:
				break;
		}
	}

	
	/**
	 * If the handler has not been created yet, the result is dropped.
	 */
	private void sethandleMessage(int what, Object obj){
		if(handler != null){
			Message localMessage = Message.obtain(handler, what, obj);
			handler.sendMessage(localMessage);
		}
	}
	
	GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_reviewers = new GridViewBaseAdapter.OnGridItemClickListener() {
		@Override
		public void onItemClick(int position) {
		}
		
		@Override
		public void onReduceClick(int position, ContactDALEx dalex) {
			// Removing the usernumber from leadersMap as well lets a leader who was removed be
			// added again through the picker.
			data_reviewers.remove(position);
			leadersMap.remove(dalex.getUsernumber());
			adapter_reviewers.notifyDataSetChanged();
		}
		
		@Override
		public void onAddClick() {
			// Opens the contact picker with the current account, every reviewer and every CC
			// member already marked as selected. Request code 8711 sends the answer to the
			// reviewer branch of onActivityResult.
			Intent i = new Intent();
			i.setClass(DailyAddActivity.this, ContactMutipleChoiceActivity.class);
			try {
				List<String> selected = new ArrayList<String>();
				selected.add(CrmAppContext.getInstance().getLastAccount());
				for(ContactDALEx contact : data_reviewers){
					selected.add(contact.getUsernumber());
				}
				for(ContactDALEx contact : data_cc){
					selected.add(contact.getUsernumber());
				}
				i.putStringArrayListExtra("selectedMembers", (ArrayList<String>) selected);
				startActivityForResult(i, 8711);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onAddResult(List<ContactDALEx> newMembers) {
			
		}
	};
	
	GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_cc = new GridViewBaseAdapter.OnGridItemClickListener() {
		@Override
		public void onItemClick(int position) {}
		
		@Override
		public void onReduceClick(int position, ContactDALEx dalex) {
			data_cc.remove(position);
			adapter_cc.notifyDataSetChanged();
		}
		
		@Override
		public void onAddClick() {
			Intent i = new Intent();
			i.setClass(DailyAddActivity.this, ContactMutipleChoiceActivity.class);
			List<String> selected = new ArrayList<String>();
			selected.add(CrmAppContext.getInstance().getLastAccount());

			for(ContactDALEx contact : data_reviewers){
				selected.add(contact.getUsernumber());
			}
			for(ContactDALEx contact : data_cc){
				selected.add(contact.getUsernumber());
			}
			i.putStringArrayListExtra("selectedMembers", (ArrayList<String>) selected);
			// Request code 8712 sends the answer to the CC branch of onActivityResult.
			startActivityForResult(i, 8712);
			overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
		}

		@Override
		public void onAddResult(List<ContactDALEx> newMembers) {
			
		}
	};
	
	

	/**
	 * A task that is still running is cancelled before a new type-109 task starts. The receiver
	 * above handles results that carry this task type.
	 */
	public void startManagerTask() {
		if (managersTask != null && managersTask.getStatus() == AsyncTask.Status.RUNNING)
			managersTask.cancel(true);
		
		managersTask = new OfficeTask(this, 109);
		managersTask.startTask(this);
	}
	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		if(TextUtils.isEmpty(let_date.getValue()))
			result.add("请选择日期");
		else if(TextUtils.isEmpty(edt_content.getText().toString()))
			result.add("请输入日报内容");
		return result;
	}
	@Override
	protected boolean submit() {
		if(super.submit()){
			UICore.eventTask(DailyAddActivity.this, DailyAddActivity.this, Event_submit, "正在提交"+"数据，请稍候...", null);
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 8711){
			if(resultCode == RESULT_OK){
				// Picked usernumbers are resolved to contacts. Unknown numbers and people who are
				// already in leadersMap are skipped.
				List<String> selected = data.getStringArrayListExtra("members");
				for(String usernumber : selected){
					ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
					if(contact != null && !leadersMap.containsKey(contact.getUsernumber()))
						data_reviewers.add(contact);
				}
				adapter_reviewers.notifyDataSetChanged();
			}
		}else if(requestCode == 8712){
			if(resultCode == RESULT_OK){
				List<String> selected = data.getStringArrayListExtra("members");
				for(String usernumber : selected){
					ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
					// CC picks are added after resolving them to contacts, and unknown usernumbers
					// are skipped.
					if(contact != null){
						data_cc.add(contact);
					}
				}
				adapter_cc.notifyDataSetChanged();
			}
		}
	}
}
