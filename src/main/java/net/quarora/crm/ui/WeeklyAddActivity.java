/*
 * Lets the user write a weekly plan for a chosen week, pick reviewers and CC recipients, and
 * submit it. onCreate fills the week picker and reloads the reviewer and CC lists stored after the
 * last successful submission. If neither stored record exists, it starts task 109, whose reply
 * arrives through the "broadcast_office" receiver and replaces the reviewer list with the returned
 * managers. The grid listeners open a contact picker, and onActivityResult appends the picked
 * contacts. submit builds a WeeklyDALEx on a background task, sends it through OfficeService, and
 * on a "200" reply saves both member lists for next time before finishing.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import net.quarora.crm.data.dalex.SubmitMembersRecordDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.entity.office.ManagersEntity;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.receiver.WeeklyObserver;
import net.quarora.crm.task.OfficeTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.ui.adapter.WeeklyAddMembersAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class WeeklyAddActivity extends BasicSherlockActivity {

	NoScrollGridView gridview_reviewers, gridview_cc;
	EditText edt_plan;
	LabelEditText let_week;

	WeekOfYearDALEx selectWeek;
	List<WeekOfYearDALEx> weeks;

	WeeklyAddMembersAdapter adapter_reviewers, adapter_cc;

	/**
	 * Reviewer and CC lists are shared by reference with their adapters, so every change here must
	 * be followed by notifyDataSetChanged on the matching adapter.
	 */
	List<ContactDALEx> data_reviewers = new ArrayList<ContactDALEx>();
	List<ContactDALEx> data_cc = new ArrayList<ContactDALEx>();
	/**
	 * Keyed by usernumber and holding the managers from the latest task 109 reply.
	 * onActivityResult skips picked reviewers whose number is a key here, and removing a reviewer
	 * from the grid drops its key so that person can be picked again.
	 */
	LinkedHashMap<String, ContactDALEx> leadersMap = new LinkedHashMap<String, ContactDALEx>();
	private static final int Event_submit = 11112;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_weekly_add);
		NavigationContainer navigation = new NavigationText(this).setTitle("周计划").setRightButton("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		setNavigation(navigation);

		gridview_reviewers = (NoScrollGridView) findViewById(R.id.weeklyadd_grid_reviewers);
		gridview_cc = (NoScrollGridView) findViewById(R.id.weeklyadd_grid_cc);

		adapter_reviewers = new WeeklyAddMembersAdapter(this, data_reviewers, true, true);
		adapter_reviewers.setAllCanReduce(true);
		adapter_reviewers.setOnGridItemClickListener(onGridItemClickListener_reviewers);

		adapter_cc = new WeeklyAddMembersAdapter(this, data_cc, true, true);
		adapter_cc.setOnGridItemClickListener(onGridItemClickListener_cc);
		adapter_cc.setAllCanReduce(true);
		gridview_reviewers.setAdapter(adapter_reviewers);
		gridview_cc.setAdapter(adapter_cc);
		edt_plan = (EditText) findViewById(R.id.weeklyadd_edt_plan);
		let_week = (LabelEditText) findViewById(R.id.weeklyadd_let_week);
		// Recent weeks feed the picker options; selectWeek starts as the week containing today and
		// is replaced whenever the user picks another option.
		weeks = WeekOfYearDALEx.get().queryRecentlyWeeks();
		selectWeek = WeekOfYearDALEx.get().queryToadyInWeek();
		// The picker is filled only when recent weeks exist; otherwise let_week keeps no value and
		// validate reports the missing date.
		if (weeks.size() != 0) {
			LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
			for (WeekOfYearDALEx w : weeks) {
				// Option text is "start 至 end" and maps to the week id, which comes back as
				// optionid in the listener below; two weeks with identical text would share one
				// entry, the later id winning.
				options.put(w.getXwstarttime() + " 至 " + w.getXwendtime(), w.getId());
			}
			let_week.setOptions(options);
			let_week.setValue(selectWeek.getXwstarttime() + " 至 " + selectWeek.getXwendtime());
			let_week.setLabel("第" + selectWeek.getXwweek() + "周");
			let_week.getLabelRedTextView().setVisibility(View.GONE);
			let_week.getLabelLayout().setGravity(android.view.Gravity.LEFT);
			let_week.getLabelLayout().setPadding(CommonUtil.dip2px(this, 10.0), 0, 0, 0);
			let_week.getLabelLayout().invalidate();
			let_week.setOnOptionSelectedListener(new LabelEditText.OnOptionSelectedListener() {
				@Override
				public boolean onSelected(String option, String optionid) {
					selectWeek = WeekOfYearDALEx.get().queryById(optionid);
					let_week.setValue(selectWeek.getXwstarttime() + " 至 " + selectWeek.getXwendtime());
					let_week.setLabel("第" + selectWeek.getXwweek() + "周");
					return false;
				}
			});
		}
		// These record names are the same ones written in onResult after a successful submit, so
		// the grids reopen with the previous submission's members.
		SubmitMembersRecordDALEx record_reviewers = SubmitMembersRecordDALEx.get().queryByName("Submit_Weekly_Receivenumbers");
		if (record_reviewers != null && !TextUtils.isEmpty(record_reviewers.getMembers())) {
			List<ContactDALEx> reviewers = ContactDALEx.get().queryByUsernumbers(record_reviewers.getMembers());
			data_reviewers.addAll(reviewers);
			adapter_reviewers.notifyDataSetChanged();
		}
		SubmitMembersRecordDALEx record_cc = SubmitMembersRecordDALEx.get().queryByName("Submit_Weekly_CCnumbers");
		if (record_cc != null && !TextUtils.isEmpty(record_cc.getMembers())) {
			List<ContactDALEx> cc = ContactDALEx.get().queryByUsernumbers(record_cc.getMembers());
			data_cc.addAll(cc);
			adapter_cc.notifyDataSetChanged();
		}
		// The manager lookup runs only when both records are absent; a stored record with empty
		// members still counts as present and skips it.
		if (record_reviewers == null && record_cc == null) {
			startManagerTask();
		}
		// Registered here and unregistered in onDestroy; the receiver field is assigned at
		// declaration, so the null check there always passes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_office");
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	OfficeTask managersTask;

	public void startManagerTask() {
		// A still-running earlier lookup is cancelled before being replaced, so at most one task
		// is tracked in managersTask.
		if (managersTask != null && managersTask.getStatus() == AsyncTask.Status.RUNNING) {
			managersTask.cancel(true);
		}
		// 109: managers (leaders) query
		managersTask = new OfficeTask(this, 109);
		managersTask.startTask(this, new Object[0]);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("broadcast_office")) {
					int taskType = intent.getIntExtra("taskType", 0);
					boolean result = intent.getBooleanExtra("result", false);
					String response = intent.getStringExtra("response");
					// Only successful replies for task 109 are handled; other office tasks
					// broadcasting the same action are ignored, and any exception in this handler
					// is caught and printed.
					if (result && taskType == 109) {
						// JSON parsing and list building run off the UI thread; the shared lists
						// are changed only in onPostExecute on the UI thread.
						new AsyncTask<String, Integer, List<ContactDALEx>>() {
							@Override
							protected List<ContactDALEx> doInBackground(String... arg0) {
								List<ContactDALEx> result = new ArrayList<ContactDALEx>();
								ManagersEntity entity = new Gson().fromJson(response, ManagersEntity.class);
								// Holds reviewers already chosen, keyed by usernumber, so those
								// who are also managers can be dropped and not listed twice.
								LinkedHashMap<String, ContactDALEx> reviewersHasSeleceMap = new LinkedHashMap<String, ContactDALEx>();
								for (ContactDALEx c : data_reviewers) {
									reviewersHasSeleceMap.put(c.getUsernumber(), c);
								}
								// leadersMap is rebuilt from this reply alone, so managers from
								// any earlier reply are forgotten.
								leadersMap.clear();
								for (int i = 0; entity.response_params != null && i < entity.response_params.length; i++) {
									ContactDALEx contact = new ContactDALEx();
									contact.setLogourl(entity.response_params[i].logourl);
									contact.setUsername(entity.response_params[i].username);
									// Appending "" turns the reply's usernumber into the String
									// key used by every other lookup in this class.
									contact.setUsernumber(entity.response_params[i].usernumber + "");
									leadersMap.put(contact.getUsernumber(), contact);
									if (reviewersHasSeleceMap.containsKey(contact.getUsernumber())) {
										reviewersHasSeleceMap.remove(contact.getUsernumber());
									}
									System.out.println("------------------ name = " + contact.getUsername() + "------------------");
									result.add(contact);
								}
								// Earlier reviewers who are not managers go after the managers.
								// Example: reviewers [A, B] and managers [B, C] give [B, C, A].
								result.addAll(reviewersHasSeleceMap.values());
								return result;
							}

							@Override
							protected void onPostExecute(List<ContactDALEx> result) {
								// Anyone now in the reviewer list is removed from CC, so one
								// person does not appear in both grids.
								for (ContactDALEx c : result) {
									Iterator<ContactDALEx> it = data_cc.iterator();
									while (it.hasNext()) {
										ContactDALEx contact = it.next();
										if (c.getUsernumber().equals(contact.getUsernumber())) {
											it.remove();
										}
									}
								}
								// The reviewer list is replaced as a whole rather than merged,
								// since result already contains the kept earlier reviewers.
								data_reviewers.clear();
								data_reviewers.addAll(result);
								adapter_reviewers.notifyDataSetChanged();
								adapter_cc.notifyDataSetChanged();
							};
						}.execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		if (TextUtils.isEmpty(let_week.getValue())) {
			result.add("请选择日期");
		} else if (TextUtils.isEmpty(edt_plan.getText().toString())) {
			result.add("请输入周计划");
		} else if (data_reviewers.size() == 0) {
			result.add("请选择批阅人");
		}
		return result;
	}

	GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_reviewers = new GridViewBaseAdapter.OnGridItemClickListener() {

		@Override
		public void onAddResult(List<ContactDALEx> newMembers) {

		}

		@Override
		public void onAddClick() {
			Intent i = new Intent();
			i.setClass(WeeklyAddActivity.this, ContactMutipleChoiceActivity.class);
			try {
				// Current reviewers, CC members and the signed-in account are passed to the picker
				// as already selected; the cast below works because this is an ArrayList.
				List<String> selected = new ArrayList<String>();
				for (ContactDALEx contact : data_reviewers) {
					selected.add(contact.getUsernumber());
				}
				for (ContactDALEx contact : data_cc) {
					selected.add(contact.getUsernumber());
				}
				selected.add(CrmAppContext.getInstance().getLastAccount());

				i.putStringArrayListExtra("selectedMembers", (ArrayList<String>) selected);
				// Request code 8711 routes the picker's reply to the reviewer branch of
				// onActivityResult.
				startActivityForResult(i, 8711);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onItemClick(int position) {

		}

		@Override
		public void onReduceClick(int position, ContactDALEx dalex) {
			// Removes by grid position, which must match the index in data_reviewers; the
			// leadersMap key is dropped too so this person is not filtered out if picked again.
			data_reviewers.remove(position);
			leadersMap.remove(dalex.getUsernumber());
			adapter_reviewers.notifyDataSetChanged();
		}

	};
	GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_cc = new GridViewBaseAdapter.OnGridItemClickListener() {

		@Override
		public void onAddResult(List<ContactDALEx> newMembers) {

		}

		@Override
		public void onAddClick() {
			Intent i = new Intent();
			i.setClass(WeeklyAddActivity.this, ContactMutipleChoiceActivity.class);

			// Same preselection as the reviewer picker, but request code 8712 sends the reply to
			// the CC branch.
			List<String> selected = new ArrayList<String>();
			for (ContactDALEx contact : data_reviewers) {
				selected.add(contact.getUsernumber());
			}
			for (ContactDALEx contact : data_cc) {
				selected.add(contact.getUsernumber());
			}
			selected.add(CrmAppContext.getInstance().getLastAccount());

			i.putStringArrayListExtra("selectedMembers", (ArrayList<String>) selected);
			startActivityForResult(i, 8712);
			overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
		}

		@Override
		public void onItemClick(int position) {

		}

		@Override
		public void onReduceClick(int position, ContactDALEx dalex) {
			data_cc.remove(position);
			adapter_cc.notifyDataSetChanged();
		}
	};
	WeeklyDALEx dalex;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8711) {
			if (resultCode == RESULT_OK) {
				// Each returned usernumber is looked up locally; numbers with no local contact are
				// skipped, as are reviewers whose number is a key in leadersMap.
				List<String> selected = data.getStringArrayListExtra("members");
				for (String usernumber : selected) {
					ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
					if (contact != null && !leadersMap.containsKey(contact.getUsernumber())) {
						data_reviewers.add(contact);
					}
				}
				adapter_reviewers.notifyDataSetChanged();
			}
		} else if (requestCode == 8712) {
			if (resultCode == RESULT_OK) {
				List<String> selected = data.getStringArrayListExtra("members");
				for (String usernumber : selected) {
					ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
					// CC picks have no leadersMap filter, so any contact found locally is
					// appended.
					if (contact != null) {
						data_cc.add(contact);
					}
				}
				adapter_cc.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected boolean submit() {
		// Nothing is sent unless super.submit() returns true, yet this method returns true in both
		// cases.
		if (super.submit()) {
			new SimpleDialogTask(this) {
				public Object onAsync() {
					StringBuffer sb_reviewers_name = new StringBuffer();
					StringBuffer sb_reviewers_id = new StringBuffer();
					// Numbers and names are joined with commas and no trailing comma. Example:
					// contacts 12/Ann and 34/Bob give "12,34" and "Ann,Bob"; an empty list gives
					// "".
					for (int i = 0; i < data_reviewers.size(); i++) {
						ContactDALEx c = data_reviewers.get(i);
						sb_reviewers_id.append(c.getUsernumber());
						sb_reviewers_name.append(c.getUsername());
						if (i != data_reviewers.size() - 1) {
							sb_reviewers_id.append(",");
							sb_reviewers_name.append(",");
						}
					}
					StringBuffer sb_cc_name = new StringBuffer();
					StringBuffer sb_cc_id = new StringBuffer();
					for (int i = 0; i < data_cc.size(); i++) {
						ContactDALEx c = data_cc.get(i);
						sb_cc_id.append(c.getUsernumber());
						sb_cc_name.append(c.getUsername());
						if (i != data_cc.size() - 1) {
							sb_cc_id.append(",");
							sb_cc_name.append(",");
						}
					}

					// The sender is the signed-in account's local contact; its usernumber must be
					// numeric, or Integer.valueOf below throws.
					ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
					// Kept in a field so onResult can read back the joined member numbers that
					// were submitted.
					dalex = new WeeklyDALEx();
					dalex.setCcsnum(sb_cc_id.toString());
					dalex.setCcsname(sb_cc_name.toString());
					dalex.setReviewersnum(sb_reviewers_id.toString());
					dalex.setReviewersname(sb_reviewers_name.toString());
					dalex.setXwdescript(edt_plan.getText().toString());
					dalex.setXwsender(Integer.valueOf(me.getUsernumber()));
					dalex.setXwsendername(me.getUsername());
					dalex.setXwsendtime(CommonUtil.getTime());
					// A fresh random id is generated for every submission.
					dalex.setXwweeklyid(UUID.randomUUID().toString());
					dalex.setXwweekdiviedid(selectWeek.getId());
					dalex.setXwweeklyplanid("");
					dalex.setXwweektime(selectWeek.getXwweek());
					dalex.setXwweektype(0);
					return new OfficeService().submitWeekly(dalex);
				};

				public void onResult(Object obj) {
					String result = (String) obj;
					// A null or empty reply counts as failure, "200" as success, and any other
					// reply text is shown to the user as the error.
					if (TextUtils.isEmpty(result)) {
						this.setDismissCallback(new OnDismissCallbackListener("提交周报失败", 1));
					} else if (result.equals("200")) {
						// One record object is saved twice: first under the CC name with the CC
						// numbers, then renamed and saved with the reviewer numbers.
						SubmitMembersRecordDALEx record = SubmitMembersRecordDALEx.get();
						record.setSubmitname("Submit_Weekly_CCnumbers");
						if (TextUtils.isEmpty(dalex.getCcsnum())) {
							record.setMembers("");
						} else {
							record.setMembers(dalex.getCcsnum());
						}
						SubmitMembersRecordDALEx.get().save(record);
						record.setSubmitname("Submit_Weekly_Receivenumbers");
						if (TextUtils.isEmpty(dalex.getReviewersnum())) {
							record.setMembers("");
						} else {
							record.setMembers(dalex.getReviewersnum());
						}
						SubmitMembersRecordDALEx.get().save(record);
						// Observers are told of the new weekly entry before the success dialog,
						// and the activity closes only once that dialog is dismissed.
						WeeklyObserver.notifyWeeklyAdd(WeeklyAddActivity.this);
						this.setDismissCallback(new OnDismissCallbackListener("提交成功") {
							@Override
							public void onCallback() {
								WeeklyAddActivity.this.finish();
							}
						});
					} else {
						this.setDismissCallback(new OnDismissCallbackListener(result, 1));
					}
				};
			}.startTask("正在提交数据，请稍候...");
		}
		return true;
	}
}
