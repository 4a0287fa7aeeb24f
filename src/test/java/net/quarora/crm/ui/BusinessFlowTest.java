/*
 * Runs the opportunity (商机) screens end to end under Robolectric through the AppUser rule. The
 * rule signs in, taps and follows the activities each screen starts. Results are checked both on
 * screen and in the records CrmServerStandIn keeps for company 80001. Private helpers chain each
 * journey: crm reaches a CRM-tab screen, option and action open the list's panel and the page's
 * menu, page opens an opportunity from a list, and kept or activity read the stored opportunity or
 * follow-up back. Approval tests pair apply, which submits as demo, with audit, which restarts as
 * the approving account and decides. Both borrow steps from WorkflowFlowTest and CustomerPageTest,
 * which are handed this test's user.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.titleMenu;
import static net.quarora.crm.AppUser.waitForAlert;
import static net.quarora.crm.AppUser.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.dynamic.BusinessStageLayout;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * The opportunities' jobs as demo runs them: from Home's CRM tab to its 商机 row (or to a
 * customer's page), the lists, the opportunity's page and its actions, against the CRM server
 * stand-in's seed opportunities (demo's 智慧园区项目 and 数据中心扩容, 王芳's 门店系统升级 and the
 * abandoned 旧版软件维护).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessFlowTest {

	/**
	 * Public so the WorkflowFlowTest and CustomerPageTest instances built below can be given this
	 * same user, and with it the same session and store.
	 */
	@Rule
	public AppUser user = new AppUser();

	/** Signs in as demo and opens that row of the CRM tab. */
	private <T extends Activity> T crm(String row, Class<T> screen) throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "CRM");
		// The row is matched by its shown text in the CRM fragment's list, so the label passed in
		// (for example 商机) must match what the tab displays.
		tapRow((ListView) home.crmFragment.getView().findViewById(R.id.crm_customer_list), row);
		// follow picks up the activity the tap started and returns it, so callers can keep acting
		// on the new screen.
		return user.follow(home, screen).get();
	}

	/** Opens the list screen's option panel, taps one of its options and follows the screen it opens. */
	private <T extends Activity> T option(BusinessActivity screen, int option, Class<T> opened) throws Exception {
		tap(screen, R.id.actionbar_btn_right);
		AppUser.look(screen, "business_options");
		// The option is tapped by id once the panel is open; option then follows the activity that
		// option starts.
		tap(screen, option);
		return user.follow(screen, opened).get();
	}

	/** Opens the page of an opportunity of a list (demo's own: 我负责的商机). */
	private BusinessDynamicActivity page(BusinessActivity screen, String name) throws Exception {
		return page(screen, R.id.business_list_my, name);
	}

	private BusinessDynamicActivity page(BusinessActivity screen, int list, String name) throws Exception {
		// The list id chooses which of the screen's lists is searched (mine, subordinates',
		// public, concern), since each tab keeps its own ListView.
		tapRow((ListView) screen.findViewById(list), name);
		return user.follow(screen, BusinessDynamicActivity.class).get();
	}

	/** Opens the page's action menu and taps one of its actions. */
	private static void action(BusinessDynamicActivity page, String name) throws Exception {
		tap(page, R.id.actionbar_btn_right);
		AppUser.look(page, "business_actions");
		// Actions are matched by their shown text in the grid, so a renamed label breaks every
		// test that asks for it.
		tapText(page.findViewById(R.id.tabmenu_gridview), name);
	}

	/** The opportunity as the stand-in keeps it. */
	private static JsonObject kept(String id) {
		// Scans all business records of company 80001 for the matching xwopporid. A missing record
		// fails the test at once rather than returning null, unlike activity below.
		for (JsonElement business : CrmServerStandIn.store().list("80001", "business")) {
			if (id.equals(business.getAsJsonObject().get("xwopporid").getAsString())) {
				return business.getAsJsonObject();
			}
		}
		throw new AssertionError("the stand-in keeps no " + id);
	}

	/** The activities of an opportunity that the stand-in keeps, by content. */
	private static JsonObject activity(String content) {
		// Returns null when no follow-up has that content, which lets waitFor poll until the
		// record appears.
		for (JsonElement activity : CrmServerStandIn.store().list("80001", "businessactivity")) {
			if (content.equals(activity.getAsJsonObject().get("xwcontent").getAsString())) {
				return activity.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * The row of a list that shows the text: one on the screen, else as its adapter makes it (a
	 * row below the screen's end).
	 */
	private static View row(AdapterView<?> list, String text) {
		// On-screen children are checked first so that a tapped row is the one attached to the
		// list. Only when none match is a detached row built from the adapter, which is enough for
		// reading text or clicking a button inside it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppUser.shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppUser.shows(row, text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps a row that takes its own taps (a dynamic's, a member's). */
	private static void tapOwnRow(AdapterView<?> list, String text) {
		// performClick returns true only when the row has its own click listener, so the assert
		// fails for rows that only the list itself handles.
		assertTrue(row(list, text).performClick());
		AppUser.settle();
	}

	/** The row of the filter panel of that label. */
	private static View filterItem(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText finds the label's TextView. Its parent is taken as the whole filter
		// row, which holds the row's edit and select views.
		screen.findViewById(R.id.flb_condition_container).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return (View) found.get(0).getParent();
	}

	/** The opportunity names a list shows, row by row. */
	private static List<String> names(Activity screen, int list) {
		return names(screen, list, R.id.item_business_name);
	}

	/** The texts of a view of that id in each row of a list. */
	private static List<String> names(Activity screen, int list, int id) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		ListAdapter adapter = (ListAdapter) view.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built from the adapter instead of read from the screen, so rows scrolled
			// out of view are included. Rows without that id, such as headers, are skipped.
			TextView name = (TextView) adapter.getView(i, null, view).findViewById(id);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** The input of a form's (FieldLabelContainer's) field of that name. */
	private static EditText field(Activity screen, int form, String field) {
		// getLabel finds the field by its field code (xwopporname, xwplanmoney and so on), not by
		// its shown label.
		View label = (View) ((FieldLabelContainer) screen.findViewById(form)).getLabel(field);
		return (EditText) label.findViewById(R.id.let_edt_content);
	}

	/** Types into the field of a form of that field name. */
	private static void typeField(Activity screen, int form, String field, String text) {
		field(screen, form, field).setText(text);
	}

	/** Taps a select field of a form and picks that option of its menu. */
	private static void pickField(Activity screen, int form, String field, String option) {
		pick((View) ((FieldLabelContainer) screen.findViewById(form)).getLabel(field), option);
	}

	/** Taps a select row (LabelEditText) and picks that option of its menu. */
	private static void pick(View label, String option) {
		// Tapping the row's edit opens a menu dialog. settle lets the dialog appear before its
		// items list is searched for the option.
		label.findViewById(R.id.let_edt_content).performClick();
		AppUser.settle();
		tapRow((ListView) dialog().findViewById(R.id.menu_dialog_items), option);
	}

	/** The workflow area's steps (the approvals list, the approver chooser), run by this test's user. */
	private WorkflowFlowTest workflow() {
		// A bare WorkflowFlowTest given this AppUser, so its helpers act on the same session and
		// the same stored records.
		WorkflowFlowTest workflow = new WorkflowFlowTest();
		workflow.user = user;
		return workflow;
	}

	/** Taps 下一步 on the approval's first screen, and on the form it opens picks 王芳 to approve it and submits. */
	private void apply(Activity first, Class<? extends WorkflowAddActivity> form) throws Exception {
		AppUser.look(first, first.getClass().getSimpleName());
		tap(first, R.id.actionbar_btn_right);
		WorkflowAddActivity screen = user.follow(first, form).get();
		// Every approval form used here takes its approver through the field id
		// leave_let_approver.
		workflow().approver(screen, R.id.leave_let_approver, "王芳");
		AppUser.look(screen, form.getSimpleName());
		tap(screen, R.id.actionbar_btn_right);
		// The 申请成功 alert is the sign that the application was accepted; callers check the stored
		// status afterwards.
		waitForAlert("申请成功");
	}

	/**
	 * demo's run ends (as 注销 ends it) and wangfang opens the case (today's fifth) from her approvals
	 * (办公 → 审批, 收到的申请), takes the choice and submits it with a remark on the commit screen
	 * the case page opens; answers the case page's rows after its five head rows (the record's,
	 * labelled as its own form labels them: no field code).
	 */
	private List<String> audit(String choice, Class<? extends WorkflowCommitActivity> commit) throws Exception {
		// Restarting ends demo's session so that the approvals list is opened under the approving
		// account.
		user.restart();
		WorkflowListActivity list = workflow().approvals("wangfang");
		WorkflowFlowTest.show(list, "收到的申请");
		WorkflowDetailActivity page = user.follow(WorkflowFlowTest.open(list, WorkflowFlowTest.serial(5)), WorkflowDetailActivity.class).get();
		AppUser.look(page, "case_" + commit.getSimpleName());
		List<String> rows = WorkflowFlowTest.details(page);
		// The first five rows are the case's head. Only the record's own rows after them are
		// checked and returned, so callers compare just the form's fields.
		rows = rows.subList(5, rows.size());
		for (String row : rows) {
			// A row shaped like field_code=value would mean a field was shown by its code instead
			// of its form label.
			assertFalse(rows.toString(), row.matches("[a-z_]+=.*"));
		}
		// choose taps the decision on the case page, and the commit screen it opens must be of the
		// class the caller names.
		WorkflowCommitActivity screen = user.follow(WorkflowFlowTest.choose(page, choice), commit).get();
		AppUser.look(screen, commit.getSimpleName());
		type(screen, R.id.workflow_mark, "已核实");
		tap(screen, R.id.actionbar_btn_right);
		waitForAlert("提交成功");
		return rows;
	}

	/**
	 * demo reports 数据中心扩容 (it waits: 2) and wangfang takes the choice on it: answers its
	 * page opened again, its action menu shown.
	 */
	private BusinessDynamicActivity report(String choice) throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "数据中心扩容");
		action(page, "商机报备");
		apply(user.follow(page, BusinessReportActivity.class).get(), BusinessReportSubmitActivity.class);
		// Right after applying and before any decision, the report status reads 2.
		assertEquals(2, kept("B1002").get("xwopporreportstatus").getAsInt());
		audit(choice, BusinessReportCommitActivity.class);
		// The page is opened again from a new list so that it reflects the decision. Tapping the
		// right button leaves the action menu open for the caller to inspect.
		BusinessDynamicActivity again = page(crm("商机", BusinessActivity.class), "数据中心扩容");
		tap(again, R.id.actionbar_btn_right);
		return again;
	}

	/** The page of demo's customer 广州恒达贸易有限公司 (the customers' steps), and the screen its tab opens. */
	private <T extends Activity> T customerTab(int tab, Class<T> screen) throws Exception {
		CustomerPageTest customer = new CustomerPageTest();
		customer.user = user;
		// CustomerPageTest.page signs in and opens the customer page with this shared user, so the
		// tab tapped next belongs to that customer.
		CustomerDynamicActivity owner = customer.page();
		tap(owner, tab);
		return user.follow(owner, screen).get();
	}

	/** The flow of that id switched on (status 1) on the stand-in, as its administrator does. */
	private static void switchOn(String flowid) {
		// The stored flow record is changed in place and put back keyed by its flowid field, so
		// the app sees the flow as on from its next request.
		JsonObject flow = CrmServerStandIn.store().get("80001", "workflowitem", flowid);
		flow.addProperty("status", 1);
		CrmServerStandIn.store().put("80001", "workflowitem", "flowid", flow);
	}

	@Test
	public void listsShowMineSubordinatesAndPublicOpportunities() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		AppUser.look(screen, "business_list");
		// demo's own, newest first (others' seeds may follow), and no colleague's
		List<String> mine = names(screen, R.id.business_list_my);
		assertEquals("[智慧园区项目, 数据中心扩容]", mine.subList(0, 2).toString());
		// A colleague's opportunity must not appear under 我负责的商机.
		assertFalse(mine.contains("门店系统升级"));

		// titleMenu switches the list through the title's menu. Each choice shows its own list id,
		// read on the next line.
		titleMenu(screen, "我下属的商机");
		assertEquals("[展厅改造工程, 门店系统升级]", names(screen, R.id.business_list_sub).toString());

		titleMenu(screen, "公共商机");
		assertEquals("[旧版软件维护]", names(screen, R.id.business_list_public).toString());
	}

	@Test
	public void addKeepsTheOpportunityAndListsItAsMine() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		BusinessAddActivity add = option(screen, R.id.business_tab_addbusiness, BusinessAddActivity.class);
		typeField(add, R.id.business_add_container, "xwopporname", "安防监控项目");
		// the customer chooser (the customers' online list) hands back the customer picked
		field(add, R.id.business_add_container, "xwcustid").performClick();
		CustomerChooserActvity chooser = user.followForResult(add, CustomerChooserActvity.class).get();
		// The chooser's result is set by hand: customer C1001, read from the local CustomerDALEx,
		// under the customer_selected extra that the add screen reads back.
		chooser.setResult(Activity.RESULT_OK, new Intent().putExtra("customer_selected", CustomerDALEx.get().queryById("C1001")));
		chooser.finish();
		// The finished chooser's result is handed back to the add screen, which fills its customer
		// field from it.
		user.handBack(chooser, add);
		pickField(add, R.id.business_add_container, "xwsalestageid", "方案报价");
		typeField(add, R.id.business_add_container, "xwplanmoney", "300000");
		AppUser.look(add, "business_add");
		tap(add, R.id.actionbar_btn_right);
		waitForAlert("新增成功");
		confirm(dialog());
		// Confirming the success dialog finishes the add screen.
		assertTrue(add.isFinishing());

		// The list refreshes after the screen closes, so the test polls until the new name
		// appears, then checks it is listed first.
		AppUser.waitFor(() -> names(screen, R.id.business_list_my).contains("安防监控项目"));
		assertEquals("安防监控项目", names(screen, R.id.business_list_my).get(0));
	}

	@Test
	public void addRefusesAnEmptyNameBeforeAnyRequest() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		BusinessAddActivity add = option(screen, R.id.business_tab_addbusiness, BusinessAddActivity.class);
		// The request count is taken before the tap. An unchanged count afterwards shows that the
		// empty name was stopped on the device.
		int requests = CrmServerStandIn.requestCount();
		tap(add, R.id.actionbar_btn_right);
		assertEquals("请输入商机名称", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, CrmServerStandIn.requestCount());
	}

	@Test
	public void pageTakesAFollowUpAndACommentOnIt() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		AppUser.look(page, "business_page");
		action(page, "跟进记录");
		BusinessDynamicAddActivity add = user.follow(page, BusinessDynamicAddActivity.class).get();
		AppUser.look(add, "business_dynamic_add");
		tap(add, R.id.actionbar_btn_right);
		// An empty content is refused with a toast before any submission.
		assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.bizadddynamic_edt_content, "已与客户确认需求");
		tap(add, R.id.actionbar_btn_right);
		waitForAlert("提交成功！消息已添加至我提交的数据");
		confirm(dialog());
		// Polls the stored follow-ups until the new one arrives, which also means the page's list
		// can now show it.
		AppUser.waitFor(() -> activity("已与客户确认需求") != null);

		AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.bizdynamic_listview);
		// The row's own comment button is clicked. The row may be a detached one built from the
		// adapter if it sits below the screen.
		row(list, "已与客户确认需求").findViewById(R.id.item_customerdynamic_commentbtn).performClick();
		AppUser.settle();
		((EditText) dialog().findViewById(R.id.comment_add_edt)).setText("下周一给出报价");
		dialog().findViewById(R.id.comment_add_send).performClick();
		// The new follow-up starts with no comments, so a count of one means exactly this comment
		// arrived.
		AppUser.waitFor(() -> activity("已与客户确认需求").getAsJsonArray("commentarray").size() == 1);
		assertEquals("下周一给出报价", activity("已与客户确认需求").getAsJsonArray("commentarray").get(0).getAsJsonObject().get("xwcontent").getAsString());
	}

	@Test
	public void editChangesTheOpportunityAndItsInfoShowsIt() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "编辑商机");
		BusinessEditActivity edit = user.follow(page, BusinessEditActivity.class).get();
		AppUser.look(edit, "business_edit");
		typeField(edit, R.id.business_edit_container, "xwplanmoney", "650000");
		tap(edit, R.id.actionbar_btn_right);
		waitForAlert("编辑成功");
		confirm(dialog());
		// The stored value is checked, not only the screen.
		assertEquals("650000", kept("B1001").get("xwplanmoney").getAsString());

		// the page's name opens the info (business/info)
		tap(page, R.id.bizdynamic_tv_bizname);
		BusinessInfoActivity info = user.follow(page, BusinessInfoActivity.class).get();
		AppUser.look(info, "business_info");
		assertEquals("650000", field(info, R.id.business_info_container, "xwplanmoney").getText().toString());
	}

	@Test
	public void membersJoinAndLeaveOnTheEditScreen() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "编辑商机");
		BusinessEditActivity edit = user.follow(page, BusinessEditActivity.class).get();
		AdapterView<?> members = (AdapterView<?>) edit.findViewById(R.id.business_edit_gridview);
		// 添加 is the members grid's add cell. It handles its own tap, so tapOwnRow is used instead
		// of tapRow.
		tapOwnRow(members, "添加");
		ContactMutipleChoiceActivity choice = user.followForResult(edit, ContactMutipleChoiceActivity.class).get();
		tapOwnRow((AdapterView<?>) choice.findViewById(R.id.contact_mutiple_listview), "王芳");
		tap(choice, R.id.contact_mutiplechoice_submit);
		user.handBack(choice, edit);
		// After picking the colleague, the stored member ids read [10001,10002], with the existing
		// member first.
		AppUser.waitFor(() -> kept("B1001").get("members").toString().equals("[10001,10002]"));

		// 删除 puts the grid into removing mode; tapping the member then removes them, leaving
		// [10001].
		tapOwnRow(members, "删除");
		tapOwnRow(members, "王芳");
		AppUser.waitFor(() -> kept("B1001").get("members").toString().equals("[10001]"));
	}

	@Test
	public void stageMovesOnThePage() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		View stage = page.findViewById(R.id.bizdynamic_let_stage);
		// The stage text sits inside a BusinessStageLayout. Walking up the parents reaches that
		// layout, which owns the click that opens the stage menu.
		while (!(stage instanceof BusinessStageLayout)) {
			stage = (View) stage.getParent();
		}
		stage.performClick();
		AppUser.settle();
		tapRow((ListView) dialog().findViewById(R.id.menu_dialog_items), "方案报价：60%");
		// Picking 方案报价：60% stores stage code S3 on B1001.
		AppUser.waitFor(() -> "S3".equals(kept("B1001").get("xwsalestageid").getAsString()));
	}

	@Test
	public void followingAColleaguesOpportunityListsItAsCaredFor() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		titleMenu(screen, "我下属的商机");
		BusinessDynamicActivity page = page(screen, R.id.business_list_sub, "门店系统升级");
		tap(page, R.id.bizdynamic_layout_care);
		// Following appends the signed-in user's id after the existing member: [10002,10001].
		AppUser.waitFor(() -> kept("B1003").get("members").toString().equals("[10002,10001]"));
		// Finishing the page brings the list screen back to the front before its concern list is
		// checked.
		page.finish();
		titleMenu(screen, "我关注的商机");
		AppUser.waitFor(() -> names(screen, R.id.business_list_concern).equals(java.util.Arrays.asList("门店系统升级")));
	}

	@Test
	public void sortAndFiltersFindByNameAndByProduct() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		titleMenu(screen, "我下属的商机");
		// 最近活动 opens the sort choices, and 最新创建 sorts by creation. This reverses the subordinates'
		// seed order shown earlier.
		tapText(screen.getWindow().getDecorView(), "最近活动");
		tapText(screen.getWindow().getDecorView(), "最新创建");
		AppUser.waitFor(() -> names(screen, R.id.business_list_sub).toString().equals("[门店系统升级, 展厅改造工程]"));
		tapText(screen.getWindow().getDecorView(), "筛选");
		AppUser.look(screen, "business_filter");
		// The filter row is kept in a variable so the same name edit can be cleared on the second
		// round.
		View name = filterItem(screen, "商机名称");
		((EditText) name.findViewById(R.id.flb_item_edit)).setText("展厅");
		tap(screen, R.id.flb_condition_submit);
		AppUser.waitFor(() -> names(screen, R.id.business_list_sub).toString().equals("[展厅改造工程]"));

		tapText(screen.getWindow().getDecorView(), "筛选");
		((EditText) name.findViewById(R.id.flb_item_edit)).setText("");
		filterItem(screen, "意向产品").findViewById(R.id.flb_item_select).performClick();
		ProductSelectActivity products = user.followForResult(screen, ProductSelectActivity.class).get();
		AppUser.look(products, "business_filter_product");
		tapText(products.findViewById(R.id.product_select_listview), "视频监控平台");
		user.handBack(products, screen);
		tap(screen, R.id.flb_condition_submit);
		// No subordinate's opportunity is expected to carry 视频监控平台, so the list empties and the
		// empty layout's first child shows the no-data text.
		AppUser.waitFor(() -> names(screen, R.id.business_list_sub).isEmpty());
		assertEquals("没搜索到相关数据", text(((ViewGroup) screen.findViewById(R.id.business_sublayout_empty)).getChildAt(0)));
	}

	@Test
	public void documentsOfTheOpportunityShow() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		tap(page, R.id.bizdynamic_tab_doc);
		BusinessDocListActivity documents = user.follow(page, BusinessDocListActivity.class).get();
		AppUser.waitFor(() -> names(documents, R.id.doc_list, R.id.item_bizdoc_name).contains("需求说明书"));
		AppUser.look(documents, "business_documents");
	}

	@Test
	@Config(shadows = CheckInTest.Places.class)
	public void checkInKeepsTheVisitWithItsPlaceAndPhoto() throws Exception {
		// Places keeps its known addresses in static state, so they are cleared first and the
		// first fix finds no address.
		CheckInTest.Places.known.clear();
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "拜访签到");
		BusinessCheckInActivity checkIn = user.follow(page, BusinessCheckInActivity.class).get();
		// the device: a fix (its geocoder knows no address there yet), then a photo from the camera
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) user.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppUser.settle();
		tap(checkIn, R.id.business_checkin_takephoto);
		Intent camera = user.startedForResult(checkIn);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is played by writing a 64 by 48 JPEG to the path the app passed in
		// EXTRA_OUTPUT, then answering RESULT_OK.
		FileOutputStream out = new FileOutputStream(PhotoUtils.getPhotoPath(photo.getLastPathSegment()));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		AppUser.answer(checkIn, camera, Activity.RESULT_OK, new Intent());
		type(checkIn, R.id.business_checkin_remark, "现场拜访，客户认可方案");
		AppUser.look(checkIn, "business_checkin");
		tap(checkIn, R.id.actionbar_btn_right);
		// Without a known address the check-in is refused with 请定位, so a fix alone is not enough.
		assertEquals("请定位", ShadowToast.getTextOfLatestToast());
		// located again where the geocoder knows the address
		CheckInTest.place(23.1291, 113.2644, "广州市越秀区府前路1号");
		// Tapping the location row looks the place up again. The same fix, sent once more, now
		// resolves to the address registered just above.
		tap(checkIn, R.id.business_checkin_location);
		shadowOf((LocationManager) user.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppUser.settle();
		tap(checkIn, R.id.actionbar_btn_right);
		AppUser.waitFor(() -> activity("现场拜访，客户认可方案") != null);
		// xwaddress joins latitude, longitude and address with semicolons.
		assertEquals("23.1291;113.2644;广州市越秀区府前路1号", activity("现场拜访，客户认可方案").get("xwaddress").getAsString());
	}

	@Test
	public void competitorsOpenTheScreenUnderDevelopment() throws Exception {
		DevelopActivity develop = option(crm("商机", BusinessActivity.class), R.id.business_tab_competitor, DevelopActivity.class);
		AppUser.look(develop, "business_develop");
		// The competitors option leads only to DevelopActivity, whose title is checked.
		assertEquals("加紧开发", text(develop.findViewById(R.id.actionbar_title)));
	}

	@Test
	public void abandonMovesTheOpportunityToThePublicList() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		BusinessDynamicActivity page = page(screen, "数据中心扩容");
		action(page, "弃单");
		BusinessAbandonAddActivity abandon = user.follow(page, BusinessAbandonAddActivity.class).get();
		pick(abandon.findViewById(R.id.business_abandon_let), "客户预算取消");
		type(abandon, R.id.business_abandon_content, "明年再议");
		AppUser.look(abandon, "business_abandon");
		tap(abandon, R.id.actionbar_btn_right);
		waitForAlert("弃单成功");
		confirm(dialog());
		// After abandoning, the stored xwstatus is 4. The opportunity leaves demo's list and
		// appears first in the public one, ahead of the seed there.
		assertEquals(4, kept("B1002").get("xwstatus").getAsInt());
		AppUser.waitFor(() -> !names(screen, R.id.business_list_my).contains("数据中心扩容"));
		titleMenu(screen, "公共商机");
		assertEquals("[数据中心扩容, 旧版软件维护]", names(screen, R.id.business_list_public).toString());
	}

	@Test
	public void loseEndsTheOpportunity() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "输单");
		BusinessLoseAddActivity lose = user.follow(page, BusinessLoseAddActivity.class).get();
		pick(lose.findViewById(R.id.business_lose_let), "价格偏高");
		AppUser.look(lose, "business_lose");
		tap(lose, R.id.actionbar_btn_right);
		waitForAlert("输单成功");
		confirm(dialog());
		// Losing stores xwstatus 3 with no approval step.
		assertEquals(3, kept("B1001").get("xwstatus").getAsInt());
	}

	@Test
	public void winEndsTheOpportunityAndItsWinShows() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "赢单");
		BusinessWinActivity win = user.follow(page, BusinessWinActivity.class).get();
		typeField(win, R.id.business_win_container, "xwremark", "合同已签");
		AppUser.look(win, "business_win");
		tap(win, R.id.actionbar_btn_right);
		waitForAlert("赢单成功");
		confirm(dialog());
		// With no win flow switched on, winning stores xwstatus 2 at once; compare the flow test
		// below, where it stays 1 until approval.
		assertEquals(2, kept("B1001").get("xwstatus").getAsInt());

		// the win's activity on the page opens the win (business/yingdaninfo)
		tapOwnRow((AdapterView<?>) page.findViewById(R.id.bizdynamic_listview), "你把销售阶段改为 赢单（赢率100%）");
		BusinessWinInfoActivity info = user.follow(page, BusinessWinInfoActivity.class).get();
		AppUser.look(info, "business_wininfo");
		assertEquals("合同已签", field(info, R.id.business_wininfo_container, "xwremark").getText().toString());
	}

	@Test
	public void claimTakesAPublicOpportunity() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		titleMenu(screen, "公共商机");
		BusinessDynamicActivity page = page(screen, R.id.business_list_public, "旧版软件维护");
		// On a public opportunity the right button reads 商机认领. Without switchOn the tap claims at
		// once, with no approval screen.
		assertEquals("商机认领", AppUser.text(page, R.id.actionbar_tv_right));
		tap(page, R.id.actionbar_btn_right);
		AppUser.waitFor(() -> !names(screen, R.id.business_list_public).contains("旧版软件维护"));
		// Claiming makes 10001 the manager and sets xwstatus to 1.
		assertEquals(10001, kept("B1004").get("xwmanager").getAsInt());
		assertEquals(1, kept("B1004").get("xwstatus").getAsInt());
	}

	@Test
	public void transferHandsTheOpportunityToAColleague() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		BusinessTransferSelectActivity select = option(screen, R.id.business_tab_transferbusiness, BusinessTransferSelectActivity.class);
		tapText(select.findViewById(R.id.business_transefselect_listview), "数据中心扩容");
		AppUser.look(select, "business_transfer_select");
		tap(select, R.id.actionbar_btn_right);
		BusinessTransferContactSelectActivity to = user.followForResult(select, BusinessTransferContactSelectActivity.class).get();
		tapText(to.findViewById(R.id.contact_mutiple_listview), "王芳");
		AppUser.look(to, "business_transfer_contact");
		tap(to, R.id.actionbar_btn_right);
		// The first dialog confirms the transfer; the second closes the success alert that follows
		// it.
		confirm(dialog());
		waitForAlert("商机转移成功");
		confirm(dialog());
		assertEquals(10002, kept("B1002").get("xwmanager").getAsInt());
	}

	@Test
	public void reportIsApprovedAndTheOpportunityMayBeWon() throws Exception {
		BusinessDynamicActivity again = report("同意");
		// Approval moves xwopporreportstatus from 2 to 3, and 赢单 then appears in the page's menu.
		assertEquals(3, kept("B1002").get("xwopporreportstatus").getAsInt());
		// reported, its page offers the win
		assertTrue(AppUser.shows(again.findViewById(R.id.tabmenu_gridview), "赢单"));
	}

	@Test
	public void withReportingOffAnUnreportedOpportunityMayBeWon() throws Exception {
		// the administrator switches the report flow (商机报备) off
		JsonObject flow = CrmServerStandIn.store().get("80001", "workflowitem", "F004");
		flow.addProperty("status", 0);
		CrmServerStandIn.store().put("80001", "workflowitem", "flowid", flow);
		// With F004 at status 0, the page offers 赢单 even though 数据中心扩容 was never reported.
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "数据中心扩容");
		tap(page, R.id.actionbar_btn_right);
		assertTrue(AppUser.shows(page.findViewById(R.id.tabmenu_gridview), "赢单"));
	}

	@Test
	public void delayIsAskedWithItsReasonAndApproved() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "延期申请");
		BusinessDelayActivity delay = user.follow(page, BusinessDelayActivity.class).get();
		type(delay, R.id.business_delay_reason, "客户预算推迟到下季度");
		apply(delay, BusinessDelaySubmitActivity.class);
		// The delay status reads 2 while the case waits and 3 after approval.
		assertEquals(2, kept("B1001").get("xwoppordelaytatus").getAsInt());

		// The case shows the opportunity's fields under their form labels in form order, with an
		// empty 备注.
		assertEquals("[商机名称=智慧园区项目, 所属客户=广州恒达贸易有限公司, 销售阶段=需求确认, 预计金额=500000, 预计成交日期=2027-03-31, 备注=]",
				audit("同意", BusinessDelayCommitActivity.class).toString());
		assertEquals(3, kept("B1001").get("xwoppordelaytatus").getAsInt());
	}

	@Test
	public void claimWithItsFlowOnIsApprovedAndTheOpportunityBecomesMine() throws Exception {
		// With F006 on, the claim button opens BusinessClaimActivity for approval instead of
		// claiming at once.
		switchOn("F006");
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		titleMenu(screen, "公共商机");
		BusinessDynamicActivity page = page(screen, R.id.business_list_public, "旧版软件维护");
		tap(page, R.id.actionbar_btn_right);
		apply(user.follow(page, BusinessClaimActivity.class).get(), BusinessClaimSubmitActivity.class);

		audit("同意", BusinessClaimCommitActivity.class);
		// Only the approval makes 10001 the manager. A new list then shows the opportunity under
		// 我负责的商机.
		assertEquals(10001, kept("B1004").get("xwmanager").getAsInt());
		BusinessActivity mine = crm("商机", BusinessActivity.class);
		AppUser.waitFor(() -> names(mine, R.id.business_list_my).contains("旧版软件维护"));
	}

	@Test
	public void winWithItsFlowOnIsApprovedAndEndsTheOpportunity() throws Exception {
		// With WF_WIN on, submitting the win leaves xwstatus at 1 until approval, then sets it to
		// 2.
		switchOn("WF_WIN");
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "赢单");
		BusinessWinActivity win = user.follow(page, BusinessWinActivity.class).get();
		typeField(win, R.id.business_win_container, "xwremark", "合同已签");
		apply(win, BusinessWinSubmitActivity.class);
		assertEquals(1, kept("B1001").get("xwstatus").getAsInt());

		List<String> rows = audit("同意", BusinessWinCommitActivity.class);
		assertEquals(2, kept("B1001").get("xwstatus").getAsInt());
		// The first stored businesswin record is read. Its signing time is built into the expected
		// case rows, so the test fixes no date of its own.
		JsonObject won = CrmServerStandIn.store().list("80001", "businesswin").get(0).getAsJsonObject();
		assertEquals("合同已签", won.get("xwremark").getAsString());
		assertEquals("[签约日期=" + won.get("xwsignedtime").getAsString() + ", 备注=合同已签]", rows.toString());
	}

	@Test
	public void aRefusedReportIsOfferedAgainAndNoContractBeforeIt() throws Exception {
		BusinessDynamicActivity again = report("不同意");
		// A refused report sets status 4. 商机报备 is offered again, and 合同登记 stays hidden until a
		// report passes.
		assertEquals(4, kept("B1002").get("xwopporreportstatus").getAsInt());
		assertTrue(AppUser.shows(again.findViewById(R.id.tabmenu_gridview), "商机报备"));
		assertFalse(AppUser.shows(again.findViewById(R.id.tabmenu_gridview), "合同登记"));
	}

	@Test
	public void aDelayWithoutItsReasonIsRefusedBeforeAnyRequest() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "延期申请");
		BusinessDelayActivity delay = user.follow(page, BusinessDelayActivity.class).get();
		// The same on-device check as for the empty name: a missing delay reason must stop before
		// any request is sent.
		int requests = CrmServerStandIn.requestCount();
		tap(delay, R.id.actionbar_btn_right);
		assertEquals("请输入延期原因", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, CrmServerStandIn.requestCount());
	}

	@Test
	public void contractSignedOnThePageIsTheOpportunitysToRepay() throws Exception {
		BusinessDynamicActivity page = page(crm("商机", BusinessActivity.class), "智慧园区项目");
		action(page, "合同登记");
		ContractTypeListActivty types = user.follow(page, ContractTypeListActivty.class).get();
		tapText(types, "销售合同");
		BusinessContractAddActivity add = user.follow(types, BusinessContractAddActivity.class).get();
		typeField(add, R.id.contractrecord_add_container, "xwcontractname", "园区安防总包合同");
		typeField(add, R.id.contractrecord_add_container, "xwtotalmoney", "480000");
		AppUser.look(add, "business_contract_add");
		tapText(add, "提交");
		waitForAlert("新增合同成功");
		confirm(dialog());
		// The stored contract carries both the opportunity B1001 and that opportunity's customer
		// C1001.
		JsonObject contract = CustomerPageTest.kept("contract", "xwcontractname", "园区安防总包合同");
		assertEquals("B1001", contract.get("xwopporid").getAsString());
		assertEquals("C1001", contract.get("xwcustid").getAsString());

		// its repayment offers the contract (biztask/businesscontractids)
		action(page, "回款登记");
		RepaymentAddActivity repayment = user.follow(page, RepaymentAddActivity.class).get();
		// The repayment form's contract field opens a dialog listing the contracts of this
		// opportunity, including the one just added.
		CustomerPageTest.input(repayment, R.id.repaymentrecord_add_let_contract).performClick();
		AppUser.settle();
		assertTrue(AppUser.shows(dialog().getWindow().getDecorView(), "园区安防总包合同"));
	}

	@Test
	public void aCustomersOpportunitiesOpenFromItsPage() throws Exception {
		CustBusinessSelectActivity list = customerTab(R.id.customer_tab_business, CustBusinessSelectActivity.class);
		// Waits until both of the customer's opportunities have loaded before reading or capturing
		// the list.
		AppUser.waitFor(() -> names(list, R.id.custbusiness_select_listview).size() == 2);
		AppUser.look(list, "business_of_customer");
		assertEquals("[智慧园区项目, 门店系统升级]", names(list, R.id.custbusiness_select_listview).toString());
		tapRow((ListView) list.findViewById(R.id.custbusiness_select_listview), "门店系统升级");
		BusinessDynamicActivity page = user.follow(list, BusinessDynamicActivity.class).get();
		assertEquals("门店系统升级", AppUser.text(page, R.id.bizdynamic_tv_bizname));
	}

	@Test
	public void aContactOfTheCustomerTakesTheOpportunityPickedForIt() throws Exception {
		CustContactListActivity contacts = customerTab(R.id.customer_tab_contact, CustContactListActivity.class);
		tap(contacts, R.id.actionbar_btn_right);
		// 手动输入 picks manual entry from the right button's menu.
		tapRow((ListView) dialog().findViewById(R.id.menu_dialog_items), "手动输入");
		BizCustContactAddActivity add = user.follow(contacts, BizCustContactAddActivity.class).get();
		typeField(add, R.id.bccontact_add_container, "xwcontactname", "孙磊");
		field(add, R.id.bccontact_add_container, "xwopporid").performClick();
		BusinessSelectActivity select = user.followForResult(add, BusinessSelectActivity.class).get();
		AppUser.waitFor(() -> names(select, R.id.business_select_listview, R.id.item_bizselect_name).contains("智慧园区项目"));
		AppUser.look(select, "business_select");
		tapRow((ListView) select.findViewById(R.id.business_select_listview), "智慧园区项目");
		user.handBack(select, add);
		// The field shows the opportunity's name, while the saved contact stores its id B1001.
		assertEquals("智慧园区项目", field(add, R.id.bccontact_add_container, "xwopporid").getText().toString());
		tap(add, R.id.actionbar_btn_right);
		waitForAlert("新增成功");
		assertEquals("B1001", CustomerPageTest.kept("contact", "xwcontactname", "孙磊").get("xwopporid").getAsString());
	}

	@Test
	public void aWorkflowFormTakesTheOpportunityPickedInTheChooser() throws Exception {
		WorkflowListActivity list = workflow().approvals("demo");
		WorkflowPreAddActivity form = user.follow(workflow().type(list, "通用表单"), WorkflowPreAddActivity.class).get();
		LabelEditText opportunity = (LabelEditText) form.findViewById(R.id.flow_let_buz);
		opportunity.getEditText().performClick();
		BusinessChooserActvity chooser = user.followForResult(form, BusinessChooserActvity.class).get();
		AppUser.look(chooser, "business_chooser");
		tapRow((ListView) chooser.findViewById(R.id.business_list_chooser), "数据中心扩容");
		user.handBack(chooser, form);
		// Picking an opportunity also fills the customer field with that opportunity's customer.
		assertEquals("数据中心扩容", opportunity.getContentValue());
		assertEquals("深圳云帆科技有限公司", ((LabelEditText) form.findViewById(R.id.flow_let_customer)).getContentValue());
	}

	@Test
	public void aColleaguesCommentOnAFollowUpOpensItFromTheMessagesAndTakesAReply() throws Exception {
		// 王芳, on her phone, comments on demo's follow-up of 智慧园区项目
		AppUser.post("wangfang", "demo123", "business/activitycomment",
				"{xwcommentid: 'M2001', xwoppor_activityid: 'A1001', xwdescript: '方案已发给客户，请跟进'}");
		HomeActivity home = user.home("demo", "demo123");
		// A second is let pass so the new message can arrive before the messages tab is read.
		AppUser.pass(Duration.ofSeconds(1));
		tapText(home.messageFragment.getView(), "销售记录");
		MessageActivity messages = user.follow(home, MessageActivity.class).get();
		AppUser.pass(Duration.ofSeconds(1));
		AppUser.look(messages, "messages_business_comment");
		View row = AppUser.row((AbsListView) messages.findViewById(R.id.message_listview), "方案已发给客户，请跟进");
		// The message row also shows the follow-up that was commented on.
		assertTrue(AppUser.shows(row, "首次拜访，了解园区安防需求"));
		row.findViewById(R.id.item_sell_commentbtn).performClick();
		BusinessDynamicDetailActivity detail = user.follow(messages, BusinessDynamicDetailActivity.class).get();
		AppUser.look(detail, "business_dynamic_detail");
		AppUser.waitFor(() -> AppUser.shows(detail.getWindow().getDecorView(), "王芳: 方案已发给客户，请跟进"));
		((EditText) dialog().findViewById(R.id.comment_add_edt)).setText("收到，明天去拜访客户");
		dialog().findViewById(R.id.comment_add_send).performClick();
		// Three comments with the reply at index 2 means the reply was appended after the
		// colleague's comment.
		AppUser.waitFor(() -> activity("首次拜访，了解园区安防需求").getAsJsonArray("commentarray").size() == 3);
		assertEquals("收到，明天去拜访客户", activity("首次拜访，了解园区安防需求").getAsJsonArray("commentarray").get(2).getAsJsonObject().get("xwcontent").getAsString());
		// The reply shows on the detail screen under the signed-in user's display name.
		AppUser.waitFor(() -> AppUser.shows(detail.getWindow().getDecorView(), "张伟: 收到，明天去拜访客户"));
	}
}
