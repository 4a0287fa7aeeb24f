/*
 * Shows one business opportunity: a header, a stage bar, tab rows and a feed of dynamics, all fed
 * from the record passed in the "business" extra. That record is replaced by the local stored copy
 * when one exists. onCreate wires the views, registers a receiver for four refresh broadcasts and
 * starts a refresh through startTask. User actions (stage pick, concern, cancel concern, claim)
 * are sent with an event id through UICore.eventTask. execute handles the same ids: it calls the
 * matching ServiceFactory.BusinessService method and posts the result through sethandleMessage.
 * handleMessage runs on the main thread because the Handler is built there; it treats the string
 * "200" as success, notifies BusinessObserver and appends the new dynamic to the list.
 */
package net.quarora.crm.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;

import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.task.BusinessTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.dynamic.BusinessDynamicListView;
import net.quarora.crm.widget.dynamic.BusinessFixTabLayout;
import net.quarora.crm.widget.dynamic.BusinessHeaderLayout;
import net.quarora.crm.widget.dynamic.BusinessStageLayout;
import net.quarora.crm.widget.dynamic.BusinessTabMenuContainer;

/**
 * Serves as its own BasicUIEvent for UICore.eventTask, its own Handler.Callback for results, and
 * its own pull-to-refresh listener.
 */
public class BusinessDynamicActivity extends BasicSherlockActivity implements BasicUIEvent,
		Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

	private Handler handler;
	private BusinessDynamicListView listview;
	private BusinessFixTabLayout fixTablayout, headview_tab;
	private BusinessStageLayout headview_stage;
	private BusinessHeaderLayout headview_top;
	private SwipeRefreshLayout swipeLayout;

	private BusinessDALEx business;
	private ContactDALEx me;

	/**
	 * Event ids shared by execute and handleMessage, so each id must stay distinct: Info 10101,
	 * Stage 10102, Concern 10103, CancelConcern 10104, SendComment 10105 and Claim 10106.
	 */
	private final static int Event_BusinessInfo = 10101;
	private final static int Event_BusinessStage = Event_BusinessInfo + 1;
	private final static int Event_BusinessConcern = Event_BusinessStage + 1;
	private final static int Event_BusinessCancelConcern = Event_BusinessConcern + 1;
	private final static int Event_BusinessClaim = 10106;
	private final static int Event_BusinessSendComment = 10105;

	private BusinessTabMenuContainer layout_tabmenu;

	/**
	 * Keeps the screen in step with changes made elsewhere; it is registered only in onCreate and
	 * only when a business was passed in.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Re-enables footer paging on any of the four broadcasts, undoing the block that
				// startTask sets during a refresh.
				listview.setFootLoadingAble(true);
				String action = intent.getAction();
				if (action.equals("broadcast_refresh_businessdynamic_list")) {
					// The list broadcast ends the spinner that startTask turned on.
					swipeLayout.setRefreshing(false);
					listview.refreshList();
				} else if (action.equals("broadcast_refresh_business_info")) {
					// 阶段变化，关注，取消关注，都广播 处理
					business = BusinessDALEx.get().queryById(business.getXwopporid());
					// queryById can return nothing, so the views are refreshed only when the
					// reloaded record exists.
					if (business != null) {
						refreshBusiness(business);
					}

				} else if (action.equals("broadcast_refresh_businessdynamic")) {
					// 插入新的动态
					BizDynamicDALEx dynamic = (BizDynamicDALEx) intent.getSerializableExtra("dynamic");
					// Dynamics that belong to other opportunities are ignored; only ones with the
					// shown id are inserted.
					if (dynamic != null && dynamic.getXwopporid().equals(business.getXwopporid())) {
						listview.addDynamic(dynamic);
					}
				} else if (action.equals("broadcast_refresh_business_abandon")) {

					String businessid = intent.getStringExtra("businessid");
					BusinessDALEx abadonBusiness = BusinessDALEx.get().queryById(businessid);
					// Refreshes only when the abandoned id is the shown opportunity;
					// refreshBusiness then switches the right button to the claim action.
					if (abadonBusiness != null && business != null
							&& business.getXwopporid().equals(businessid)) {
						refreshBusiness(abadonBusiness);
					}
				}
			} catch (Exception e) {
				// Any failure while handling a broadcast is printed and dropped, so the activity
				// stays alive.
				e.printStackTrace();
			}
		}
	};

	private BusinessTask task;
	private boolean receiverRegistered;

	@Override
	public void activityHasInStackTree() {
		super.activityHasInStackTree();

		Activity businessDynamicActivity = CrmObjectCache.getInstance().getActivityInTree(
				BusinessDynamicActivity.class.getName());
		Activity customedDynamicActivity = CrmObjectCache.getInstance().getActivityInTree(
				CustomerDynamicActivity.class.getName());
		Activity custBusinessSelectActivity = CrmObjectCache.getInstance().getActivityInTree(
				CustBusinessSelectActivity.class.getName());

		if (customedDynamicActivity != null) {
			customedDynamicActivity.finish();
			CrmObjectCache.getInstance().removeActivityInTree(
					customedDynamicActivity.getClass().getName());
		}
		if (custBusinessSelectActivity != null) {
			custBusinessSelectActivity.finish();
			CrmObjectCache.getInstance().removeActivityInTree(
					custBusinessSelectActivity.getClass().getName());
		}
		if (businessDynamicActivity != null) {
			businessDynamicActivity.finish();
			CrmObjectCache.getInstance().removeActivityInTree(
					businessDynamicActivity.getClass().getName());
		}
	}

	@Override
	protected void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);
		handler = new Handler(this);
		setContentView(R.layout.activity_business_dynamic);
		getDefaultNavigation().setTitle("商机主页");

		// 下拉刷新
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
				android.R.color.holo_green_light, android.R.color.holo_red_light);

		// 跳转列表
		layout_tabmenu = (BusinessTabMenuContainer) findViewById(R.id.bizdynamic_layout_menulayout);

		headview_tab = new BusinessFixTabLayout(this);
		headview_stage = new BusinessStageLayout(this);
		headview_stage.setEvent(stageEvent);
		headview_top = new BusinessHeaderLayout(this);
		headview_top.setEvent(headViewEvent);
		fixTablayout = (BusinessFixTabLayout) findViewById(R.id.bizdynamic_layout_fixlayout);
		fixTablayout.setVisibility(View.GONE);
		me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());

		business = (BusinessDALEx) getIntent().getSerializableExtra("business");
		if (business != null) {
			// The local copy wins over the intent's copy when present, so the screen shows stored
			// state.
			BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
			if (localBusiness != null) {
				business = localBusiness;
				// With no local record or no members the controls start locked; a "200" reply to
				// Event_BusinessInfo unlocks them in handleMessage.
				if(business.getMembers()==null){
					setClickUnable(false);
				}else{
					setClickUnable(true);
				}
			}else{
				setClickUnable(false);
			}
			
			listview = (BusinessDynamicListView) findViewById(R.id.bizdynamic_listview);
			// Header, fix tab and stage views must be set before init.
			listview.setHeaderView(headview_top);
			listview.setFixTabLayout(headview_tab, fixTablayout);
			listview.setStageView(headview_stage);
			listview.init(this, handler);

			listview.setHeaderDividersEnabled(false);
			listview.setFooterDividersEnabled(false);
			// Views get the record before the first list load.
			refreshBusiness(business);
			listview.refreshList();

			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast_refresh_business_info");
			filter.addAction("broadcast_refresh_business_abandon");
			filter.addAction("broadcast_refresh_businessdynamic");
			filter.addAction("broadcast_refresh_businessdynamic_list");
			registerReceiver(receiver, filter);
			// Tells onDestroy that there is a registration to undo.
			receiverRegistered = true;
			// The first load runs right away, the same path a pull-to-refresh takes.
			startTask();
		}

	}

	/**
	 * A refresh cancels any running BusinessTask and shows the spinner. It then starts a new task
	 * with the opportunity id and current time, and also requests the detail event. The spinner
	 * stops and footer paging resumes when the list broadcast arrives.
	 */
	private void startTask() {

		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);

		swipeLayout.setRefreshing(true);

		// 接口调用
		String opporid = business.getXwopporid();
		String sendtime = CommonUtil.getTime();

		task = new BusinessTask(this, 117);
		task.startTask(this, new Object[] { opporid, sendtime });

		UICore.eventTask(this, this, Event_BusinessInfo, null, null);

		// 刷新期间禁止列表底部加载更多
		listview.setFootLoadingAble(false);
	}

	/**
	 * Pushes the same record to all six views, then picks the right navigation button from the
	 * status. Any exception is printed and dropped.
	 */
	private void refreshBusiness(final BusinessDALEx business) {
		try {

			layout_tabmenu.setBusiness(business);
			fixTablayout.setBusiness(business);
			headview_tab.setBusiness(business);
			headview_top.setBusiness(business);
			headview_stage.setBusiness(business);
			listview.setBusiness(business);

			if (business.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code) {
				// For an abandoned opportunity the right button becomes a claim button. The
				// listener reads the parameter, not the field, so it re-checks the status of the
				// record passed here.
				getDefaultNavigation().setRightButton("商机认领", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (business != null
								&& business.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code) {
							// When the claim workflow is enabled, the user fills in
							// BusinessClaimActivity; otherwise the claim is sent straight away as
							// Event_BusinessClaim.
							if (WorkflowItemDALEx.get().isFlowEnable("商机认领")) {
								Intent i = new Intent();
								i.setClass(BusinessDynamicActivity.this, BusinessClaimActivity.class);
								i.putExtra("business", business);
								startActivity(i);
							} else {
								UICore.eventTask(BusinessDynamicActivity.this, BusinessDynamicActivity.this,
										BusinessDynamicActivity.Event_BusinessClaim, null, null);
							}
						}
					}
				});
				// Only the claim button stays visible while the opportunity is abandoned.
				getDefaultNavigation().getRightButton2().hide(true);
			}else {
				// For any other status the right button toggles the tab menu.
				getDefaultNavigation().setRightButton(R.drawable.actionbar_add, new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						if (layout_tabmenu.isShown())
							layout_tabmenu.dismiss();
						else
							layout_tabmenu.show();
					}
				});

			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		int what = msg.what;
		switch (what) {

		case Event_BusinessInfo: {
			// 更新详情
			String result = (String) msg.obj;
			if (result != null && result.equals("200")) {
				BusinessObserver.notifyInfo(BusinessDynamicActivity.this, business);

				// A successful detail fetch unlocks the header, tabs and stage bar.
				setClickUnable(true);
			}
		}
			break;
		case Event_BusinessStage: {
			// 更改阶段
			String res = (String) msg.obj;
			if (res != null && res.equals("200")) {
				BusinessObserver.notifyStage(BusinessDynamicActivity.this, business);
				// 刷新动态列表
				BizDynamicDALEx dynamic = (BizDynamicDALEx) msg.getData().getSerializable("dynamic");
				ContactDALEx me = ContactDALEx.get().queryByUsernumber(
						CrmAppContext.getInstance().getLastAccount());
				// 是我发的消息
				boolean isSendMe = me.getUsernumber().equals(
						String.valueOf(dynamic.getXwsender()));
				// Content has the form "name:stage（赢率N%）", built in execute. For example,
				// "name:Won（赢率50%）" becomes "你把销售阶段改为 Won（赢率50%）" for the current user, and
				// "name把销售阶段改为 Won（赢率50%）" for anyone else.
				String content = "";
				if (isSendMe) {
					content = "你把销售阶段改为 "
							+ dynamic.getXwcontent().split(":")[1];
				} else {
					content = dynamic.getXwcontent().split(":")[0]
							+ "把销售阶段改为 "
							+ dynamic.getXwcontent().split(":")[1];
				}
				dynamic.setXwcontent(content);
				listview.addDynamic(dynamic);

			}
		}
			break;
		case Event_BusinessConcern: {
			// 关注
			String rs = (String) msg.obj;
			if (rs != null && rs.equals("200")) {
				BusinessObserver.notifyConcern(BusinessDynamicActivity.this, business);
				listview.addDynamic((BizDynamicDALEx) msg.getData().getSerializable("dynamic"));
			}
		}
			break;
		case Event_BusinessCancelConcern: {
			// 取消关注
			String resu = (String) msg.obj;
			if (resu != null && resu.equals("200")) {
				// Cancel concern sends the same concern notification as concern; only the
				// dynamic's type differs.
				BusinessObserver.notifyConcern(BusinessDynamicActivity.this, business);
				listview.addDynamic((BizDynamicDALEx) msg.getData().getSerializable("dynamic"));
			}
		}
			break;
		case Event_BusinessClaim: {
			String result = (String) msg.obj;
			// On success the public business list is told to reload, and the claim button is
			// hidden so the claim cannot be sent twice.
			if (result.equals("200")) {
				
				BusinessObserver.notifyPublicBusinessList(BusinessDynamicActivity.this);
				onToastSuccess("认领成功");
				getDefaultNavigation().getRightButton().hide();

			} else {
				onToast("认领失败");
			}
		} break;
			
		case Event_BusinessSendComment:
			break;
		}
		return true;
	}

	/**
	 * A picked stage option id travels as obj to execute, with a progress text shown meanwhile.
	 */
	BusinessStageLayout.OnSelectedEvent stageEvent = new BusinessStageLayout.OnSelectedEvent() {

		@Override
		public void onSelected(String optionid) {
			UICore.eventTask(BusinessDynamicActivity.this, BusinessDynamicActivity.this,
					Event_BusinessStage, "正在提交数据...", optionid);
		}
	};

	@Override
	public void execute(int mes, Object obj) {

		Bundle data = new Bundle();
		switch (mes) {
		case Event_BusinessInfo: {
			// 详情
			sethandleMessage(Event_BusinessInfo,
					ServiceFactory.BusinessService.bizChanceInfo(business.getXwopporid()), data);

		}
			break;
		case Event_BusinessStage: {

			// 更改阶段
			String option_stageid = (String) obj;
			// The name before the colon is what handleMessage later splits off.
			String sender = me.getUsername();
			BusinessstageinfoDALEx stage = BusinessstageinfoDALEx.get().queryById(option_stageid);
			// The win rate is scaled and truncated, so 0.5 shows as 50%.
			String xwcontent = sender + ":" + stage.getXwstagename() + "（" + "赢率" + (int) (stage.getXwwinrate() * 100) + "%）";

			BizDynamicDALEx dynamic = BizDynamicDALEx.get();
			// A random UUID gives the new dynamic its own activity id before the server has stored
			// it.
			dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
			dynamic.setXwopporid(business.getXwopporid());
			dynamic.setXwcontent(xwcontent);
			dynamic.setXwsendtime(CommonUtil.getTime());
			// The user number must parse as an int, or Integer.valueOf throws
			// NumberFormatException.
			dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
			dynamic.setXwsendername(me.getUsername());
			dynamic.setXwdynamictype(IDynamic.DynamicType.BusinessStage.code);
			dynamic.setSyscontent(dynamic.getSystemContent(dynamic));

			data.putSerializable("dynamic", dynamic);

			sethandleMessage(Event_BusinessStage,
					ServiceFactory.BusinessService.bizChanceStage(dynamic, option_stageid), data);
		}
			break;
		case Event_BusinessConcern: {

			// 关注
			BizDynamicDALEx bizdynamic = BizDynamicDALEx.get();

			bizdynamic.setXwoppor_activityid(UUID.randomUUID().toString());
			bizdynamic.setXwopporid(business.getXwopporid());
			// Concern dynamics carry the user name on both sides of the colon; the type code below
			// tells concern apart from cancel.
			bizdynamic.setXwcontent(me.getUsername() + ":" + me.getUsername());
			bizdynamic.setXwsendtime(CommonUtil.getTime());
			bizdynamic.setXwsendername(me.getUsername());
			bizdynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
			bizdynamic.setXwdynamictype(IDynamic.DynamicType.System_Concern.code);
			bizdynamic.setSyscontent(bizdynamic.getSystemContent(bizdynamic));

			data.putSerializable("dynamic", bizdynamic);

			sethandleMessage(Event_BusinessConcern,
					ServiceFactory.BusinessService.bizChanceConcern(business, bizdynamic), data);

		}
			break;
		case Event_BusinessCancelConcern: {
			// 取消关注
			BizDynamicDALEx businessdynamic = BizDynamicDALEx.get();

			businessdynamic.setXwoppor_activityid(UUID.randomUUID().toString());
			businessdynamic.setXwopporid(business.getXwopporid());
			businessdynamic.setXwcontent(me.getUsername() + ":" + me.getUsername());
			businessdynamic.setXwsendtime(CommonUtil.getTime());
			businessdynamic.setXwsendername(me.getUsername());
			businessdynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
			businessdynamic.setXwdynamictype(IDynamic.DynamicType.System_CancelConcern.code);
			businessdynamic.setSyscontent(businessdynamic.getSystemContent(businessdynamic));

			data.putSerializable("dynamic", businessdynamic);

			sethandleMessage(Event_BusinessCancelConcern,
					ServiceFactory.BusinessService.bizChanceCancelConcern(business, businessdynamic),
					data);
		}
			break;
		case Event_BusinessClaim: {
			// The raw service string is passed on; handleMessage compares it with "200".
			String result = ServiceFactory.BusinessService.claimUnity(business.getXwopporid());
			sethandleMessage(Event_BusinessClaim, result, data);
		}
			break;

		case Event_BusinessSendComment:
			break;
		}
	}

	/**
	 * Does nothing if the handler is null; otherwise the pooled Message carries the result as obj,
	 * the Bundle as data and the event id as what.
	 */
	private void sethandleMessage(int what, Object obj, Bundle data) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, obj);
			localMessage.setData(data);
			handler.sendMessage(localMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (layout_tabmenu.isShown()) {
				layout_tabmenu.dismiss();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag.
		if (receiver != null && receiverRegistered)
			unregisterReceiver(receiver);
	}

	/**
	 * Header concern buttons start the matching events, each with its own progress text.
	 */
	BusinessHeaderLayout.HeaderViewEvent headViewEvent = new BusinessHeaderLayout.HeaderViewEvent() {

		@Override
		public void concern() {
			UICore.eventTask(BusinessDynamicActivity.this, BusinessDynamicActivity.this,
					Event_BusinessConcern, "正在关注商机...", null);
		}

		@Override
		public void cancelConcern() {
			UICore.eventTask(BusinessDynamicActivity.this, BusinessDynamicActivity.this,
					Event_BusinessCancelConcern, "正在取消关注商机...", null);
		}

	};

	@Override
	public void onRefresh() {
		startTask();
	}
	
	/**
	 * true unlocks the header and makes the tabs and stage bar clickable; false sets the header
	 * with setReadnoly and blocks clicks on all three.
	 */
	private void setClickUnable(boolean isEnable){
		if(isEnable){
			headview_top.setReadnoly(false);
			headview_tab.setClickable(true);
			fixTablayout.setClickable(true);
			headview_stage.setClickable(true);
		}else{
			headview_top.setReadnoly(true);
			headview_tab.setClickable(false);
			fixTablayout.setClickable(false);
			headview_stage.setClickable(false);

		}
	}
}
