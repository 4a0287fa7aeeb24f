/*
 * Drives the workflow approval screens from sign-in to decision under Robolectric, as the accounts
 * demo and wangfang, and checks what the lists, case pages and progress screen show. Tests reach
 * their screens through the step helpers below. approvals signs in and opens the list, show and
 * filter change what it lists, type and open start a form or a case page, and choose takes a
 * step's choice. submit and decide then carry a form through its approver and its submit button.
 * Assertions compare screen rows flattened to strings by rows, details and steps, so those formats
 * are part of every expected value. Case data lives in CrmServerStandIn's store, which already
 * holds the SP2024… cases; cases started here are numbered from today's date by serial.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.fill;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.WorkflowItemDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.office.OfficeAffairListView;

/**
 * Workflow approvals as demo (who starts cases) and wangfang (his approver) run them from the
 * app's start: Home's Office tab, 审批, the lists, starting a case, and the case page's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFlowTest {

	/**
	 * JUnit builds a new test instance per method, so each test gets its own AppUser. AppUser
	 * holds user.app and the sign-in, follow and handBack calls that every step uses.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Test
	public void listsShowMyCasesThoseToApproveAndTheFilter() throws Exception {
		// Before any title-menu pick, the list holds the cases demo started; 张伟 is the starter
		// name shown for them.
		WorkflowListActivity list = approvals("demo");
		look(list, "workflow_list");
		// Each row is name【number】, then the state text, then the starter, joined by single
		// spaces; 张伟未读 is approver and state run together as the row shows them.
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 请假单【SP20240328001】 已通过 张伟]", rows(list, R.id.workflow_list).toString());

		// 审批中 keeps only cases still in progress, so the passed SP20240328001 drops out.
		filter(list, "审批中");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟]", rows(list, R.id.workflow_list).toString());

		// The received list also holds demo's own leave case SP20240507001, because demo is its
		// approver as well.
		show(list, "收到的申请");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 通用表单【SP20240506001】 张伟未读 王芳, 商机报备【SP20240505001】 张伟未读 王芳]",
				rows(list, R.id.workflow_list).toString());
		// Nothing in the received list has been decided yet; approveACase and stopACase each make
		// one row appear under this option.
		filter(list, "已审批");
		assertEquals("[]", rows(list, R.id.workflow_list).toString());

		// the task list, which nothing in the app opens
		MyWorkflowActivity tasks = Robolectric.buildActivity(MyWorkflowActivity.class, new Intent(user.app, MyWorkflowActivity.class)).setup().get();
		// settle runs after setup so that the screen's loading has finished before look and rows
		// read it.
		AppUser.settle();
		look(tasks, "workflow_my");
		// The task list shows the same three rows as demo's 收到的申请.
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 通用表单【SP20240506001】 张伟未读 王芳, 商机报备【SP20240505001】 张伟未读 王芳]",
				rows(tasks, R.id.list_workflow_my).toString());
	}

	@Test
	public void startACaseThatShowsInMyListAndTheApproversList() throws Exception {
		WorkflowListActivity list = approvals("demo");
		// type returns the type list, and follow reads the form that picking 通用表单 started from it.
		WorkflowPreAddActivity form = user.follow(type(list, "通用表单"), WorkflowPreAddActivity.class).get();
		fill(form, R.id.flow_let_content, "笔记本电脑");
		fill(form, R.id.flow_let_count, "1");
		fill(form, R.id.flow_let_unit, "台");
		// For this type the approver row on the add screen is R.id.leave_let_approver, and a new
		// case reports 申请成功.
		submit(form, WorkflowAddActivity.class, R.id.leave_let_approver, "王芳", "申请成功");

		// serial(5) gives today's number ending in 005, which is the number the store gives this
		// new case.
		String row = "通用表单【" + serial(5) + "】 王芳未读 张伟";
		// The list reloads after the submit, so the new case comes first, unread by its approver
		// 王芳.
		assertEquals(row, rows(list, R.id.workflow_list).get(0));
		// approvals first drains the activities already started, then signs in again as wangfang.
		WorkflowListActivity hers = approvals("wangfang");
		show(hers, "收到的申请");
		assertEquals("[" + row + "]", rows(hers, R.id.workflow_list).toString());
	}

	@Test
	public void leaveRequestGoesThroughItsOwnForms() throws Exception {
		WorkflowListActivity list = approvals("demo");
		WorkflowLeavePreAddActivity form = user.follow(type(list, "请假单"), WorkflowLeavePreAddActivity.class).get();
		fill(form, R.id.leave_let_type, "病假");
		fill(form, R.id.leave_let_totalTime, "8");
		fill(form, R.id.leave_let_reason, "发烧");
		submit(form, WorkflowAddActivity.class, R.id.leave_let_approver, "王芳", "申请成功");

		// Leave cases open WorkflowLeaveDetailActivity, not WorkflowDetailActivity.
		WorkflowLeaveDetailActivity page = user.follow(open(list, serial(5)), WorkflowLeaveDetailActivity.class).get();
		look(page, "workflow_leavedetail");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<String> rows = details(page);
		// The apply time carries the clock time as well, so only its date is checked. Removing it
		// at index 3 shifts the later rows down to match the list below.
		assertTrue(rows.remove(3).startsWith("申请时间=" + today));
		// The form never set start or end, so both show today at 00:00.
		assertEquals("[流程=请假单, 编号=" + serial(5) + ", 申请人=张伟, 状态=审批中（领导审批）, 请假类型=病假, 开始时间=" + today
				+ " 00:00, 结束时间=" + today + " 00:00, 总小时数=8, 请假事由=发烧]", rows.toString());
	}

	@Test
	public void approveACase() throws Exception {
		// decide approves SP20240506001 from demo's received list, which then no longer holds it.
		WorkflowListActivity list = decide("同意", WorkflowCommitActivity.class, R.id.workflow_mark, "同意采购");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 商机报备【SP20240505001】 张伟未读 王芳]", rows(list, R.id.workflow_list).toString());
		filter(list, "已审批");
		assertEquals("[通用表单【SP20240506001】 已通过 王芳]", rows(list, R.id.workflow_list).toString());
		WorkflowDetailActivity again = user.follow(open(list, "SP20240506001"), WorkflowDetailActivity.class).get();
		// Index 4 is 状态 in the detail order: 流程, 编号, 申请人, 申请时间, 状态.
		assertEquals("状态=已通过", details(again).get(4));
		// A passed case leaves no step to act on, so no choice buttons show.
		assertEquals("[]", choices(again).toString());
	}

	@Test
	public void casePageShowsTheCaseItsChoicesAndItsProgress() throws Exception {
		WorkflowListActivity list = approvals("demo");
		show(list, "收到的申请");
		WorkflowDetailActivity page = user.follow(open(list, "SP20240506001"), WorkflowDetailActivity.class).get();
		look(page, "workflow_detail");
		// The case links no customer or opportunity, so both linked rows are empty.
		assertEquals("[流程=通用表单, 编号=SP20240506001, 申请人=王芳, 申请时间=2024-05-06 09:30:00, 状态=审批中（领导审批）, "
				+ "申请内容=办公椅, 申请数值=2, 单位=把, 备注=旧椅子坏了, 关联客户=, 关联商机=]", details(page).toString());
		// demo is the approver of the step in progress, so all four choices show.
		assertEquals("[同意, 不同意, 退回, 终止]", choices(page).toString());

		tap(page, R.id.workflow_detail_progress);
		WorkflowDetailProgressActivity progress = user.follow(page, WorkflowDetailProgressActivity.class).get();
		look(progress, "workflow_progress");
		// The rows are name, state, remark and time joined by spaces. The starter row has an empty
		// remark, hence the double space; demo's unread step has neither remark nor time.
		assertEquals("[王芳 发起审批  2024-05-06 09:30, 张伟 未读  ]", steps(progress).toString());

		// the starter sees that demo has read it
		WorkflowListActivity hers = approvals("wangfang");
		// After demo opened the case on its page, the state of the first row turns from 张伟未读 to
		// 张伟已读.
		assertEquals("通用表单【SP20240506001】 张伟已读 王芳", rows(hers, R.id.workflow_list).get(0));
	}

	@Test
	public void anOpportunityAuditOpensItsOwnCommitScreen() throws Exception {
		WorkflowListActivity list = approvals("demo");
		show(list, "收到的申请");
		WorkflowDetailActivity page = user.follow(open(list, "SP20240505001"), WorkflowDetailActivity.class).get();
		assertEquals("流程=商机报备", details(page).get(0));
		// Without .get(), follow only checks which activity started: 同意 on a 商机报备 case opens
		// BusinessReportCommitActivity instead of WorkflowCommitActivity.
		user.follow(choose(page, "同意"), BusinessReportCommitActivity.class);
	}

	@Test
	public void sendBackAndStartAgainWithAChangedApplication() throws Exception {
		// The case object is read from the store under 80001 and C-seed-1, so that its appdata can
		// be changed before any screen loads it.
		JsonObject kase = CrmServerStandIn.store().get("80001", "workflowcase", "C-seed-1");
		// The new appdata keeps the form's fields and adds opportunity B1001, whose name must
		// survive the resubmit at the end of this test.
		kase.addProperty("appdata", "{\"xwapplycontent\":\"办公椅\",\"xwapplyvalue\":\"2\",\"xwapplyunit\":\"把\",\"xwremark\":\"旧椅子坏了\","
				+ "\"xwimage\":[],\"xwopporid\":\"B1001\",\"xwopporname\":\"智慧园区项目\"}");
		// The object is written back before the case page or the edit form loads it, so both read
		// this appdata.
		CrmServerStandIn.store().put("80001", "workflowcase", "caseid", kase);
		decide("退回", WorkflowReturnActivity.class, R.id.workflow_return_reason, "请写明椅子型号");

		WorkflowListActivity hers = approvals("wangfang");
		WorkflowDetailActivity mine = user.follow(open(hers, "SP20240506001"), WorkflowDetailActivity.class).get();
		// The starter of a sent-back case gets 重新发起 and 终止 instead of the approver's choices.
		assertEquals("[重新发起, 终止]", choices(mine).toString());
		WorkflowPreEditActivity edit = user.follow(choose(mine, "重新发起"), WorkflowPreEditActivity.class).get();
		// The edit form is prefilled from the case's appdata.
		assertEquals("办公椅", ((LabelEditText) edit.findViewById(R.id.flow_let_content)).getContentValue());
		fill(edit, R.id.flow_let_content, "人体工学椅 A1");
		// A case started again goes through WorkflowEditCommitActivity, whose approver row is
		// R.id.editcommit_let_approver, and reports 提交成功 rather than 申请成功.
		submit(edit, WorkflowEditCommitActivity.class, R.id.editcommit_let_approver, "张伟", "提交成功");

		// The case keeps its number, and the new approver's state starts again as unread.
		assertEquals("通用表单【SP20240506001】 张伟未读 王芳", rows(hers, R.id.workflow_list).get(0));
		WorkflowDetailActivity again = user.follow(open(hers, "SP20240506001"), WorkflowDetailActivity.class).get();
		// Index 5 is 申请内容, the first row after 状态.
		assertEquals("申请内容=人体工学椅 A1", details(again).get(5));
		assertTrue(details(again).contains("关联商机=智慧园区项目"));
	}

	@Test
	public void leaveSentBackIsStartedAgainThroughTheLeaveForm() throws Exception {
		WorkflowListActivity list = approvals("demo");
		// The leave case already offers demo 重新发起; nothing in this test sends it back first.
		WorkflowLeaveDetailActivity page = user.follow(open(list, "SP20240507001"), WorkflowLeaveDetailActivity.class).get();
		WorkflowLeavePreEditActivity edit = user.follow(choose(page, "重新发起"), WorkflowLeavePreEditActivity.class).get();
		look(edit, "workflow_leavepreedit");
		assertEquals("病假", ((LabelEditText) edit.findViewById(R.id.leave_let_type)).getContentValue());
		fill(edit, R.id.leave_let_reason, "感冒，附病假证明");
		submit(edit, WorkflowEditCommitActivity.class, R.id.editcommit_let_approver, "王芳", "提交成功");

		assertEquals("请假单【SP20240507001】 王芳未读 张伟", rows(list, R.id.workflow_list).get(0));
		WorkflowLeaveDetailActivity again = user.follow(open(list, "SP20240507001"), WorkflowLeaveDetailActivity.class).get();
		// Index 9 counts 流程, 编号, 申请人, 申请时间, 状态, 请假类型, 开始时间, 结束时间 and 总小时数 before it (0 to 8), so
		// 请假事由 is the tenth row.
		assertEquals("请假事由=感冒，附病假证明", details(again).get(9));
	}

	@Test
	public void stopACase() throws Exception {
		WorkflowListActivity list = decide("终止", WorkflowStopActivity.class, R.id.workflow_stop_reason, "预算已用完");

		filter(list, "已审批");
		// A stopped case shows 已中止 under 已审批.
		assertEquals("[通用表单【SP20240506001】 已中止 王芳]", rows(list, R.id.workflow_list).toString());
	}

	/* ---------------- the rules the jobs rest on ---------------- */

	@Test
	public void formsRefuseARequiredFieldLeftEmpty() throws Exception {
		WorkflowListActivity list = approvals("demo");
		WorkflowPreAddActivity form = user.follow(type(list, "通用表单"), WorkflowPreAddActivity.class).get();
		fill(form, R.id.flow_let_content, "笔记本电脑");
		fill(form, R.id.flow_let_unit, "台");
		// The count is taken before any tap, so that the later check proves which taps sent a
		// request.
		int requests = CrmServerStandIn.requestCount();
		tap(form, R.id.actionbar_btn_right);
		// 申请数值 is left empty, so the form shows a toast instead of moving on.
		assertEquals("请输入申请数值", ShadowToast.getTextOfLatestToast());

		fill(form, R.id.flow_let_count, "1");
		tap(form, R.id.actionbar_btn_right);
		// The add screen is started for a result from the form, so it is read with
		// followForResult.
		WorkflowAddActivity add = user.followForResult(form, WorkflowAddActivity.class).get();
		tap(add, R.id.actionbar_btn_right);
		// The add screen refuses to submit without an approver, so no add request goes out.
		assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
		// only the pre-add went out: no case was added
		assertEquals(requests + 1, CrmServerStandIn.requestCount());

		// The form is closed so that the leave form opens from the same list.
		form.finish();
		WorkflowLeavePreAddActivity leave = user.follow(type(list, "请假单"), WorkflowLeavePreAddActivity.class).get();
		fill(leave, R.id.leave_let_type, "事假");
		tap(leave, R.id.actionbar_btn_right);
		// The type is filled but 总小时数 is not, so the leave form refuses with its own message.
		assertEquals("请输入总小时数", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendingBackNeedsAReason() throws Exception {
		WorkflowListActivity list = approvals("demo");
		show(list, "收到的申请");
		WorkflowDetailActivity page = user.follow(open(list, "SP20240506001"), WorkflowDetailActivity.class).get();
		WorkflowReturnActivity back = user.follow(choose(page, "退回"), WorkflowReturnActivity.class).get();
		int requests = CrmServerStandIn.requestCount();
		tap(back, R.id.actionbar_btn_right);
		assertEquals("请输入退回原因", ShadowToast.getTextOfLatestToast());
		// An empty reason sends nothing, and the case page stays open.
		assertEquals(requests, CrmServerStandIn.requestCount());
		assertFalse(page.isFinishing());
	}

	@Test
	public void onlyTheApproverOfTheStepInProgressGetsItsChoices() throws Exception {
		// wangfang's own case waits for demo
		WorkflowListActivity hers = approvals("wangfang");
		WorkflowDetailActivity page = user.follow(open(hers, "SP20240506001"), WorkflowDetailActivity.class).get();
		assertEquals("状态=审批中（领导审批）", details(page).get(4));
		assertEquals("[]", choices(page).toString());
		// a case that has passed has no step to handle
		show(hers, "收到的申请");
		filter(hers, "已审批");
		// The passed leave case is found under 已审批 of wangfang's received list.
		WorkflowLeaveDetailActivity passed = user.follow(open(hers, "SP20240328001"), WorkflowLeaveDetailActivity.class).get();
		assertEquals("状态=已通过", details(passed).get(4));
		assertEquals("[]", choices(passed).toString());
	}

	@Test
	public void aCasePageFetchesAFlowTheAppDoesNotHave() throws Exception {
		WorkflowListActivity list = approvals("demo");
		show(list, "收到的申请");
		// cleanItem empties the flow types stored in the app, so opening the page must fetch the
		// case's flow.
		WorkflowItemDALEx.get().cleanItem();
		WorkflowDetailActivity page = user.follow(open(list, "SP20240506001"), WorkflowDetailActivity.class).get();
		// After the fetch, flow F001 is stored again under its name.
		assertEquals("通用表单", WorkflowItemDALEx.get().queryById("F001").getFlowname());
		assertEquals("申请内容=办公椅", details(page).get(5));
	}

	/* ---------------- steps ---------------- */

	/** Signs in, and opens Home's Office tab, 审批: the approvals list, loaded. */
	WorkflowListActivity approvals(String account) throws Exception {
		// the screens started before (for a result too) are behind us
		while (shadowOf(user.app).getNextStartedActivity() != null) {
		}
		// Both accounts sign in with the same password.
		HomeActivity home = user.home(account, "demo123");
		AppUser.tab(home, "办公");
		// The 审批 entry is the first item of the Office tab's affair list.
		OfficeAffairListView affairs = (OfficeAffairListView) home.officeFragment.getView().findViewById(R.id.office_affair_list);
		affairs.performItemClick(null, 0, 0);
		// follow reads the activity that the tap on Home started.
		return user.follow(home, WorkflowListActivity.class).get();
	}

	/** Taps + on the list and picks the type of that name: answers the type list, which opens its form. */
	WorkflowTypeListActivity type(WorkflowListActivity list, String name) throws Exception {
		tap(list, R.id.actionbar_btn_right);
		WorkflowTypeListActivity types = user.follow(list, WorkflowTypeListActivity.class).get();
		look(types, "workflow_types");
		ListView rows = (ListView) types.findViewById(R.id.list_workflow_type);
		// position finds the type's row by its shown name and fails the test if none matches.
		rows.performItemClick(null, position(rows, R.id.type_name, name), 0);
		return types;
	}

	/**
	 * demo opens the case wangfang asked him to approve, takes the choice, types the remark on the
	 * step's screen and submits it: the app tells that it went and closes the case page. Answers
	 * demo's list (收到的申请, 待审批).
	 */
	private WorkflowListActivity decide(String choice, Class<? extends Activity> step, int remark, String text) throws Exception {
		WorkflowListActivity list = approvals("demo");
		show(list, "收到的申请");
		WorkflowDetailActivity page = user.follow(open(list, "SP20240506001"), WorkflowDetailActivity.class).get();
		Activity screen = user.follow(choose(page, choice), step).get();
		look(screen, step.getSimpleName());
		// The remark or reason is typed into the step screen's field of that id before submitting.
		AppUser.type(screen, remark, text);
		tap(screen, R.id.actionbar_btn_right);
		// Every decision reports the title 提交成功, whatever the step.
		assertTrue(alerted("提交成功"));
		// A finishing case page proves that the app closes it after the decision.
		assertTrue(page.isFinishing());
		return list;
	}

	/**
	 * Taps 下一步 on the filled form, picks the approver on the next screen (the case form, or the
	 * form of a case started again) and submits it: the app tells that it went.
	 */
	private void submit(Activity form, Class<? extends Activity> next, int row, String name, String told) throws Exception {
		look(form, form.getClass().getSimpleName());
		tap(form, R.id.actionbar_btn_right);
		// The next screen is started for a result from the form.
		Activity screen = user.followForResult(form, next).get();
		// The approver is picked before look, so the screen is seen with the chosen name filled
		// in.
		approver(screen, row, name);
		look(screen, next.getSimpleName());
		tap(screen, R.id.actionbar_btn_right);
		assertTrue(alerted(told));
	}

	/** Taps the approver row of the form and picks that colleague in the contact chooser. */
	void approver(Activity form, int row, String name) throws Exception {
		((LabelEditText) form.findViewById(row)).getEditText().performClick();
		WorkflowContactSelectActivity select = user.followForResult(form, WorkflowContactSelectActivity.class).get();
		ListView contacts = (ListView) select.findViewById(R.id.contact_mutiple_listview);
		// Clicking the row view from getView selects that colleague; the view is built fresh from
		// the adapter with no view to reuse.
		contacts.getAdapter().getView(position(contacts, R.id.item_contact_name, name), null, contacts).performClick();
		look(select, "workflow_contactselect");
		tap(select, R.id.actionbar_btn_right);
		// handBack returns the chooser's result to the form, which fills the approver row from it.
		user.handBack(select, form);
		assertEquals(name, ((LabelEditText) form.findViewById(row)).getContentValue());
	}

	/** Taps the row of the case of that number in the list: answers the list, which opens its page. */
	static WorkflowListActivity open(WorkflowListActivity list, String serial) {
		ListView rows = (ListView) list.findViewById(R.id.workflow_list);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Rows without approval_name are skipped. The text holds name【number】, so the match
			// uses contains, not equals.
			if (row.findViewById(R.id.approval_name) != null && text(row, R.id.approval_name).contains(serial)) {
				rows.performItemClick(row, i, 0);
				return list;
			}
		}
		throw new AssertionError("no case " + serial);
	}

	/** Whether an alert of the app with that title shows (under the list's loading, say). */
	private static boolean alerted(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also keeps dialogs that have closed, so only those still showing
			// count.
			if (dialog.isShowing() && title.equals(AppUser.dialogText(dialog, cn.pedant.SweetAlert.R.id.title_text))) {
				return true;
			}
		}
		return false;
	}

	/** The position of the row whose view of that id shows the text. */
	private static int position(ListView list, int id, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) != null && text.equals(text(row, id))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The number the stand-in gives the n-th case of today. */
	static String serial(int n) {
		// The number is today's date as yyyyMMdd, padded to three digits by %03d: n = 5 gives SP +
		// date + 005, and n = 12 gives 012.
		return "SP" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%03d", n);
	}

	/** The rows of the case page as they show: label=value. */
	static List<String> details(Activity page) {
		ViewGroup container = (ViewGroup) page.findViewById(R.id.workflow_detail_container);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			// Only LabelEditText children count, so the indexes the tests use skip any other child
			// of the container.
			if (container.getChildAt(i) instanceof LabelEditText) {
				LabelEditText row = (LabelEditText) container.getChildAt(i);
				rows.add(row.getLabel() + "=" + row.getContentValue());
			}
		}
		return rows;
	}

	/** The buttons of the current step's choices on the case page. */
	private static List<String> choices(WorkflowDetailActivity page) {
		ViewGroup choices = (ViewGroup) page.findViewById(R.id.workflow_detail_choices);
		List<String> names = new ArrayList<String>();
		// isShown is part of the loop test, so a hidden container gives an empty list even when it
		// has buttons; [] therefore means no choices are offered.
		for (int i = 0; choices.isShown() && i < choices.getChildCount(); i++) {
			names.add(((TextView) choices.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/** Taps the choice of that name on the case page: answers the page, which opens the step's screen. */
	static WorkflowDetailActivity choose(WorkflowDetailActivity page, String name) {
		ViewGroup choices = (ViewGroup) page.findViewById(R.id.workflow_detail_choices);
		// The button's index is its position in the list choices returns, so only buttons that
		// choices can see can be tapped.
		choices.getChildAt(choices(page).indexOf(name)).performClick();
		AppUser.settle();
		return page;
	}

	/** The rows of the progress: name, state, remark, time. */
	private static List<String> steps(WorkflowDetailProgressActivity progress) {
		ListView list = (ListView) progress.findViewById(R.id.workflow_progress);
		List<String> steps = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Empty remark or time fields leave double spaces in the joined row.
			steps.add(text(row, R.id.name) + " " + text(row, R.id.status) + " " + text(row, R.id.remark) + " " + text(row, R.id.time));
		}
		return steps;
	}

	/** Picks the list of that title in the title menu (我的申请, 收到的申请). */
	static void show(WorkflowListActivity list, String title) {
		// Tapping the title label opens the menu whose list is read next.
		tap(list, R.id.navigation_titlemenu_label);
		ListView menu = (ListView) list.findViewById(R.id.titlemenu_container_listview);
		for (int i = 0; i < menu.getCount(); i++) {
			if (title.equals(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.titlemenu_item_text)).getText().toString())) {
				menu.performItemClick(null, i, 0);
				AppUser.settle();
				return;
			}
		}
		// A title that is not in the menu fails the test.
		throw new AssertionError("no list " + title);
	}

	/** Opens the filter, picks the option of the first group (the state) and confirms. */
	private static void filter(WorkflowListActivity list, String option) {
		tap(list, R.id.filter_tabbar_screening);
		ListView options = (ListView) list.findViewById(R.id.filter_option_list);
		for (int i = 0; i < options.getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			// The first row whose name matches is taken, across all rows of the option list.
			if (option.equals(((TextView) row.findViewById(R.id.item_filter_name)).getText().toString())) {
				row.findViewById(R.id.item_filter_root).performClick();
				// Submitting applies the filter, and the list reloads with the chosen state.
				tap(list, R.id.filter_screening_submit);
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** The rows of an approvals list as they show: name【number】, state, starter. */
	private static List<String> rows(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without approval_name are left out, so only case rows are listed.
			if (row.findViewById(R.id.approval_name) != null) {
				rows.add(text(row, R.id.approval_name) + " " + text(row, R.id.approval_status) + " " + text(row, R.id.approval_claimer));
			}
		}
		return rows;
	}

	/**
	 * Reads the shown text of the child with that id; every row string in the helpers above is
	 * built from it.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
