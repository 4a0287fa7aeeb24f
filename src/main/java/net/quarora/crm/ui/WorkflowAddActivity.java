/*
 * Collects the approver and copy recipients for a new workflow application and submits it.
 * onCreate reads the flow id, name, app id, app data and a WorkflowPreAddParams from the intent,
 * and builds the layout only when the params carry step info. Tapping the approver field opens
 * WorkflowContactSelectActivity, and onActivityResult stores the returned contact in approver and
 * disables it in the copy grid. Submitting runs execute through UICore.eventTask, which posts the
 * service reply to handler. handleMessage then parses the reply with WorkflowAddEntity, passing
 * this activity as listener, and onSuccess closes the earlier workflow screens.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowAddEntity;
import net.quarora.crm.data.model.WorkflowPreAddParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.ContactMultiChoiceGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 工作流申请
 * 
 */
public class WorkflowAddActivity extends BasicSherlockActivity implements
		BasicUIEvent, Handler.Callback, ResponseEntity.OnResponseListener {

	protected WorkflowPreAddParams params;
	protected String flowid;
	/**
	 * Copy recipients' user numbers, captured from the grid by setProperty at submit time.
	 */
	protected int[] users;
	protected String flowname, appid, appdata;

	/**
	 * Ids of the contacts allowed as approver; filled only when the step is not free, so it stays
	 * null for free steps.
	 */
	private int[] approverIds;

	/**
	 * Currently chosen approver; submitToService reads its number and name, so it has to be set
	 * before the submit task runs.
	 */
	protected ContactDALEx approver;

	public final static int ApproverRequestCode = 0xc9;

	public final static String Tag_appdata = "appdata";
	public final static String Tag_params = "params";
	public final static String Tag_data = "data";
	public final static String Tag_appid = "appid";
	public final static String Tag_flowname = "flowname";
	public final static String Tag_flowid = "flowid";
	public final static String Tag_behavion = "behavion";
	public final static int UI_Event_Submit = 0x2775;

	private Handler handler;
	private ContactMultiChoiceGridView gridView;
	private LabelEditText leave_tv_nextstep, leave_let_approver;
	private boolean isFree;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		handler = new Handler(this);
		Intent localIntent = getIntent();
		flowid = localIntent.getStringExtra(Tag_flowid);
		flowname = localIntent.getStringExtra(Tag_flowname);
		appid = localIntent.getStringExtra(Tag_appid);
		appdata = localIntent.getStringExtra(Tag_appdata);
		params = (WorkflowPreAddParams) localIntent
				.getSerializableExtra(Tag_params);
		// Without params or step info, no layout is set and initView is skipped, so the screen
		// stays empty.
		if (params != null && params.getInfo() != null) {
			isFree = params.getInfo().isFree();
			if (!isFree) {
				approverIds = getApproverIds();
			}
            setContentView(R.layout.activity_workflow_leaveadd);
            initView();
		}
	}

	/**
	 * Parses each step user's userid string as an int, e.g. users "12" and "40" give [12, 40]. A
	 * non-numeric id throws NumberFormatException, and an empty user list gives an empty array.
	 */
	private int[] getApproverIds() {
		List<Integer> list = new ArrayList<Integer>();
		for (WorkflowPreAddParams.NextStepInfo.User user : params.getInfo().getUsers()) {
			list.add(Integer.parseInt(user.getUserid()));
		}
		return ArrayUtils.toPrimitive(list.toArray(new Integer[list.size()]));
	}

	private void initView() {
		getDefaultNavigation().setTitle(flowname);
		getDefaultNavigation().setRightButton("提交",
                new View.OnClickListener() {
                    @Override
					public void onClick(View view) {
						submit();
					}
				});
		leave_tv_nextstep = (LabelEditText) findViewById(R.id.leave_tv_nextstep);
		leave_tv_nextstep.setValue(params.getInfo().getStepName());
		leave_tv_nextstep.setIsReadOnly(true);

		gridView = (ContactMultiChoiceGridView) findViewById(R.id.leave_edit_gridview);
		leave_let_approver = (LabelEditText) findViewById(R.id.leave_let_approver);
		// A single permitted approver is filled in up front and the field stops taking clicks.
		// isFree is tested first because approverIds is null for free steps.
		if (!isFree && approverIds.length == 1) {
			approver = ContactDALEx.get()
					.queryByUsernumber(String.valueOf(approverIds[0]));
			leave_let_approver.setValue(approver.getUsername());
			leave_let_approver.setClickable(false);
		}
		leave_let_approver.setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra(WorkflowContactSelectActivity.Tag_IsFree,
						isFree);
				if (!isFree) {
					intent.putExtra("approverIds", approverIds);
				}
				// The grid's current copy recipients go along so the picker can take them into
				// account when building its contact list.
				intent.putExtra("copyUsers", gridView.getSelectedContactNums());
				intent.setClass(WorkflowAddActivity.this, WorkflowContactSelectActivity.class);
				startActivityForResult(intent, ApproverRequestCode);
			}
		});
	}

	@Override
	protected boolean submit() {
		if (super.submit()) {
			// The task starts only when super.submit() returns true; this method itself returns
			// true in every case.
			UICore.eventTask(this, this, UI_Event_Submit, "正在提交申请...", null);
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		case UI_Event_Submit:
			// obj carries the raw string returned by workflowAdd, and the entity parses it with
			// this activity as its response listener.
			String result = (String) paramMessage.obj;
			WorkflowAddEntity entity = new WorkflowAddEntity();
			entity.handleResponse(result,this);
			break;
		}
		return false;
	}

	@Override
	public void execute(int i, Object paramObject) {
		switch (i) {
		case UI_Event_Submit:
			// setProperty runs before the service call so users matches the selection being sent.
			// The reply is posted to handler rather than handled here.
			setProperty();
			sethandleMessage(UI_Event_Submit, submitToService());
			break;
		}
	}

	private void sethandleMessage(int what, Object paramObject) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, paramObject);
			handler.sendMessage(localMessage);
		}
	}

	private void setProperty() {
		users = gridView.getSelectedContactNums();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && ApproverRequestCode == requestCode) {
			String approverId = data.getStringExtra("approverId");
			// The previous approver is re-enabled in the grid before the new one is looked up and
			// disabled, so switching approvers frees the old one for copying again.
			if (approver != null) {
				gridView.enableMember(approver);
			}
			approver = ContactDALEx.get().queryByUsernumber(approverId);
			leave_let_approver.setValue(approver.getUsername());
			gridView.addDisableMember(approver);
		}
	}

	protected String submitToService() {
		WorkflowService service = new WorkflowService();
		// The empty strings and the fixed step label are sent as they stand, and the copy list is
		// read straight from the grid.
		String result = service.workflowAdd(flowid, appdata, "",
				"", approver.getUsernumber(), approver.getUsername(),
				gridView.getSelectedContactNums(), "", "领导审批", appid);
		return result;
	}

	@Override
	public void onTimeout() {
		onToast("请求超时");
	}

	@Override
	public void onSuccess(String json,ResponseEntity entity) {
		WorkflowAddEntity entity2 = (WorkflowAddEntity)entity;
		// A reply can parse correctly yet carry result false; only true counts as success, and
		// otherwise the server's message is shown.
		if (entity2.response_params.result) {
            onSuccess();
		} else {
            onToastErrorMsg(entity2.response_params.message);
		}
	}

	@Override
	public void onError(String error, String errorstrId) {
		onToast("请求出错，错误代码" + error + ", " + errorstrId);
	}

	@Override
	protected List<String> validate() {
		super.validate();
		List<String> result = new ArrayList<String>();
		// Only the approver field is checked here, and its label text is appended to the prompt.
		if (!leave_let_approver.validate()) {
			String toast = "请选择"+leave_let_approver.getLabel();
			result.add(toast);
		}
		return result;
	}

    /**
     * Sets RESULT_OK, broadcasts a refresh of the affairs list, and finishes whichever of the four
     * earlier workflow screens CrmObjectCache still holds. This screen closes only when the
     * success toast is dismissed.
     */
    public void onSuccess() {
        setResult(RESULT_OK);
        WorkflowAddActivity.this.sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
        CrmObjectCache cache = CrmObjectCache.getInstance();
        WorkflowTypeListActivity activity = (WorkflowTypeListActivity) cache.getActivityInTree(WorkflowTypeListActivity.class.getName());
        WorkflowPreAddActivity addActivity = (WorkflowPreAddActivity) cache.getActivityInTree(WorkflowPreAddActivity.class.getName());
        PluginInfoActivity pluginInfoActivity = (PluginInfoActivity) cache.getActivityInTree(PluginInfoActivity.class.getName());
        WorkflowLeavePreAddActivity leaveAddActivity = (WorkflowLeavePreAddActivity) cache.getActivityInTree(WorkflowLeavePreAddActivity.class.getName());
        if(leaveAddActivity != null){
            leaveAddActivity.finish();
        }
        if (activity != null) {
            activity.finish();
        }
        if (addActivity != null) {
            addActivity.finish();
        }
        if (pluginInfoActivity != null) {
            pluginInfoActivity.finish();
        }
        WorkflowAddActivity.this.onToast(new OnDismissCallbackListener("申请成功", 2) {
            @Override
            public void onCallback() {
                WorkflowAddActivity.this.finish();
            }
        });
    }
}
