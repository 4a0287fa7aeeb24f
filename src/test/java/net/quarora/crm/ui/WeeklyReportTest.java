/*
 * Drives weekly reports through the shared steps of DailyReportTest (reports, submit, listed,
 * tapIn, comment, commented, open) with two accounts: a writer who plans and sums up weeks, and a
 * manager who receives and reviews them. weeklies signs an account in and opens 周报; plan opens the
 * add form from the list's action bar and types the plan, leaving the submit to the test. Results
 * are checked through the lists the report screens show, and in the last test through the reminder
 * settings that prefill new dailies and summaries.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.titleMenu;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitForAlert;
import static net.quarora.crm.ui.DailyReportTest.comment;
import static net.quarora.crm.ui.DailyReportTest.commented;
import static net.quarora.crm.ui.DailyReportTest.listed;
import static net.quarora.crm.ui.DailyReportTest.open;
import static net.quarora.crm.ui.DailyReportTest.reports;
import static net.quarora.crm.ui.DailyReportTest.submit;
import static net.quarora.crm.ui.DailyReportTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.util.CommonUtil;

/**
 * Weekly reports from Home's Office tab: wangfang plans her week and sums it up, demo, her
 * manager, reads and reviews it.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyReportTest {

	/**
	 * Each test gets its user from this rule; every sign-in and followed screen goes through it.
	 */
	@Rule
	public AppUser user = new AppUser();

	private WeeklyActivity weeklies(String account) throws Exception {
		// Signs the account in and opens the 周报 list through DailyReportTest.reports.
		return reports(user, account, "周报", WeeklyActivity.class);
	}

	/** Opens the plan form, this week's, with the receivers it starts with (the writer's managers), and types the plan. */
	private WeeklyAddActivity plan(WeeklyActivity weeklies, String plan) throws Exception {
		// On the list, actionbar_btn_right opens a new plan; on the form the same id submits, as
		// oneWeekHasOnePlan relies on.
		tap(weeklies, R.id.actionbar_btn_right);
		WeeklyAddActivity add = user.follow(weeklies, WeeklyAddActivity.class).get();
		type(add, R.id.weeklyadd_edt_plan, plan);
		return add;
	}

	@Test
	public void planTheWeekSumItUpAndEditBoth() throws Exception {
		WeeklyActivity weeklies = weeklies("wangfang");
		look(weeklies, "weekly-list");
		WeeklyAddActivity add = plan(weeklies, "走访三家渠道商");
		look(add, "weekly-add");
		submit(add, "提交成功");
		// weekly_list_my holds the writer's own reports; it is read again after each submit to see
		// the change.
		View mine = weeklies.findViewById(R.id.weekly_list_my);
		assertTrue(listed(mine, "走访三家渠道商"));

		// The summary button is tapped inside the row that shows the plan text.
		tapIn(mine, "走访三家渠道商", R.id.item_myweekly_summarybtn);
		WeeklyAddSummaryActivity summary = user.follow(weeklies, WeeklyAddSummaryActivity.class).get();
		// The summary form shows the plan it sums up.
		assertEquals("走访三家渠道商", text(summary, R.id.weeklyaddsummary_tv_plan));
		type(summary, R.id.weeklyaddsummary_edt_summary, "走访完成两家，签约一家");
		look(summary, "weekly-addsummary");
		submit(summary, "提交成功");
		assertTrue(listed(mine, "走访完成两家，签约一家"));

		// Editing from the row matched by the plan text opens the plan editor; from the summary
		// text, the summary editor.
		tapIn(mine, "走访三家渠道商", R.id.item_myweekly_editbtn);
		WeeklyEditActivity edit = user.follow(weeklies, WeeklyEditActivity.class).get();
		type(edit, R.id.weeklyedit_edt_plan, "走访四家渠道商");
		look(edit, "weekly-edit");
		submit(edit, "修改成功");
		assertTrue(listed(mine, "走访四家渠道商"));

		tapIn(mine, "走访完成两家，签约一家", R.id.item_myweekly_editbtn);
		WeeklyEditSummaryActivity editSummary = user.follow(weeklies, WeeklyEditSummaryActivity.class).get();
		// After the plan edit, the summary editor shows the new plan.
		assertEquals("走访四家渠道商", text(editSummary, R.id.weeklyeditsummary_tv_plan));
		type(editSummary, R.id.weeklyeditsummary_edt_summary, "走访完成三家，签约两家");
		look(editSummary, "weekly-editsummary");
		submit(editSummary, "提交成功");
		assertTrue(listed(mine, "走访完成三家，签约两家"));
	}

	@Test
	public void theManagerReadsThePlanAndReviewsIt() throws Exception {
		WeeklyActivity weeklies = weeklies("wangfang");
		submit(plan(weeklies, "筹备春季展会"), "提交成功");

		WeeklyActivity received = weeklies("demo");
		// The report appears under 收到的周报 because the form's receivers start as the writer's
		// managers.
		titleMenu(received, "收到的周报");
		look(received, "weekly-received");
		tapIn(received.findViewById(R.id.weekly_list_sub), "王芳", R.id.item_subweekly_contentlayout);
		WeeklyInfoActivity info = user.follow(received, WeeklyInfoActivity.class).get();
		View plans = info.findViewById(R.id.weeklyinfo_list);
		assertTrue(listed(plans, "筹备春季展会"));
		// The reviewer's button must offer 批阅.
		assertEquals("批阅", text(info, R.id.item_myweekly_addcommenttv));
		tap(info, R.id.item_myweekly_addcommentbtn);
		comment("展位尽量靠近入口");
		look(info, "weekly-info");
		// The comment is listed after the reviewer's display name and a colon.
		assertTrue(listed(plans, "张伟: 展位尽量靠近入口"));

		WeeklyActivity mine = weeklies("wangfang");
		// The writer sees the comment on her own list and on the detail page reached through
		// commented.
		assertTrue(listed(mine.findViewById(R.id.weekly_list_my), "张伟: 展位尽量靠近入口"));
		WeeklyDetailActivity detail = commented(user, "wangfang", "筹备春季展会", WeeklyDetailActivity.class);
		look(detail, "weekly-detail");
		assertTrue(listed(detail.findViewById(R.id.weeklyinfo_list), "张伟: 展位尽量靠近入口"));
	}

	@Test
	public void allWeekliesFilteredBySender() throws Exception {
		submit(plan(weeklies("wangfang"), "整理渠道商名录"), "提交成功");

		WeeklyActivity weeklies = weeklies("demo");
		titleMenu(weeklies, "全部周报");
		View all = weeklies.findViewById(R.id.weekly_list_all);
		assertTrue(listed(all, "整理渠道商名录"));
		// 筛选 opens the filter; entering the manager's own name as the sender and submitting must
		// drop the writer's report.
		tapText(weeklies.getWindow().getDecorView(), "筛选");
		type(weeklies, R.id.flb_item_edit, "张伟");
		tap(weeklies, R.id.flb_condition_submit);
		look(weeklies, "weekly-all");
		assertFalse(listed(all, "整理渠道商名录"));
	}

	@Test
	public void oneWeekHasOnePlan() throws Exception {
		WeeklyActivity weeklies = weeklies("wangfang");
		submit(plan(weeklies, "拜访重点客户"), "提交成功");
		WeeklyAddActivity again = plan(weeklies, "再写一份计划");
		// Submitting a second plan for the same week is refused with an alert, and the list keeps
		// only the first.
		tap(again, R.id.actionbar_btn_right);
		waitForAlert("该周已提交周计划");
		assertFalse(listed(weeklies.findViewById(R.id.weekly_list_my), "再写一份计划"));
	}

	@Test
	public void smartRemindersFillTheNewReportsTillSwitchedOff() throws Exception {
		// Signs in directly so that one Home serves the 周报 and 日报 lists and later the settings.
		HomeActivity home = user.home("wangfang", "demo123");
		tab(home, "办公");
		WeeklyActivity weeklies = open(user, home, "周报", WeeklyActivity.class);
		submit(plan(weeklies, "走访三家渠道商"), "提交成功");

		// a new daily starts from the week's plan, a summary from the week's dailies
		DailyActivity dailies = open(user, home, "日报", DailyActivity.class);
		tap(dailies, R.id.actionbar_btn_right);
		DailyAddActivity daily = user.follow(dailies, DailyAddActivity.class).get();
		// With reminders on, a new daily is prefilled with 本周计划： and the week's plan.
		assertEquals("本周计划：走访三家渠道商", text(daily, R.id.dailyadd_edt_plan));
		type(daily, R.id.dailyadd_edt_plan, "走访了一家渠道商");
		submit(daily, "提交成功");
		tapIn(weeklies.findViewById(R.id.weekly_list_my), "走访三家渠道商", R.id.item_myweekly_summarybtn);
		WeeklyAddSummaryActivity summary = user.follow(weeklies, WeeklyAddSummaryActivity.class).get();
		// The summary is prefilled with each daily as today's date in yyyy-MM-dd, a full-width
		// colon and the daily's text; here the one daily submitted above.
		assertEquals(CommonUtil.getTime("yyyy-MM-dd") + "：走访了一家渠道商", text(summary, R.id.weeklyaddsummary_edt_summary));

		// switched off in the settings, they fill nothing; the switches hold at the next sign-in
		tab(home, "我");
		home.crmMySelfFragment.getView().findViewById(R.id.fragment_btn_setting).performClick();
		CrmSettingActivity settings = user.follow(home, CrmSettingActivity.class).get();
		// Each tap toggles one switch; the daily switch is checked now, and both switches after
		// the next sign-in.
		tap(settings, R.id.setting_switch_daily);
		tap(settings, R.id.setting_switch_weeklysummary);
		assertFalse(((CheckBox) settings.findViewById(R.id.setting_switch_daily)).isChecked());
		look(settings, "settings-reminders");
		tap(dailies, R.id.actionbar_btn_right);
		// With both switches off, a new daily and a new summary start empty.
		assertEquals("", text(user.follow(dailies, DailyAddActivity.class).get(), R.id.dailyadd_edt_plan));
		tapIn(weeklies.findViewById(R.id.weekly_list_my), "走访三家渠道商", R.id.item_myweekly_summarybtn);
		assertEquals("", text(user.follow(weeklies, WeeklyAddSummaryActivity.class).get(), R.id.weeklyaddsummary_edt_summary));

		// A fresh sign-in reads the settings again, so unchecked switches here show they were
		// saved.
		HomeActivity again = user.home("wangfang", "demo123");
		tab(again, "我");
		again.crmMySelfFragment.getView().findViewById(R.id.fragment_btn_setting).performClick();
		settings = user.follow(again, CrmSettingActivity.class).get();
		assertFalse(((CheckBox) settings.findViewById(R.id.setting_switch_daily)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.setting_switch_weeklysummary)).isChecked());
	}
}
