/*
 * Edits one saved daily report. The report id comes from the launching intent and is loaded
 * through DailyDALEx. Its date, content, reviewers and cc members fill a label field, a text box
 * and two member grids. The grids show the data_reviewers and data_cc lists: reduce buttons shrink
 * them, and the contact picker grows them through onActivityResult. On submit, setProperty copies
 * the lists and text back into the same record, OfficeService sends it, and on success the chosen
 * members are kept as recent choices, DailyObserver is told, and the screen closes.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.SubmitMembersRecordDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.receiver.DailyObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.ui.adapter.WeeklyAddMembersAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 编辑日报
 */
public class DailyEditActivity extends BasicSherlockActivity{
	
	EditText edt_content;
	NoScrollGridView gridview_reviewers, gridview_cc;
	WeeklyAddMembersAdapter adapter_reviewers, adapter_cc;
	LabelEditText let_date;
	
	/**
	 * These lists are handed to the two adapters, and each change to them is followed by
	 * notifyDataSetChanged on the matching adapter.
	 */
	List<ContactDALEx> data_reviewers = new ArrayList<ContactDALEx>();
	List<ContactDALEx> data_cc = new ArrayList<ContactDALEx>();
	/**
	 * Keyed by user number; reviewer numbers present here are skipped when picker results arrive,
	 * and a removed reviewer's number is taken out.
	 */
	LinkedHashMap<String, ContactDALEx> leadersMap = new LinkedHashMap<String, ContactDALEx>();
	
	/**
	 * When this is null, refreshView leaves the form empty and the upload returns null, which
	 * onResult reports as a failure.
	 */
	DailyDALEx dalex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_edit);
		
		NavigationText navigation = new NavigationText(DailyEditActivity.this);
		navigation.setTitle("编辑日报");
		navigation.setRightButton("提交", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		setNavigation(navigation);
		
		String dailyid = getIntent().getStringExtra("dailyid");
		dalex = DailyDALEx.get().queryById(dailyid);
		
		gridview_reviewers = (NoScrollGridView)findViewById(R.id.dailyedit_grid_reviewers);
		gridview_cc = (NoScrollGridView)findViewById(R.id.dailyedit_grid_cc);
		adapter_reviewers = new WeeklyAddMembersAdapter(this, data_reviewers, true, true);
		adapter_cc = new WeeklyAddMembersAdapter(this, data_cc, true, true);
		
		adapter_reviewers.setOnGridItemClickListener(onGridItemClickListener_reviewers);
		adapter_reviewers.setAllCanReduce(true);
		adapter_cc.setOnGridItemClickListener(onGridItemClickListener_cc);
		adapter_cc.setAllCanReduce(true);
		
		gridview_reviewers.setAdapter(adapter_reviewers);
		gridview_cc.setAdapter(adapter_cc);
		
		edt_content = (EditText)findViewById(R.id.dailyedit_edt_plan);
		
		let_date = (LabelEditText)findViewById(R.id.dailyedit_let_date);
		let_date.getLabelLayout().setGravity(Gravity.LEFT);
		let_date.getLabelLayout().setPadding(CommonUtil.dip2px(this, 10), 0, 0, 0);
		
		// Runs last because it fills both the views and the grid lists that the adapters were just
		// built on.
		refreshView(dalex);
	}
	
	/**
	 * Reviewer and cc fields hold comma-separated user names; each part is looked up by user name
	 * and parts with no contact are dropped, so "a,b" with only a known yields one member. An
	 * empty field leaves that grid's list as it is.
	 */
	private void refreshView(DailyDALEx dalex){
		if(dalex == null){
			return;
		}
		let_date.setValue(dalex.getXwdate());
		
		edt_content.setText(dalex.getXwcontent());
		
		if(!TextUtils.isEmpty(dalex.getReviewersname())){
			data_reviewers.clear();
			String[] reviewers = dalex.getReviewersname().split(",");
			for(String number : reviewers){
				ContactDALEx cdalex = ContactDALEx.get().queryByUsername(number);
				if(cdalex != null){
					data_reviewers.add(cdalex);
				}
			}
			adapter_reviewers.notifyDataSetChanged();
		}
		
		if(!TextUtils.isEmpty(dalex.getCcsname())){
			data_cc.clear();
			String[] cc = dalex.getCcsname().split(",");
			for(String number : cc){
				ContactDALEx cdalex = ContactDALEx.get().queryByUsername(number);
				if(cdalex != null){
					data_cc.add(cdalex);
				}
			}
			adapter_cc.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only an empty content box blocks submission, with a prompt asking for the report content.
	 */
	@Override
	protected List<String> validate() {
		List<String> result = new ArrayList<String>();
		
		if(TextUtils.isEmpty(edt_content.getText().toString())){
			result.add("请输入日报内容");
		}
		return result;
	}
	
	/**
	 * The base submit result decides whether the upload task starts; the method returns true
	 * either way, and the upload outcome is reported only through the dialog.
	 */
	@Override
	protected boolean submit() {
		boolean validatepassed = super.submit();
		
		if(validatepassed == true){
			//上传
			SimpleDialogTask task = new SimpleDialogTask(this){

				@Override
				public Object onAsync() {
					// With no loaded record nothing is sent, and the null result takes the failure
					// branch in onResult.
					if(dalex == null) return null;
					// Must run before the upload so the server and the later recent-member records
					// see the edited lists and content.
					setProperty();
					OfficeService service = new OfficeService();
					return service.dailyUpdate(dalex);
				}

				@Override
				public void onResult(Object response) {
					String resultmsg = (String) response;
					// Only the exact string "200" counts as success; any other string is shown to
					// the user as the failure text.
					if("200".equals(response)){
						//最近提交汇报抄送人
						SubmitMembersRecordDALEx recent = SubmitMembersRecordDALEx.get();
						recent.setSubmitname("Submit_Daily_CCnumbers");
						if(TextUtils.isEmpty(dalex.getCcsnum())) recent.setMembers("");
						else
							recent.setMembers(dalex.getCcsnum());
						SubmitMembersRecordDALEx.get().save(recent);
						//最近提交汇报审批人
						recent.setSubmitname("Submit_Daily_Receivenumbers");
						if(TextUtils.isEmpty(dalex.getReviewersnum())) recent.setMembers("");
						else
							recent.setMembers(dalex.getReviewersnum());
						SubmitMembersRecordDALEx.get().save(recent);
						
						DailyObserver.notifyEdit(DailyEditActivity.this, dalex.getXwdailyid());
						// The activity finishes only when the success dialog is dismissed.
						setDismissCallback(new OnDismissCallbackListener("修改成功！"){

							@Override
							public void onCallback() {
								finish();
							}
						});
					}else{
						// A null result, from a missing record or from the service, shows a
						// generic failure text instead.
						if(response == null) setDismissCallback("修改失败", 1);
						else
							setDismissCallback(resultmsg, 1);
					}
				}
			};
			task.startTask("正在提交数据，请稍候...");
		}
		return true;
	}
	
	/**
	 * Each list becomes two parallel strings, user numbers and user names, with a comma only
	 * between entries: numbers 101 and 102 give "101,102", one entry gives "101", an empty list
	 * gives "". refreshView later splits the name strings, and submit records the number strings.
	 */
	private void setProperty(){
		StringBuffer sb_reviewers_name = new StringBuffer();
		StringBuffer sb_reviewers_id = new StringBuffer();
		for(int i=0; i<data_reviewers.size(); i++){
			ContactDALEx cdalex = data_reviewers.get(i);
			sb_reviewers_id.append(cdalex.getUsernumber());
			sb_reviewers_name.append(cdalex.getUsername());
			if(i != data_reviewers.size() -1 ){
				sb_reviewers_id.append(",");
				sb_reviewers_name.append(",");
			}
		}
		
		StringBuffer sb_cc_name = new StringBuffer();
		StringBuffer sb_cc_id = new StringBuffer();
		for(int i=0; i<data_cc.size(); i++){
			ContactDALEx cdalex = data_cc.get(i);
			sb_cc_id.append(cdalex.getUsernumber());
			sb_cc_name.append(cdalex.getUsername());
			if(i != data_cc.size() -1 ){
				sb_cc_id.append(",");
				sb_cc_name.append(",");
			}
		}
		
		dalex.setCcsnum(sb_cc_id.toString());
		dalex.setCcsname(sb_cc_name.toString());
		dalex.setReviewersnum(sb_reviewers_id.toString());
		dalex.setReviewersname(sb_reviewers_name.toString());
		dalex.setXwcontent(edt_content.getText().toString());
	}
	
	
	GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_reviewers = new GridViewBaseAdapter.OnGridItemClickListener() {
		
		@Override
		public void onReduceClick(int position, ContactDALEx dalex) {
			// Removes by grid position, then drops the contact's number from leadersMap so a later
			// picker result can add it back.
			data_reviewers.remove(position);
			leadersMap.remove(dalex.getUsernumber());
			adapter_reviewers.notifyDataSetChanged();
		}
		
		@Override
		public void onItemClick(int position) {
			
		}
		
		@Override
		public void onAddResult(List<ContactDALEx> newMembers) {
			
		}
		
		// Opens the multiple-choice picker with request code 8711, preselecting the current
		// account plus every member already in either grid.
		@Override
		public void onAddClick() {
			Intent i = new Intent();
			i.setClass(DailyEditActivity.this, ContactMutipleChoiceActivity.class);
			List<String> previouslySelected;
			try {
				//把已经选的汇报对象设置为之前已经选择的
				previouslySelected = new ArrayList<String>();
				previouslySelected.add(CrmAppContext.getInstance().getLastAccount());
				for (Iterator<ContactDALEx> itr = data_reviewers.iterator(); itr.hasNext(); ){
					ContactDALEx user = itr.next();
					previouslySelected.add(user.getUsernumber());
				}
				for(Iterator<ContactDALEx> itr = data_cc.iterator(); itr.hasNext();){
					ContactDALEx user = itr.next();
					previouslySelected.add(user.getUsernumber());
				}
				ArrayList<String> selecteds = (ArrayList<String>) previouslySelected;
				i.putStringArrayListExtra("selectedMembers", selecteds);
				startActivityForResult(i, 8711);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
				
			} catch (Exception e) {
				// Any failure while building or starting the picker is only logged.
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Same as the reviewer callbacks except that removal leaves leadersMap alone and the picker
	 * uses request code 8712.
	 */
	GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_cc = new GridViewBaseAdapter.OnGridItemClickListener() {
		
		@Override
		public void onReduceClick(int position, ContactDALEx dalex) {
			data_cc.remove(position);
			adapter_cc.notifyDataSetChanged();
		}
		
		@Override
		public void onItemClick(int position) {
			
		}
		
		@Override
		public void onAddResult(List<ContactDALEx> newMembers) {
			
		}
		
		@Override
		public void onAddClick() {
			Intent i = new Intent();
			i.setClass(DailyEditActivity.this, ContactMutipleChoiceActivity.class);
			List<String> previouslySelected;
			//把已经选的汇报对象设置为之前已经选择的
			previouslySelected = new ArrayList<String>();
			previouslySelected.add(CrmAppContext.getInstance().getLastAccount());
			for (Iterator<ContactDALEx> itr = data_reviewers.iterator(); itr.hasNext(); ){
				ContactDALEx user = itr.next();
				previouslySelected.add(user.getUsernumber());
			}
			for(Iterator<ContactDALEx> itr = data_cc.iterator(); itr.hasNext();){
				ContactDALEx user = itr.next();
				previouslySelected.add(user.getUsernumber());
			}
			ArrayList<String> selecteds = (ArrayList<String>) previouslySelected;
			i.putStringArrayListExtra("selectedMembers", selecteds);
			startActivityForResult(i, 8712);
			overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
		}
	};
	
	/**
	 * Request code 8711 fills reviewers and 8712 fills cc; a result other than RESULT_OK changes
	 * nothing. Each "members" entry is looked up by user number, and numbers with no contact are
	 * skipped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 8711){
			if(resultCode == RESULT_OK){
				List<String> users = data.getStringArrayListExtra("members");
				for (Iterator<String> itr = users.iterator(); itr.hasNext(); ){
					String user = itr.next();
					ContactDALEx udalex = ContactDALEx.get().queryByUsernumber(user);
					if(udalex != null){
						if(!leadersMap.containsKey(udalex.getUsernumber())){
							data_reviewers.add(udalex);
						}
					}
				}
				adapter_reviewers.notifyDataSetChanged();
			}
		}else if(requestCode == 8712){
			if(resultCode == RESULT_OK){
				List<String> users = data.getStringArrayListExtra("members");
				for (Iterator<String> itr = users.iterator(); itr.hasNext(); ){
					String user = itr.next();
					ContactDALEx udalex = ContactDALEx.get().queryByUsernumber(user);
					if(udalex != null){
						// Each found contact is appended without any membership check.
						data_cc.add(udalex);
					}
				}
				adapter_cc.notifyDataSetChanged();
			}
		}
	}
	
}
