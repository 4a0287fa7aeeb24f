/*
 * Pages workflow affairs from a remote service into the workflow adapter. Pull-to-refresh reloads
 * from page one, and reaching the footer fetches the next page. Every load goes through
 * LoadAffairTask, which calls the service off the main thread with the current filter fields and
 * stores the parsed response in affairs. When it completes, loadApprovalsFinish clears the list
 * for full reloads, appends the page and closes the refresh and footer indicators. A new load
 * cancels a running one unless a pending footer load is found first. The context must be a
 * BasicSherlockActivity, because the view casts it and calls its loading and toast methods.
 */
package net.quarora.crm.widget.listview.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowMyAffairEntity;
import net.quarora.crm.data.model.WorkflowMyAffairData;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.WorkflowDetailActivity;
import net.quarora.crm.ui.WorkflowLeaveDetailActivity;
import net.quarora.crm.widget.CustomListView;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.filter.workflow.IFilterOption;

public class WorkflowListView extends ScrollRefreshListView implements ScrollRefreshListView.OnScrollFootListener, CustomListView.OnRefreshListener {

	/**
	 * The adapter holds this same list object, so it is changed in place; setApprovals replaces
	 * only this field, not the list the adapter draws.
	 */
	private List<WorkflowMyAffairData.Item> approvals = new ArrayList<WorkflowMyAffairData.Item>();
	WorkflowMyAffairEntity affairs;
	/**
	 * The latest task; its type decides in loadApprovalsFinish whether the list is cleared first.
	 */
	LoadAffairTask loadTask;

	/**
	 * Filter and paging values sent with every request; restoreDefaultOptions resets them, with
	 * type going back to defaultType.
	 */
	private int type = 2;
	private int finishstate = 5;
	private String flowid = "";
	private String keyword = "";
	private String begintime = "";
	private String endtime = "";
	private int pageindex = 1;
	private int pagesize = 20;
	private String sorttype = "1";
	private String createtime = "";
	private String handletime = "";
	private int defaultType = 2;
	BasicSherlockActivity activity;
	WorkflowListAdapter adapter;

	public WorkflowListView(Context context, AttributeSet attr) {
		super(context, attr);
		// WorkflowListActivity, or MyWorkflowActivity
		activity = (BasicSherlockActivity) context;
		adapter = new WorkflowListAdapter(getContext(), approvals);
		setAdapter(adapter);

		setOnScrollFootListener(this);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped item's ids and names are passed to the detail screen as extras.
				WorkflowMyAffairData.Item approval = (WorkflowMyAffairData.Item) getItemAtPosition(position);
				// a leave request has its own detail page, as it has its own forms
				Intent intent = new Intent(context, approval.getFlowName().endsWith(WorkflowItemDALEx.Name_Leave)
						? WorkflowLeaveDetailActivity.class : WorkflowDetailActivity.class);
				intent.putExtra("flowid", approval.getFlowid());
				intent.putExtra("caseid", approval.getCaseid());
				intent.putExtra("bizid1", approval.getBizid1());
				intent.putExtra("flowname", approval.getFlowName());
				intent.putExtra("serialnumber", approval.getSerialnumber());
				context.startActivity(intent);
			}
		});
		setOnRefreshListener(this);
	}

	/**
	 * Only resets fields and does not reload; call refreshApprovals afterwards to fetch with the
	 * defaults.
	 */
	public void restoreDefaultOptions() {
		finishstate = 5;
		flowid = "";
		keyword = "";
		begintime = "";
		endtime = "";
		pageindex = 1;
		pagesize = 20;
		createtime = "";
		handletime = "";
		sorttype = "1";
		type = defaultType;
	}

	/**
	 * Closes any refresh or footer indicator, cancels a running task and starts a full reload from
	 * page one. The activity shows a loading message that loadApprovalsFinish dismisses.
	 */
	public void refreshApprovals() {
		onRefreshComplete();
		onScrollFootLoadComplete();
		if (loadTask != null && loadTask.isLoading()) {
			// A cancelled AsyncTask does not run onPostExecute, so the old result never reaches
			// the list.
			loadTask.cancel(true);
		}
		loadTask = new LoadAffairTask(LoadAffairTask.TASK_TYPE_LOADALL);
		loadTask.execute();
		activity.loading("数据加载中,请稍候...");
	}

	/**
	 * With pagesize 20, two footer loads after a full reload can leave up to 60 items; the next
	 * full reload clears first and holds at most 20.
	 */
	private void loadApprovalsFinish() {
		if (loadTask.taskType == 1) {
			approvals.clear();
		}
		// A missing response or data appends nothing, but the indicators and loading message are
		// still closed below.
		if (affairs != null && affairs.response_params != null && affairs.response_params.data != null) {
			for (WorkflowMyAffairData.Item item : affairs.response_params.data.getItems())
				approvals.add(item);
		}

		adapter.notifyDataSetChanged();
		onRefreshComplete();
		onScrollFootLoadComplete();
		activity.dismissLoading();
	}

	/**
	 * Reads loadTask directly, so a load must have been started before this is called.
	 */
	public boolean isRefreshing() {
		return loadTask.isLoading();
	}

	@Override
	public boolean loadFromLocal() {
		return false;
	}

	@Override
	public boolean loadFromService() {
		if (loadTask != null && loadTask.taskType == LoadAffairTask.TASK_TYPE_LOADFOOT
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED && !loadTask.isCancelled()) {
			return true;
		}
		if (loadTask != null && loadTask.isLoading()) {
			loadTask.cancel(true);
		}
		// Constructing the task advances pageindex, so a pending footer load is left to finish.
		loadTask = new LoadAffairTask(LoadAffairTask.TASK_TYPE_LOADFOOT);
		loadTask.execute();
		return true;
	}

	@Override
	public void onRefresh() {
		onScrollFootLoadComplete();
		if (loadTask != null && loadTask.isLoading()) {
			loadTask.cancel(true);
		}
		loadTask = new LoadAffairTask(LoadAffairTask.TASK_TYPE_LOADALL);
		loadTask.execute();
	}

	/**
	 * Runs one request: the constructor sets the page, doInBackground calls the service and parses
	 * into affairs, and onPostExecute merges the page on the main thread.
	 */
	class LoadAffairTask extends AsyncTask<Void, Void, Void> {
		static final int TASK_TYPE_LOADALL = 1;
		static final int TASK_TYPE_LOADFOOT = 2;
		private boolean isLoading = false;
		private int taskType = TASK_TYPE_LOADALL;

		public LoadAffairTask(int taskType) {
			this.taskType = taskType;
			// a full reload starts from the first page, a footer load fetches the next one
			if (TASK_TYPE_LOADALL == taskType) {
				pageindex = 1;
			} else {
				pageindex++;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Turns true only once background work starts, so a task that is queued but not yet
			// running reports false.
			isLoading = true;
			WorkflowService entity = new WorkflowService();
			// The service call returns the response text directly, which is why it runs in
			// doInBackground.
			String json = entity.workflowMyAffair(finishstate, type, flowid, keyword, begintime, endtime, pageindex, pagesize, sorttype, createtime, handletime);
			// A fresh entity is stored before parsing; onSuccess swaps in the parsed one, while on
			// timeout or error affairs keeps this fresh entity.
			affairs = new WorkflowMyAffairEntity();
			affairs.handleResponse(json, new ResponseEntity.OnResponseListener() {
				@Override
				public void onTimeout() {
					// The listener runs on the background thread, so toasts are posted to the UI
					// thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.onToast("连接超时");
						}
					});
				}

				@Override
				public void onSuccess(String json, ResponseEntity entity) {
					affairs = (WorkflowMyAffairEntity) entity;
				}

				@Override
				public void onError(String errorCode, final String errorMsg) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.onToast(errorMsg);
						}
					});
				}
			});
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread, so the shared list and the adapter are changed there.
			isLoading = false;
			loadApprovalsFinish();
		}

		public boolean isLoading() {
			return isLoading;
		}
	}

	public void changeOptions(List<IFilterOption> options) {
		
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		// Resets paging to page one but does not reload.
		this.type = type;
		pageindex = 1;
	}

	public void setDefaultType(int defaultType) {
		// The type that restoreDefaultOptions restores.
		this.defaultType = defaultType;
	}

	public List<WorkflowMyAffairData.Item> getApprovals() {
		return approvals;
	}

	public void setApprovals(List<WorkflowMyAffairData.Item> approvals) {
		this.approvals = approvals;
	}

	public WorkflowMyAffairEntity getAffairs() {
		return affairs;
	}

	public void setAffairs(WorkflowMyAffairEntity affairs) {
		this.affairs = affairs;
	}

	public int getFinishstate() {
		return finishstate;
	}

	public void setFinishstate(int finishstate) {
		this.finishstate = finishstate;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public String getSorttype() {
		return sorttype;
	}

	public void setSorttype(String sorttype) {
		this.sorttype = sorttype;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getHandletime() {
		return handletime;
	}

	public void setHandletime(String handletime) {
		this.handletime = handletime;
	}

}
