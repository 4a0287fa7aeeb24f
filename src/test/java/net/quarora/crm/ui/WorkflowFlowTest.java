package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.fill;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.widget.office.OfficeAffairListView;

/**
 * Workflow approvals as demo (who starts cases) and wangfang (his approver) run them from the
 * app's start: Home's Office tab, 审批, the lists, starting a case, and the case page's steps.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowFlowTest {

	@Rule
	public AppUser user = new AppUser();

	@Test
	public void listsShowMyCasesThoseToApproveAndTheFilter() throws Exception {
		WorkflowListActivity list = approvals("demo");
		look(list, "workflow_list");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 请假单【SP20240328001】 已通过 张伟]", rows(list, R.id.workflow_list).toString());

		filter(list, "审批中");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟]", rows(list, R.id.workflow_list).toString());

		show(list, "收到的申请");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 通用表单【SP20240506001】 张伟未读 王芳]", rows(list, R.id.workflow_list).toString());
		filter(list, "已审批");
		assertEquals("[]", rows(list, R.id.workflow_list).toString());

		// the task list, which nothing in the app opens
		MyWorkflowActivity tasks = Robolectric.buildActivity(MyWorkflowActivity.class, new Intent(user.app, MyWorkflowActivity.class)).setup().get();
		AppUser.settle();
		look(tasks, "workflow_my");
		assertEquals("[请假单【SP20240507001】 张伟未读 张伟, 通用表单【SP20240506001】 张伟未读 王芳]", rows(tasks, R.id.list_workflow_my).toString());
	}

	/* ---------------- steps ---------------- */

	/** Signs in, and opens Home's Office tab, 审批: the approvals list, loaded. */
	private WorkflowListActivity approvals(String account) throws Exception {
		HomeActivity home = user.home(account, "demo123");
		AppUser.tab(home, "办公");
		OfficeAffairListView affairs = (OfficeAffairListView) home.officeFragment.getView().findViewById(R.id.office_affair_list);
		affairs.performItemClick(null, 0, 0);
		return user.follow(home, WorkflowListActivity.class).get();
	}

	/** Picks the list of that title in the title menu (我的申请, 收到的申请). */
	private static void show(WorkflowListActivity list, String title) {
		tap(list, R.id.navigation_titlemenu_label);
		ListView menu = (ListView) list.findViewById(R.id.titlemenu_container_listview);
		for (int i = 0; i < menu.getCount(); i++) {
			if (title.equals(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.titlemenu_item_text)).getText().toString())) {
				menu.performItemClick(null, i, 0);
				AppUser.settle();
				return;
			}
		}
		throw new AssertionError("no list " + title);
	}

	/** Opens the filter, picks the option of the first group (the state) and confirms. */
	private static void filter(WorkflowListActivity list, String option) {
		tap(list, R.id.filter_tabbar_screening);
		ListView options = (ListView) list.findViewById(R.id.filter_option_list);
		for (int i = 0; i < options.getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			if (option.equals(((TextView) row.findViewById(R.id.item_filter_name)).getText().toString())) {
				row.findViewById(R.id.item_filter_root).performClick();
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
			if (row.findViewById(R.id.approval_name) != null) {
				rows.add(text(row, R.id.approval_name) + " " + text(row, R.id.approval_status) + " " + text(row, R.id.approval_claimer));
			}
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
