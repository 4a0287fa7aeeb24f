/*
 * Sends approval workflow requests: listing flow types, pre-add and add, pre-commit and commit,
 * stop, send back, and listing one's affairs. The normal commit and the edit commit share one
 * private path that pulls the case fields out of WorkflowDetailData and takes the next step name
 * from the pre-commit answer. That answer comes from workflowPreCommit, so a commit normally
 * follows it. The service keeps no per-call state.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.workflow.WorkflowAddEntity;
import net.quarora.crm.data.entity.workflow.WorkflowCommitEntity;
import net.quarora.crm.data.entity.workflow.WorkflowMyAffairEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreAddEntity;
import net.quarora.crm.data.entity.workflow.WorkflowPreCommitEntity;
import net.quarora.crm.data.entity.workflow.WorkflowSendbackEntity;
import net.quarora.crm.data.entity.workflow.WorkflowStopEntity;
import net.quarora.crm.data.entity.workflow.WorkflowTypeEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPreCommitParams;

/**
 * Approval (workflow) requests. Each method builds a new entity per call and returns its request
 * result unchanged; the add, commit, pre-add, pre-commit and affair calls answer the raw reply,
 * which the screens parse themselves.
 */
public class WorkflowService {

	/** 流程类型一次取全部 */
	private static final int TYPE_PAGESIZE = 1000;

	/**
	 * 用户可发起的全部流程类型，保存到本地
	 */
	public String workflowList() {
		// Passes page 1, page size TYPE_PAGESIZE (1000) and two empty strings; only the first page
		// is ever asked for.
		WorkflowTypeEntity entity = new WorkflowTypeEntity();
		return entity.request(1, TYPE_PAGESIZE, "", "");
	}

	/**
	 * Flow id and app data string go through unchanged.
	 */
	public String workflowPreAdd(String flowid, String appdata) {
		WorkflowPreAddEntity entity = new WorkflowPreAddEntity();
		return entity.request(flowid, appdata);
	}

	/**
	 * All ten values are forwarded in this exact order, so swapping two String arguments would go
	 * unnoticed by the compiler.
	 */
	public String workflowAdd(String flowid, String appdata, String bizid1, String bizid2,
			String handeruserid, String handerusername, int[] copyuser, String remark,
			String stepname, String appid) {
		WorkflowAddEntity entity = new WorkflowAddEntity();
		return entity.request(flowid, appdata, bizid1, bizid2, handeruserid, handerusername,
				copyuser, remark, stepname, appid);
	}

	/**
	 * The whole detail data is passed, not just its case info.
	 */
	public String workflowPreCommit(WorkflowDetailData data, String choice, String submitdata) {
		WorkflowPreCommitEntity entity = new WorkflowPreCommitEntity();
		return entity.request(data, choice, submitdata);
	}

	/**
	 * 审批提交
	 *
	 * @param preCommit the pre-commit answer, whose next step names the step the case moves to
	 * @param handler   the approver of the next step; null when the case ends here
	 */
	public String workflowCommit(WorkflowDetailData data, String choice, WorkflowPreCommitParams preCommit,
			String submitdata, String remark, ContactDALEx handler) {
		// A normal commit sends no copy users, so copyuser is null.
		return commit(data, choice, preCommit, submitdata, remark, handler, null);
	}

	/**
	 * 重新发起（编辑后提交），带抄送人
	 */
	public String workflowEditCommit(WorkflowDetailData data, String choice, WorkflowPreCommitParams preCommit,
			String submitdata, String remark, ContactDALEx handler, int[] copyuser) {
		// Only the edit commit forwards a copy-user array.
		return commit(data, choice, preCommit, submitdata, remark, handler, copyuser);
	}

	/**
	 * data must not be null, and neither may its case info, since their fields are read directly.
	 */
	private String commit(WorkflowDetailData data, String choice, WorkflowPreCommitParams preCommit,
			String submitdata, String remark, ContactDALEx handler, int[] copyuser) {
		WorkflowDetailData.CaseInfo caseinfo = data.getCaseInfo();
		String stepname = "";
		// The step name falls back to "" if the pre-commit, its next step or the name is missing;
		// for example, a null preCommit gives "".
		if (preCommit != null && preCommit.nextstepinfo != null && preCommit.nextstepinfo.StepName != null) {
			stepname = preCommit.nextstepinfo.StepName;
		}
		// With no handler, both id and name become "", matching a case that ends at this step.
		String handeruserid = handler == null ? "" : handler.getUsernumber();
		String handerusername = handler == null ? "" : handler.getUsername();
		WorkflowCommitEntity entity = new WorkflowCommitEntity();
		// Thirteen values must line up with the entity's parameters: the case's id, flow name,
		// flow id, then choice, item id, bizid1, the submitted data, the remark, the handler, the
		// step name, the app id and the copy users.
		return entity.request(caseinfo.caseid, caseinfo.flowname, caseinfo.flowid, choice, caseinfo.itemid,
				caseinfo.bizid1, submitdata, remark, handeruserid, handerusername, stepname, caseinfo.appid, copyuser);
	}

	/**
	 * 终止
	 */
	public String workflowStop(WorkflowDetailData.CaseInfo caseinfo, String choice, String remark) {
		// Stop and send back take the same three arguments and differ only in the entity.
		WorkflowStopEntity entity = new WorkflowStopEntity();
		return entity.request(caseinfo, choice, remark);
	}

	/**
	 * 退回
	 */
	public String workflowSendback(WorkflowDetailData.CaseInfo caseinfo, String choice, String remark) {
		// Same argument shape as workflowStop.
		WorkflowSendbackEntity entity = new WorkflowSendbackEntity();
		return entity.request(caseinfo, choice, remark);
	}

	/**
	 * 我的事务（待办、已办、我发起的）
	 */
	public String workflowMyAffair(int finishstate, int type, String flowid, String keyword, String begintime,
			String endtime, int pageindex, int pagesize, String sorttype, String createtime, String handletime) {
		// Eleven filters are passed through in order, with no paging or range checks here.
		WorkflowMyAffairEntity entity = new WorkflowMyAffairEntity();
		return entity.request(finishstate, type, flowid, keyword, begintime, endtime, pageindex, pagesize,
				sorttype, createtime, handletime);
	}
}
