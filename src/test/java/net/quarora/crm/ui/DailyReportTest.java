/*
 * Drives the daily-report screens through the AppUser rule. Static helpers sign in, open a block
 * of Home's Office tab or a message category, tap inside list rows, submit forms and send
 * comments. Each test chains these helpers across accounts, so a daily written by one account is
 * checked from another account's lists. Every step reaches its next screen by tapping and then
 * following the activity that screen started, so the steps must run in order. The static helpers
 * take the AppUser as an argument rather than reading the rule field.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.pass;
import static net.quarora.crm.AppUser.row;
import static net.quarora.crm.AppUser.settle;
import static net.quarora.crm.AppUser.shown;
import static net.quarora.crm.AppUser.shows;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.titleMenu;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static net.quarora.crm.AppUser.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.standin.CrmServerStandIn;

/**
 * Daily reports from Home's Office tab: demo and wangfang write, edit, read and comment them, and
 * look through the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReportTest {

	/**
	 * The rule each test uses to sign in and to follow the screens a tap starts.
	 */
	@Rule
	public AppUser user = new AppUser();

	/** Signs in and opens the reports of the Office tab's block that shows the label. */
	static <T extends Activity> T reports(AppUser user, String account, String label, Class<T> screen) throws Exception {
		// Every account here signs in with the same password, so only the account name varies.
		HomeActivity home = user.home(account, "demo123");
		// The label is searched for only inside officeFragment's view, so that tab is selected
		// first.
		tab(home, "办公");
		return open(user, home, label, screen);
	}

	/** Opens the reports of the Office tab's block that shows the label. */
	static <T extends Activity> T open(AppUser user, HomeActivity home, String label, Class<T> screen) throws Exception {
		tapText(home.officeFragment.getView(), label);
		// follow takes the screen that Home started after the tap, so the tap must start an
		// activity of the requested class.
		return user.follow(home, screen).get();
	}

	/** Signs in and opens, from Home's 消息 tab → 工作报告, the report that a comment's message quotes. */
	static <T extends Activity> T commented(AppUser user, String account, String report, Class<T> screen) throws Exception {
		HomeActivity home = user.home(account, "demo123");
		tab(home, "消息");
		// The report category of the messages tab opens a MessageActivity that lists the comment
		// messages.
		tapText(home.messageFragment.getView(), "工作报告");
		MessageActivity messages = user.follow(home, MessageActivity.class).get();
		// The name given to look is built from the screen class, so DailyDetailActivity gives
		// "DailyDetailActivity-message" and each report screen gets its own name.
		look(messages, screen.getSimpleName() + "-message");
		tapText(messages, report);
		return user.follow(messages, screen).get();
	}

	/** Whether a row of the list shows the text. */
	static boolean listed(View list, String text) {
		// row returns null when no row shows the text, and that becomes false here; the cast needs
		// the view to be an AbsListView such as a ListView.
		return row((AbsListView) list, text) != null;
	}

	/** Taps the view of that id in the list's row that shows the text. */
	static void tapIn(View list, String text, int id) {
		// Unlike listed, this assumes the row and the id exist; a missing one throws a
		// NullPointerException rather than failing an assertion.
		row((AbsListView) list, text).findViewById(id).performClick();
		settle();
	}

	/** Taps the form's 提交 and waits for the app's alert, which closes the form. */
	static void submit(Activity form, String alert) throws Exception {
		// The right action-bar button is the submit button of both the add form and the edit form.
		tap(form, R.id.actionbar_btn_right);
		waitForAlert(alert);
		// Confirming the alert is what closes the form, which isFinishing then checks.
		confirm(dialog());
		assertTrue(form.isFinishing());
	}

	/** Types the comment into the comment box that shows and sends it. */
	static void comment(String text) throws Exception {
		// The box is whatever dialog is showing, so the caller must already have opened it, for
		// example with the add-comment button.
		final Dialog box = dialog();
		((EditText) box.findViewById(R.id.comment_add_edt)).setText(text);
		box.findViewById(R.id.comment_add_send).performClick();
		// The comment counts as sent once the box stops showing; waiting for that keeps callers
		// from reading the list too early.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !box.isShowing();
			}
		});
		settle();
	}

	/**
	 * Every daily test enters through the Office tab's "日报" block as the given account.
	 */
	private DailyActivity dailies(String account) throws Exception {
		return reports(user, account, "日报", DailyActivity.class);
	}

	/** Opens the form of a new daily with the list's add button. */
	private DailyAddActivity add(DailyActivity dailies) throws Exception {
		// On the daily list the right action-bar button is the add button.
		tap(dailies, R.id.actionbar_btn_right);
		return user.follow(dailies, DailyAddActivity.class).get();
	}

	@Test
	public void writeADailyToWangfangWhoReceivesIt() throws Exception {
		DailyActivity dailies = dailies("demo");
		DailyAddActivity add = add(dailies);
		type(add, R.id.dailyadd_edt_plan, "拜访华南客户两家");
		// Reviewers are added through the grid's "添加" cell, which opens a multiple-choice contact
		// picker for a result.
		tapText(add.findViewById(R.id.dailyadd_grid_reviewers), "添加");
		ContactMutipleChoiceActivity pick = user.followForResult(add, ContactMutipleChoiceActivity.class).get();
		look(pick, "daily-pick");
		tapText(pick.getWindow().getDecorView(), "王芳");
		tap(pick, R.id.contact_mutiplechoice_submit);
		// handBack passes the picker's result to the form, which then lists the chosen reviewer
		// before the form is submitted.
		user.handBack(pick, add);
		look(add, "daily-add");
		submit(add, "提交成功");
		look(dailies, "daily-list");
		// After it is submitted, the new daily shows in the writer's own list, daily_list_my.
		assertTrue(listed(dailies.findViewById(R.id.daily_list_my), "拜访华南客户两家"));

		// Signing in again as the reviewer, the received list is chosen from the title menu, and
		// the writer's row is found by display name.
		DailyActivity received = dailies("wangfang");
		titleMenu(received, "收到的日报");
		look(received, "daily-received");
		// Tapping the row's content area opens that sender's dailies in DailyInfoActivity.
		tapIn(received.findViewById(R.id.daily_list_sub), "张伟", R.id.item_subdaily_contentlayout);
		DailyInfoActivity info = user.follow(received, DailyInfoActivity.class).get();
		look(info, "daily-info");
		assertTrue(listed(info.findViewById(R.id.dailyinfo_list), "拜访华南客户两家"));
	}

	@Test
	public void theReviewerMarksADailyReadAndTheWriterSeesTheComment() throws Exception {
		// wangfang's manager, demo, reviews her dailies unasked
		DailyActivity dailies = dailies("wangfang");
		DailyAddActivity add = add(dailies);
		// Passing 100 ms lets the form fill in its default reviewer before the grid is checked.
		pass(Duration.ofMillis(100));
		assertTrue(shows(add.findViewById(R.id.dailyadd_grid_reviewers), "张伟"));
		type(add, R.id.dailyadd_edt_plan, "准备展会物料");
		submit(add, "提交成功");

		DailyActivity received = dailies("demo");
		titleMenu(received, "收到的日报");
		tapIn(received.findViewById(R.id.daily_list_sub), "王芳", R.id.item_subdaily_contentlayout);
		DailyInfoActivity info = user.follow(received, DailyInfoActivity.class).get();
		// Before any comment is made, the reviewer's button reads "批阅".
		assertEquals("批阅", AppUser.text(info, R.id.item_mydaily_addcommenttv));
		tap(info, R.id.item_mydaily_addcommentbtn);
		comment("物料清单发我一份");
		// A comment is listed as the commenter's display name, then ": ", then the text.
		assertTrue(listed(info.findViewById(R.id.dailyinfo_list), "张伟: 物料清单发我一份"));

		DailyActivity mine = dailies("wangfang");
		// The writer sees the comment both in her own list and on the detail screen opened from
		// the message that quotes the report.
		assertTrue(listed(mine.findViewById(R.id.daily_list_my), "张伟: 物料清单发我一份"));
		DailyDetailActivity detail = commented(user, "wangfang", "准备展会物料", DailyDetailActivity.class);
		look(detail, "daily-detail");
		assertTrue(listed(detail.findViewById(R.id.dailyinfo_list), "张伟: 物料清单发我一份"));
	}

	@Test
	public void editADaily() throws Exception {
		DailyActivity dailies = dailies("demo");
		DailyAddActivity add = add(dailies);
		type(add, R.id.dailyadd_edt_plan, "电话回访三位客户");
		submit(add, "提交成功");

		View mine = dailies.findViewById(R.id.daily_list_my);
		// The edit button sits inside the row of the daily that is being edited.
		tapIn(mine, "电话回访三位客户", R.id.item_mydaily_editbtn);
		DailyEditActivity edit = user.follow(dailies, DailyEditActivity.class).get();
		// The edit form opens holding the saved text.
		assertEquals("电话回访三位客户", AppUser.text(edit, R.id.dailyedit_edt_plan));
		type(edit, R.id.dailyedit_edt_plan, "电话回访五位客户");
		look(edit, "daily-edit");
		submit(edit, "修改成功！");
		assertTrue(listed(mine, "电话回访五位客户"));
		// The edited text replaces the old row rather than adding a new one.
		assertFalse(listed(mine, "电话回访三位客户"));
	}

	@Test
	public void allDailiesFilteredBySenderAndDate() throws Exception {
		DailyActivity dailies = dailies("demo");
		// The "全部日报" title menu entry switches to daily_list_all, which already holds dailies from
		// several senders.
		titleMenu(dailies, "全部日报");
		View all = dailies.findViewById(R.id.daily_list_all);
		assertTrue(listed(all, "整理市场活动报名名单"));
		assertTrue(listed(all, "跟进示例科技续约"));

		tapText(dailies.getWindow().getDecorView(), "筛选");
		// With the sender set, only one of the two dailies remains in the list.
		type(dailies, R.id.flb_item_edit, "王芳");
		look(dailies, "daily-filter");
		tap(dailies, R.id.flb_condition_submit);
		assertTrue(listed(all, "整理市场活动报名名单"));
		assertFalse(listed(all, "跟进示例科技续约"));

		// The date condition stays after the sender field is cleared below, so afterwards one
		// daily is listed and the other is still filtered out.
		filterDate(dailies, 2025, 3, 4);
		assertFalse(listed(all, "整理市场活动报名名单"));
		tapText(dailies.getWindow().getDecorView(), "筛选");
		// An empty sender field removes the sender condition.
		type(dailies, R.id.flb_item_edit, "");
		tap(dailies, R.id.flb_condition_submit);
		assertTrue(listed(all, "跟进示例科技续约"));
		assertFalse(listed(all, "整理市场活动报名名单"));
	}

	/** Opens the filter and picks one sending date in the date screen. */
	void filterDate(Activity list, int year, int month, int day) throws Exception {
		tapText(list.getWindow().getDecorView(), "筛选");
		// The date field is found through the parent row of its label, and that row's select
		// button opens the date screen.
		View period = (View) shown(list.getWindow().getDecorView(), "提交时间").getParent();
		period.findViewById(R.id.flb_item_select).performClick();
		FilterDateSelectActivity dates = user.followForResult(list, FilterDateSelectActivity.class).get();
		// Only the begin date is set; the picker is the dialog that tapping the begin field's
		// content opens.
		dates.findViewById(R.id.flb_date_begin).findViewById(R.id.let_layout_content).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePickerDialog counts months from zero, so filterDate(list, 2025, 3, 4) passes 2025,
		// 2, 4, which is March 4.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		look(dates, "filter-date");
		// The date screen's right action button accepts the date, and handBack delivers the result
		// to the list's filter.
		tap(dates, R.id.actionbar_btn_right);
		user.handBack(dates, list);
		tap(list, R.id.flb_condition_submit);
	}

	@Test
	public void anEmptyDailyIsRefusedByTheForm() throws Exception {
		DailyAddActivity add = add(dailies("demo"));
		// The count is read after the form has opened, so only requests caused by the tap are
		// compared.
		int requests = CrmServerStandIn.requestCount();
		tap(add, R.id.actionbar_btn_right);
		// An empty plan is rejected with a toast before any request is sent, and the form stays
		// open.
		assertEquals("请输入日报内容", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, CrmServerStandIn.requestCount());
		assertFalse(add.isFinishing());
	}
}
