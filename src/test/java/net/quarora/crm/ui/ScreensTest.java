/*
 * Checks that screens from several areas build and show their views for a signed-in account.
 * Before each test the app logs in through LoginService against CrmServerStandIn, started on the
 * port of CrmAppContext.Api.SERVER, and the server is stopped after it. The test builds each
 * activity directly with Robolectric, lets pending work settle, and checks by id that each
 * expected view exists with the expected type and is shown.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.widget.CustomerAddMembersGridView;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.ScrollRefreshListView;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.filter.flb.FilterLabelTabBar;
import net.quarora.crm.widget.filter.workflow.FilterTabBar;
import net.quarora.crm.widget.listview.business.MyBusinessListView;
import net.quarora.crm.widget.listview.workflow.WorkflowListView;

/**
 * A signed-in user opens screens of different areas through their real activities (customers,
 * business, daily report, workflow, notices, settings), each finding the views its code looks up.
 * The account is signed in by the app's own login call against the server stand-in, which saves
 * the account, session and enterprise number as a login does; the screens then ask the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void signIn() throws Exception {
		// The server listens on the port named by the app's own server URL, so the app's calls
		// reach it without further setup.
		CrmServerStandIn.start(new URL(CrmAppContext.Api.SERVER).getPort());
		// loginbymobile answers a status string; "200" is required before any screen is opened.
		assertEquals("200", new LoginService().loginbymobile("demo", "demo123", false));
	}

	@After
	public void stopStandIn() {
		// Each test starts its own server in signIn, so it is stopped after every test.
		CrmServerStandIn.stop();
	}

	@Test
	public void signedInUserOpensScreensOfEachArea() {
		Activity customerAdd = open(CustomerAddActivity.class);
		assertShown(customerAdd, R.id.customer_add_container, FieldLabelContainer.class);
		assertShown(customerAdd, R.id.customer_add_gridview, CustomerAddMembersGridView.class);

		Activity business = open(BusinessActivity.class);
		assertShown(business, R.id.business_list_filtertabbar, FilterLabelTabBar.class);
		assertShown(business, R.id.business_list_my, MyBusinessListView.class);

		Activity daily = open(DailyAddActivity.class);
		assertShown(daily, R.id.dailyadd_edt_plan, android.widget.EditText.class);
		assertShown(daily, R.id.dailyadd_let_date, LabelEditText.class);
		assertShown(daily, R.id.dailyadd_grid_reviewers, NoScrollGridView.class);
		assertShown(daily, R.id.dailyadd_grid_cc, NoScrollGridView.class);

		Activity workflow = open(WorkflowListActivity.class);
		assertShown(workflow, R.id.workflow_filter_tabbar, FilterTabBar.class);
		assertShown(workflow, R.id.workflow_list, WorkflowListView.class);

		Activity notices = open(NoticeListActivity.class);
		assertShown(notices, R.id.notice_list, ScrollRefreshListView.class);
		// the stand-in's notices fill the list: it is not empty
		assertFalse(notices.findViewById(R.id.notice_empty).isShown());

		Activity settings = open(SettingActivity.class);
		assertShown(settings, R.id.setting_btn_about, android.widget.RelativeLayout.class);
		assertShown(settings, R.id.setting_btn_logout, android.widget.Button.class);
		assertShown(settings, R.id.setting_tv_version, android.widget.TextView.class);
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// setup takes the activity through create, start and resume and makes it visible, which
		// isShown needs; settle then lets the screen's loads finish.
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}

	private static void assertShown(Activity activity, int id, Class<? extends View> type) {
		View view = activity.findViewById(id);
		String name = activity.getResources().getResourceEntryName(id);
		// The type check comes first: isInstance is false for null, so a missing id fails with
		// "lacks" instead of a NullPointerException from isShown.
		assertTrue(activity.getClass().getSimpleName() + " lacks " + name, type.isInstance(view));
		assertTrue(activity.getClass().getSimpleName() + ": " + name + " is not shown", view.isShown());
	}
}
