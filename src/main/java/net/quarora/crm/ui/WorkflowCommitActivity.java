/*
 * Lets an approver act on a workflow step: choose the next approver, add a remark and, for one
 * kind of data item, a validity date, then submit. loadDatas reads the detail data, pre-commit
 * params, chosen action name and data item from the intent before the layout is built. Picking an
 * approver opens WorkflowContactSelectActivity, and onActivityResult stores the returned contact
 * in selectedUser. Submission runs execute through UICore.eventTask and posts the service reply to
 * handler. handleMessage then parses the reply with WorkflowCommitEntity, passing this activity as
 * listener.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.workflow.WorkflowCommitEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;
import net.quarora.crm.data.service.WorkflowService;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

import org.json.JSONObject;

/**
 * 审批
 * 
 */
public class WorkflowCommitActivity extends BasicSherlockActivity implements
		BasicUIEvent, Handler.Callback, ResponseEntity.OnResponseListener {

	protected WorkflowDetailData detailData;
	/**
	 * Name of the chosen action; it serves as the screen title and is sent with the commit.
	 */
	protected String choice;
	protected WorkflowPreCommitParams preCommitDatas;
	/**
	 * Next-step approver. It stays null unless a single user is preset or the picker returns one,
	 * and it is passed to workflowCommit as it stands.
	 */
	protected ContactDALEx selectedUser;

	public final static int UIEVENT_SUBMIT = 0x33de;
	Handler handler;
	EditText mark;
	LabelEditText validity;

	/**
	 * Extra data item for the chosen action; it decides whether the validity field appears.
	 */
	protected WorkflowDetailData.ChoiceItem.DataItem mDataItem;

	LabelEditText nextPrincipal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDatas();

		setContentView(R.layout.activity_workflow_commit);
		getDefaultNavigation().setTitle(choice);
		getDefaultNavigation().setRightButton("提交", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		initView();
		// handler is created only after initView, and sethandleMessage skips posting while it is
		// null.
		handler = new Handler(this);
	}

	private void loadDatas() {
		Intent intent = getIntent();
		detailData = (WorkflowDetailData) intent
				.getSerializableExtra("work_detail_response");
		preCommitDatas = (WorkflowPreCommitParams) intent
				.getSerializableExtra("work_presubmit_response");
		choice = intent.getStringExtra("work_detail_choice");
		mDataItem = (WorkflowDetailData.ChoiceItem.DataItem) intent
				.getSerializableExtra("work_detail_dataItem");
	}

	private void initView() {

		validity = (LabelEditText) findViewById(R.id.workflow_validity);
		validity.getLabelLayout().setGravity(Gravity.CENTER);
		validity.setDefaultDate(new Date());
		// The date field is shown only for the validity-period item, with its required flag taken
		// from Must; for any other item it is hidden.
		if (mDataItem != null
				&& mDataItem.Name
						.equals(WorkflowDetailData.DATEITEM_OPPOR_VALIDITITPERIOD)) {
			validity.setVisibility(View.VISIBLE);
			validity.setIsRequired(mDataItem.Must);
		} else {
			validity.setVisibility(View.GONE);
		}

		mark = (EditText) findViewById(R.id.workflow_mark);

		nextPrincipal = (LabelEditText) findViewById(R.id.workflow_principal);
		// Required only when a next step exists and is not free; the zero-user branch below clears
		// this flag again.
		nextPrincipal.setIsRequired(preCommitDatas.nextstepinfo != null
				&& !preCommitDatas.nextstepinfo.IsFree);
		// nextstepinfo may be absent, for example on the last step; the branches below apply only
		// when it is present.
		if (preCommitDatas.nextstepinfo != null
				&& preCommitDatas.nextstepinfo.Users.length == 1) {// 指定审批人只有一个时显示审批人姓名并不可点击修改
			selectedUser = ContactDALEx.get().queryByUsernumber(
					preCommitDatas.nextstepinfo.Users[0].userid);
			nextPrincipal.setClickable(false);
			refreshPrincipal();
		} else if (preCommitDatas.nextstepinfo != null
				&& preCommitDatas.nextstepinfo.Users.length == 0
				&& !preCommitDatas.nextstepinfo.IsFree) {// 指定审批人为空时，显示为单选
			if (preCommitDatas.nextstepinfo.SelectType) {// 是否限制，是为单选，否则不显示
				nextPrincipal.setVisibility(View.VISIBLE);
			} else {
				nextPrincipal.setVisibility(View.GONE);
			}
			nextPrincipal.setIsRequired(false);
		}

		nextPrincipal.setContentListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra(WorkflowContactSelectActivity.Tag_IsFree,
						preCommitDatas.nextstepinfo.IsFree);
				if (!preCommitDatas.nextstepinfo.IsFree) {
					// Converts each user's userid string to an int, e.g. "7" and "9" give [7, 9].
					// A free step sends no id list at all.
					int[] approverIds = new int[preCommitDatas.nextstepinfo.Users.length];
					for (int i = 0; i < preCommitDatas.nextstepinfo.Users.length; i++) {
						approverIds[i] = Integer
								.parseInt(preCommitDatas.nextstepinfo.Users[i].userid);
					}
					intent.putExtra("approverIds", approverIds);
				}
				intent.setClass(WorkflowCommitActivity.this, WorkflowContactSelectActivity.class);
				startActivityForResult(intent, APPROVER_REQUEST);
			}
		});
	}

	private void refreshPrincipal() {
		nextPrincipal.setValue(selectedUser.getUsername());
	}

	@Override
	protected boolean submit() {
		if (super.submit()) {
			UICore.eventTask(this, this, UIEVENT_SUBMIT, "正在提交数据，请稍候...",
					null);
		}
		return true;
	}

	/**
	 * The validity value is always included, even when the field is hidden. If put throws, the
	 * trace is printed and the object built so far is returned.
	 */
	protected String createSubmitData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("xwopporvaliditperiod",
					validity.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo.toString();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UIEVENT_SUBMIT:
			String result = (String) msg.obj;
			WorkflowCommitEntity entity = new WorkflowCommitEntity();
			entity.handleResponse(result,this);
			break;
		}
		return false;
	}

	@Override
	public void execute(int i, Object paramObject) {
		switch (i) {
		case UIEVENT_SUBMIT:
			// The service reply string is posted to handler and parsed later in handleMessage.
			sethandleMessage(UIEVENT_SUBMIT, submitToService());
			break;
		}
	}

	protected void sethandleMessage(int what, Object paramObject) {
		if (handler != null) {
			Message localMessage = Message.obtain(handler, what, paramObject);
			handler.sendMessage(localMessage);
		}
	}

	public final static int APPROVER_REQUEST = 0x0400;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && APPROVER_REQUEST == requestCode) {
			String approverId = data.getStringExtra("approverId");
			// The picker returns a user number, which is resolved to a contact again here before
			// it is displayed.
			selectedUser = ContactDALEx.get().queryByUsernumber(approverId);
			refreshPrincipal();
		}
	}

	protected String submitToService() {
		WorkflowService service = new WorkflowService();
		String result = service.workflowCommit(detailData, choice,
				preCommitDatas, createSubmitData(), mark.getText().toString(),
				selectedUser);
		return result;
	}

	@Override
	public void onTimeout() {
		this.onToastErrorMsg("提交超时，请检查网络");
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		WorkflowCommitEntity response = (WorkflowCommitEntity) entity;
		// On success, the toast's dismiss callback finishes this screen. The detail screen behind
		// it is finished at once if CrmObjectCache still holds it.
		if (response.response_params.result) {
			onToast(new OnDismissCallbackListener("提交成功", 2) {
				@Override
				public void onCallback() {
					WorkflowCommitActivity.this.finish();
				}
			});
			setResult(RESULT_OK);
			WorkflowDetailActivity detailActivity = (WorkflowDetailActivity) CrmObjectCache
					.getInstance().getActivityInTree(
							WorkflowDetailActivity.class.getName());
			if (detailActivity != null) {
				detailActivity.finish();
			}
		} else {
			// A failed result shows the server's message string.
			this.onToastErrorMsg(response.response_params.message);
		}
		// The refresh broadcast goes out whether or not the server accepted the commit.
		sendBroadcast(new Intent("broadcast_refresh_myAffairs"));
	}

	@Override
	public void onError(String error, String errorstrId) {
		// Only the error string id is shown to the user; the error code is not displayed.
		this.onToast(errorstrId);
	}

	@Override
	protected List<String> validate() {
		// The date check and the approver check each add their own fixed message when they fail.
		List<String> result = new ArrayList<String>();
		if (!validity.validate()) {
			result.add("请选择有效期");
		}
		if (!nextPrincipal.validate()) {
			result.add("请选择审批人");
		}
		return result;
	}

}
