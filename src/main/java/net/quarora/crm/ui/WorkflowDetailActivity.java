package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowDetailEntity;
import net.quarora.crm.data.entity.workflow.WorkflowItemInfoEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreCommitEntity;
import net.quarora.crm.data.entity.workflow.WorkflowStepStatusEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowInfoModel;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.WorkflowDetailContainer;
import net.quarora.crm.widget.WorkflowPluginWebView;

import org.apache.cordova.CordovaWebView;

/**
 * 审批详情
 * <p>
 * Opened with the case ("caseid", "bizid1"; the list adds "flowid", "flowname", "serialnumber").
 * Shows the case and its application data; a plugin workflow shows its data in the plugin's
 * detail page instead. The handler of the current step gets the step's choices: "退回" and
 * "终止" open their screens, "重新发起" the edit form, and any other choice is pre-committed and
 * then opens the commit screen of the flow (the business flows have their own). Those screens
 * close this one when they are done. Opening the page marks the handler's step read, and fetches
 * the flow when the app does not have it yet.
 * <p>
 * The page's own tasks and buttons do not go through its Handler.Callback, BasicUIEvent and
 * OnClickListener methods: those are left to the pages built on it (WorkflowLeaveDetailActivity).
 */
public class WorkflowDetailActivity extends CrmCordovaActivity implements Handler.Callback, BasicUIEvent, View.OnClickListener {

	/** The plugin page that shows the case of a plugin workflow. */
	private static final String PLUGIN_DETAIL_PAGE = "detail.html";
	/** The plugin page that starts, and starts again, a case of a plugin workflow. */
	private static final String PLUGIN_ADD_PAGE = "add.html";

	/**
	 * caseid and bizid1 always come from the opener; the others only from the list, and
	 * refreshView fills flowid and bizid1 from the case when they are missing.
	 */
	protected String caseid;
	protected String bizid1;
	protected String flowid;
	protected String flowname;
	protected String serialnumber;

	protected WorkflowDetailData detailData;

	protected WorkflowDetailContainer container;
	protected WorkflowPluginWebView pluginWebView;
	protected LinearLayout layout_choices;
	protected View btn_progress;

	/** The plugin of a plugin workflow, null for the others. */
	protected PluginDALEx plugin;

	/**
	 * Buttons use this listener and not the activity's own onClick, which stays empty for the
	 * pages built on this one.
	 */
	private final View.OnClickListener taps = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_progress) {
				showProgress();
			} else if (v.getTag() instanceof WorkflowDetailData.ChoiceItem) {
				onChoice((WorkflowDetailData.ChoiceItem) v.getTag());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		caseid = intent.getStringExtra("caseid");
		bizid1 = intent.getStringExtra("bizid1");
		flowid = intent.getStringExtra("flowid");
		flowname = intent.getStringExtra("flowname");
		serialnumber = intent.getStringExtra("serialnumber");

		setContentView(R.layout.activity_workflow_detail);
		getDefaultNavigation().setTitle(TextUtils.isEmpty(flowname) ? "申请详情" : flowname);
		container = (WorkflowDetailContainer) findViewById(R.id.workflow_detail_container);
		pluginWebView = (WorkflowPluginWebView) findViewById(R.id.workflow_detail_webview);
		layout_choices = (LinearLayout) findViewById(R.id.workflow_detail_choices);
		btn_progress = findViewById(R.id.workflow_detail_progress);
		btn_progress.setOnClickListener(taps);
		// Hidden until refreshView finds steps to show.
		btn_progress.setVisibility(View.GONE);

		loadDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The plugin page's view is set up only once its plugin is given.
		if (plugin != null && pluginWebView != null) {
			// A failure while the web view is torn down is printed, so onDestroy still ends
			// normally.
			try {
				pluginWebView.handleDestroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public CordovaWebView getWebView() {
		return pluginWebView;
	}

	protected void loadDetail() {
		new SimpleDialogTask(this) {
			WorkflowDetailEntity response;

			@Override
			public Object onAsync() {
				// Runs off the main thread. response is read right after handleResponse, so this
				// relies on the listener being called before handleResponse returns.
				String json = new WorkflowDetailEntity().request(caseid, bizid1);
				String result = new WorkflowDetailEntity().handleResponse(json, new ResponseEntity.OnResponseListener() {
					@Override
					public void onSuccess(String json, ResponseEntity entity) {
						response = ((WorkflowDetailEntity) entity).response_params;
					}

					@Override
					public void onError(String errorCode, String errorMsg) {
					}

					@Override
					public void onTimeout() {
					}
				});
				if (response != null && response.data != null && response.data.getCaseInfo() != null) {
					WorkflowDetailData.CaseInfo info = response.data.getCaseInfo();
					// These requests run here, before onResult calls refreshView, so that
					// findPlugin there can read the stored flow.
					if (WorkflowItemDALEx.get().queryById(info.flowid) == null) {
						new WorkflowItemInfoEntity().request(info.flowid);
					}
					// Only the handler of the current step marks it read.
					if (isHandler(info)) {
						new WorkflowStepStatusEntity().request(info.caseid, info.itemid);
					}
				}
				return result;
			}

			@Override
			public void onResult(Object result) {
				// Anything without case info closes the page with a message.
				if (response != null && response.data != null && response.data.getCaseInfo() != null) {
					detailData = response.data;
					refreshView();
				} else if (response != null && !TextUtils.isEmpty(response.message)) {
					setDismissCallback(response.message, 1);
				} else {
					// handleResponse answers null for no reply, else the error message ("200": none)
					setDismissCallback(result == null ? "获取审批详情超时，请检查网络"
							: TextUtils.isEmpty((String) result) || "200".equals(result) ? "获取审批详情失败" : (String) result, 1);
				}
			}
		}.startTask("正在获取审批详情...");
	}

	private static boolean isHandler(WorkflowDetailData.CaseInfo info) {
		// With no account, nobody counts as the handler and no choices are shown.
		String me = CrmAppContext.getInstance().getLastAccount();
		return me != null && me.equals(info.handleuserid);
	}

	@Override
	public void execute(int eventid, Object eventobj) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Shows the loaded case: its head rows and data (or the plugin page), the progress entry and
	 * the choices of the current step.
	 */
	protected void refreshView() {
		WorkflowDetailData.CaseInfo info = detailData.getCaseInfo();
		// A flowid or bizid1 from the intent wins over the case's, but a non-empty flowname from
		// the case replaces the intent's.
		if (TextUtils.isEmpty(flowid)) {
			flowid = info.flowid;
		}
		if (!TextUtils.isEmpty(info.flowname)) {
			flowname = info.flowname;
			getDefaultNavigation().setTitle(flowname);
		}
		if (TextUtils.isEmpty(bizid1)) {
			bizid1 = info.bizid1;
		}

		// The plugin is found before the rows are built, because a plugin workflow leaves its
		// application data to the plugin page.
		plugin = findPlugin(info);

		LinkedHashMap<String, String> rows = new LinkedHashMap<String, String>();
		rows.put("流程", info.flowname);
		// The list's serial number is used only when the case has none.
		rows.put("编号", TextUtils.isEmpty(info.serialnumber) ? serialnumber : info.serialnumber);
		rows.put("申请人", info.creatorname);
		rows.put("申请时间", info.createtime);
		rows.put("状态", statusText(info));
		if (plugin == null) {
			rows.putAll(info.parseAppData());
		}
		// Clears any rows from an earlier refresh before the new ones are set.
		container.removeAllViews();
		container.setDetails(rows);

		if (plugin != null) {
			showPluginPage(info);
		}

		// Same test as showProgress, so the entry is shown only when it can open something.
		boolean hasProgress = detailData.getCaseItems() != null && detailData.getCaseItems().length > 0;
		btn_progress.setVisibility(hasProgress ? View.VISIBLE : View.GONE);

		refreshChoices(info);
	}

	private static String statusText(WorkflowDetailData.CaseInfo info) {
		// Every status other than passed or stopped reads as in progress.
		switch (info.status) {
		case WorkflowDetailData.STATUS_PASSED:
			return "已通过";
		case WorkflowDetailData.STATUS_STOPED:
			return "已终止";
		default:
			return TextUtils.isEmpty(info.stepname) ? "审批中" : "审批中（" + info.stepname + "）";
		}
	}

	/**
	 * The plugin of a plugin workflow (entity type 2, its plugin found by the flow's appid).
	 */
	private PluginDALEx findPlugin(WorkflowDetailData.CaseInfo info) {
		try {
			WorkflowItemDALEx item = WorkflowItemDALEx.get().queryById(info.flowid);
			if (item != null && item.getEntitytype() == WorkflowItemDALEx.Type_Plugin) {
				// The case's appid wins; the flow's is the fallback.
				String appid = !TextUtils.isEmpty(info.appid) ? info.appid : item.getAppid();
				if (!TextUtils.isEmpty(appid)) {
					return PluginDALEx.getTheNewPlugin(PluginDALEx.get().queryByOrignPluginid(appid));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Shows the plugin's detail page for this case; the page reads the case with the workflow
	 * info action and gets the record id as the shared "id".
	 */
	private void showPluginPage(WorkflowDetailData.CaseInfo info) {
		CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
		cache.setRunningPlugin(plugin);
		cache.setPluginBizID(info.bizid1, 3);
		// No choice or pre-commit params yet: the page only views the case. startCommit sets it
		// again with both.
		cache.setRunningPluginWorkflow(new WorkflowInfoModel(detailData, null, null));
		pluginWebView.setVisibility(View.VISIBLE);
		Map<String, Object> sharedParams = new HashMap<String, Object>();
		sharedParams.put("id", info.bizid1);
		Intent page = CordovaIntentUtil.makeNavigationIntent("", PLUGIN_DETAIL_PAGE,
				new HashMap<String, Object>(), sharedParams);
		pluginWebView.setPlugin(plugin, page);
	}

	/**
	 * The choices of the current step, for its handler only, with "同意" first.
	 */
	private void refreshChoices(WorkflowDetailData.CaseInfo info) {
		layout_choices.removeAllViews();
		List<WorkflowDetailData.ChoiceItem> choices = null;
		try {
			choices = info.getChoiceItems();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a case in progress, viewed by its handler, gets choices.
		if (choices == null || choices.isEmpty() || info.status != WorkflowDetailData.STATUS_INPROGRESS || !isHandler(info)) {
			layout_choices.setVisibility(View.GONE);
			return;
		}
		// Sorted as a copy, so the case info's own list keeps its order.
		choices = new ArrayList<WorkflowDetailData.ChoiceItem>(choices);
		Collections.sort(choices);
		for (WorkflowDetailData.ChoiceItem choice : choices) {
			// onChoice reads Name without a check, so nameless choices get no button.
			if (choice == null || TextUtils.isEmpty(choice.Name)) {
				continue;
			}
			Button button = new Button(this);
			button.setText(choice.Name);
			button.setTag(choice);
			button.setOnClickListener(taps);
			// Width 0 with weight 1 splits the row evenly between the buttons.
			layout_choices.addView(button, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// All choices may have been skipped; then the bar stays hidden.
		layout_choices.setVisibility(layout_choices.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	private void showProgress() {
		if (detailData == null || detailData.getCaseItems() == null || detailData.getCaseItems().length == 0) {
			return;
		}
		Intent intent = new Intent(this, WorkflowDetailProgressActivity.class);
		intent.putExtra("workflow_case_finishstate", detailData.getCaseItems());
		startActivity(intent);
	}

	protected void onChoice(final WorkflowDetailData.ChoiceItem choice) {
		WorkflowDetailData.CaseInfo info = detailData.getCaseInfo();
		String name = choice.Name;
		// Names are matched by contains, in this order. A name holding both "退回" and "终止" opens
		// the return screen, and "重新发起" must match exactly.
		if (name.contains("退回")) {
			Intent intent = new Intent(this, WorkflowReturnActivity.class);
			intent.putExtra("CaseInfo", info);
			intent.putExtra("Choice", name);
			startActivity(intent);
		} else if (name.contains("终止") || name.contains("中止")) {
			Intent intent = new Intent(this, WorkflowStopActivity.class);
			intent.putExtra("CaseInfo", info);
			intent.putExtra("Choice", name);
			startActivity(intent);
		} else if (name.equals("重新发起")) {
			editAgain(info);
		} else {
			new SimpleDialogTask(this) {
				@Override
				public Object onAsync() {
					return ServiceFactory.WorkflowService.workflowPreCommit(detailData, choice.Name, "");
				}

				@Override
				public void onResult(Object result) {
					onPreCommitResponse(choice, (String) result);
				}
			}.startTask("请稍候...");
		}
	}

	/**
	 * Opens the form of the case again: the plugin's own page, or the edit form of the flow.
	 */
	private void editAgain(WorkflowDetailData.CaseInfo info) {
		if (plugin != null) {
			Map<String, Object> sharedParams = new HashMap<String, Object>();
			sharedParams.put("id", info.bizid1);
			Intent intent = CordovaIntentUtil.makeNavigationIntent("", PLUGIN_ADD_PAGE,
					new HashMap<String, Object>(), sharedParams);
			intent.setClass(this, PluginInfoActivity.class);
			// read by the plugin's pre-commit action of a case started again
			intent.putExtra("work_detail_response", detailData);
			startActivity(intent);
			return;
		}
		Intent intent = new Intent();
		if (info.flowname != null && info.flowname.endsWith(WorkflowItemDALEx.Name_Leave)) {
			intent.setClass(this, WorkflowLeavePreEditActivity.class);
		} else {
			intent.setClass(this, WorkflowPreEditActivity.class);
		}
		intent.putExtra("flowid", info.flowid);
		intent.putExtra("appid", info.appid);
		intent.putExtra("workflow_data", detailData);
		intent.putExtra("workflow_case_info", info);
		startActivity(intent);
	}

	private void onPreCommitResponse(final WorkflowDetailData.ChoiceItem choice, String json) {
		new WorkflowPreCommitEntity().handleResponse(json, new ResponseEntity.OnResponseListener() {
			@Override
			public void onSuccess(String json, ResponseEntity entity) {
				WorkflowPreCommitParams params = ((WorkflowPreCommitEntity) entity).response_params;
				// A reply counts as accepted only when result is true; otherwise its message is
				// shown, or "提交失败".
				if (params != null && params.result) {
					startCommit(choice, params);
				} else if (params != null && !TextUtils.isEmpty(params.message)) {
					onToastErrorMsg(params.message);
				} else {
					onToastErrorMsg("提交失败");
				}
			}

			@Override
			public void onError(String errorCode, String errorMsg) {
				onToastErrorMsg(TextUtils.isEmpty(errorMsg) ? "提交失败" : errorMsg);
			}

			@Override
			public void onTimeout() {
				onToastErrorMsg("提交超时，请检查网络");
			}
		});
	}

	/**
	 * The commit of a choice: in the plugin page for a plugin workflow (the page commits it
	 * itself), else in the commit screen of the flow.
	 */
	protected void startCommit(WorkflowDetailData.ChoiceItem choice, WorkflowPreCommitParams params) {
		// The plugin page is loaded again with the choice and params in the cache, and commits on
		// its own.
		if (plugin != null) {
			CrmObjectCache.getInstance().getCordovaCache()
					.setRunningPluginWorkflow(new WorkflowInfoModel(detailData, choice, params));
			pluginWebView.loadPage(PLUGIN_DETAIL_PAGE);
			return;
		}
		String name = detailData.getCaseInfo().flowname;
		Intent intent = new Intent();
		// Business flows are told apart by an exact flow name; every other flow uses the common
		// commit screen.
		if (WorkflowItemDALEx.Name_BusinessDelay.equals(name)) {
			intent.setClass(this, BusinessDelayCommitActivity.class);
		} else if (WorkflowItemDALEx.Name_BusinessReport.equals(name)) {
			intent.setClass(this, BusinessReportCommitActivity.class);
		} else if (WorkflowItemDALEx.Name_BusinessClaim.equals(name)) {
			intent.setClass(this, BusinessClaimCommitActivity.class);
		} else if (WorkflowItemDALEx.Name_BusinessWin.equals(name)) {
			intent.setClass(this, BusinessWinCommitActivity.class);
		} else {
			intent.setClass(this, WorkflowCommitActivity.class);
		}
		intent.putExtra("work_detail_response", detailData);
		intent.putExtra("work_presubmit_response", params);
		intent.putExtra("work_detail_choice", choice.Name);
		WorkflowDetailData.ChoiceItem.DataItem dataItem = dataItemOf(choice);
		// The extra is left out when the choice asks for no data.
		if (dataItem != null) {
			intent.putExtra("work_detail_dataItem", dataItem);
		}
		startActivity(intent);
	}

	/**
	 * The data the choice asks for: the validity period when it asks for that, else its first
	 * item.
	 */
	private static WorkflowDetailData.ChoiceItem.DataItem dataItemOf(WorkflowDetailData.ChoiceItem choice) {
		if (choice.DataItems == null || choice.DataItems.length == 0) {
			return null;
		}
		for (WorkflowDetailData.ChoiceItem.DataItem item : choice.DataItems) {
			if (item != null && WorkflowDetailData.DATEITEM_OPPOR_VALIDITITPERIOD.equals(item.Name)) {
				return item;
			}
		}
		// This may be null when the first item is null; startCommit then sends no data item.
		return choice.DataItems[0];
	}
}
