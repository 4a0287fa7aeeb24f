/*
 * Shows one daily report, found by the id passed under Tag_id, as the only row of a
 * DailyDetailAdapter list. refreshList rebuilds that one-row list on create, on each
 * "broadcast_refresh_subdaily" broadcast, and after a successful comment. When Tag_autoComment is
 * true, a comment box opens at once: the report's own sender posts a reply, and anyone else posts
 * a review.
 */
package net.quarora.crm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.ui.adapter.office.DailyDetailAdapter;
import net.quarora.crm.widget.CommentAddView;
import net.quarora.crm.widget.DispatchTouchListView;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;

public class DailyDetailActivity extends BasicSherlockActivity {
	
	/**
	 * Intent extra keys: the report id to show, and whether the comment box should open on start.
	 */
	public static final String Tag_id = "Tag_id";
	public static final String Tag_autoComment = "Tag_autoComment";
	private DailyDALEx dalex;
	
	private DailyDetailAdapter adapter;
	private DispatchTouchListView listview;
	
	List<DailyDALEx> data = new ArrayList<DailyDALEx>();
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast_refresh_subdaily")) {
				refreshList();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrmAppContext.setContext(this);
		
		setContentView(R.layout.activity_daily_info);
		NavigationContainer navigation = new NavigationText(this).setTitle("日报详情");
		setNavigation(navigation);
		
		listview = (DispatchTouchListView) findViewById(R.id.dailyinfo_list);
		adapter = new DailyDetailAdapter(this, data);
		listview.setAdapter(adapter);
		
		
		String dailyid = getIntent().getStringExtra(Tag_id);
		// If the id is unknown, dalex stays null and the list stays empty. The auto-comment branch
		// below is skipped in that case.
		dalex = DailyDALEx.get().queryById(dailyid);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_refresh_subdaily");
		registerReceiver(receiver, filter);
		
		refreshList();
		
		boolean addCommentAuto = getIntent().getBooleanExtra(Tag_autoComment, false);
		if(addCommentAuto && dalex != null){
			// Compares the current account with the report's sender as strings, since xwsender is
			// turned into text by appending it to "".
			final boolean isAddComment = CrmAppContext.getInstance().getLastAccount().equals(""+dalex.getXwsender());
			String s = isAddComment ? "回复" : "批阅";
			new CommentAddView(this).show(dalex.getXwdailyid(), s, new CommentAddView.OnSubmitAction() {
				// The comment is kept in a field so that onResult can add this same object to the
				// report's comment list.
				OfficeCommentDALEx comment;
				@Override
				public String onSubmit(String content) {
					ContactDALEx contact = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
					comment = new OfficeCommentDALEx();
					comment.setXwcommentid(UUID.randomUUID().toString());
					comment.setXwdynamicid(dalex.getXwdailyid());
					// Integer.valueOf requires the current account's usernumber to be numeric.
					comment.setXwcommenter(Integer.valueOf(contact.getUsernumber()));
					comment.setXwcommentname(contact.getUsername());
					comment.setXwcontent(content);
					// The report's sender goes through dailyComment, and anyone else through
					// dailyReadOver.
					return isAddComment ? new OfficeService().dailyComment(comment)
							: new OfficeService().dailyReadOver(comment);
				}
				
				@Override
				public void onResult(boolean result, String reason) {
					if(result){
						// The new comment is added to the local report instead of reloading it,
						// and refreshList then redraws the row.
						dalex.getCommentarray().add(comment);
						refreshList();
					}else{
						onToastErrorMsg(reason);
					}
				}
			});
		}
	}

	private void refreshList() {
		try {
			data.clear();
			if(dalex != null)
				data.add(dalex);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}
}
