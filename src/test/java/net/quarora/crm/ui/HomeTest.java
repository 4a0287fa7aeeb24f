/*
 * Exercises Home after the demo account signs in. Records put straight into the server store show
 * up in the CRM tab's monthly counts. Messages-tab categories open MessageActivity lists whose
 * rows start detail screens, and the unread counts and the tab badge clear as categories are read.
 * A push notification's intent is routed by PushNotificationJumpActivity according to whether the
 * user is signed in. Private helpers find a category or tab by its shown text and read the notice
 * or badge view in the same parent row.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.pass;
import static net.quarora.crm.AppUser.shown;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.push.PushMessageHandler;
import net.quarora.crm.standin.CrmServerStandIn;

/**
 * Home as demo uses it: the CRM tab's counts and blocks, the Messages tab's categories and their
 * lists, the badges, and a notification's jump.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The rule each test uses to sign in and to read the activities a tap starts.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Test
	public void crmTabCountsThisMonthsRecordsAndOpensTheCustomers() throws Exception {
		// The records are stamped with the current time, so they fall in the current month on
		// whatever day the test runs.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Two customers have principal 10001 and one has 10002; the new-customer count of 2
		// matches the two records of 10001.
		keep("customer", "xwcustid", "{xwcustid: 'N1', xwcustname: '佛山新材料有限公司', xwprincipal: 10001, xwcreatetime: '" + now + "'}");
		keep("customer", "xwcustid", "{xwcustid: 'N2', xwcustname: '东莞精工机械厂', xwprincipal: 10001, xwcreatetime: '" + now + "'}");
		keep("customer", "xwcustid", "{xwcustid: 'N3', xwcustname: '珠海海洋科技', xwprincipal: 10002, xwcreatetime: '" + now + "'}");
		keep("business", "xwopporid", "{xwopporid: 'NB1', xwopporname: '新材料试产', xwcustid: 'N1', xwmanager: 10001, xwstatus: 1, xwcreatetime: '" + now + "'}");
		// Three of these follow-ups are sent by 10001, two on C1001 and one on N1; the visit count
		// of 2 matches their two distinct customers.
		keep("customerdynamic", "xwcustdynamicid", "{xwcustdynamicid: 'F1', xwcustid: 'C1001', xwsender: 10001, xwsendtime: '" + now + "'}");
		keep("customerdynamic", "xwcustdynamicid", "{xwcustdynamicid: 'F2', xwcustid: 'C1001', xwsender: 10001, xwsendtime: '" + now + "'}");
		keep("customerdynamic", "xwcustdynamicid", "{xwcustdynamicid: 'F3', xwcustid: 'N1', xwsender: 10001, xwsendtime: '" + now + "'}");
		keep("customerdynamic", "xwcustdynamicid", "{xwcustdynamicid: 'F4', xwcustid: 'N3', xwsender: 10002, xwsendtime: '" + now + "'}");

		HomeActivity home = user.home("demo", "demo123");
		tab(home, "CRM");
		look(home, "home-crm");
		// The header shows the first seven characters of the timestamp, the yyyy-MM part.
		assertEquals(now.substring(0, 7), text(home, R.id.crm_tv_time));
		assertEquals("2", text(home, R.id.crm_tv_newcustomer));
		assertEquals("1", text(home, R.id.crm_tv_newopportunity));
		assertEquals("2", text(home, R.id.crm_tv_visitcustomer));

		tapText(home.crmFragment.getView(), "客户");
		// started gives the intent of the screen that Home launched from the tap.
		assertEquals(CustomerActivity.class.getName(), user.started(home).getComponent().getClassName());
	}

	@Test
	public void anApprovalOpensItsCaseAndIsReadThere() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		// One second lets Home load the message categories before their counts are read.
		pass(Duration.ofSeconds(1));
		View categories = home.messageFragment.getView();
		look(home, "home-messages");
		assertEquals("2", unread(categories, "审批通知"));

		MessageActivity approvals = open(home, "审批通知");
		look(approvals, "messages-approvals");
		tapText(approvals, "王芳提交了请假申请，等待你审批");
		Intent detail = user.started(approvals);
		assertEquals(WorkflowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("WF1", detail.getStringExtra("caseid"));

		// Once one approval has been opened, the category shows no count, and both records, TM2
		// and TM3, have status 1 on the server.
		assertEquals("", unread(categories, "审批通知"));
		assertEquals(1, CrmServerStandIn.store().get("80001", "tipmessage", "10001-TM2").get("status").getAsInt());
		assertEquals(1, CrmServerStandIn.store().get("80001", "tipmessage", "10001-TM3").get("status").getAsInt());
	}

	@Test
	public void aReminderOpensTheFollowUpsOfItsCustomerOrOpportunity() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));
		MessageActivity reminders = open(home, "提醒");
		look(reminders, "messages-reminders");

		tapText(reminders, "客户回访提醒");
		Intent customer = user.started(reminders);
		assertEquals(CustomerDynamicActivity.class.getName(), customer.getComponent().getClassName());
		// A reminder carries the whole customer record as a serializable extra, and the check
		// reads its id from that record.
		assertEquals("C1001", ((CustomerDALEx) customer.getSerializableExtra("customer")).getXwcustid());
		tapText(reminders, "商机跟进提醒");
		Intent business = user.started(reminders);
		assertEquals(BusinessDynamicActivity.class.getName(), business.getComponent().getClassName());
		assertEquals("B1001", ((BusinessDALEx) business.getSerializableExtra("business")).getXwopporid());
	}

	@Test
	public void theMessagesBadgeGoesOnceEveryCategoryIsRead() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));
		assertTrue(badge(home, "消息"));
		// The sales category is opened before the loop; after each later category the badge still
		// shows.
		look(open(home, "销售记录"), "messages-sales");
		for (String category : new String[] {"审批通知", "提醒", "工作报告", "公告通知"}) {
			assertTrue(badge(home, "消息"));
			look(open(home, category), "messages-" + category);
		}
		// the CRM team's posts are still unread
		assertTrue(badge(home, "消息"));
		// The team's posts are the last unread category, so opening them clears the tab badge.
		tapText(home.messageFragment.getView(), "U客团队");
		user.follow(home, CRMTeamMessageActivity.class);
		assertFalse(badge(home, "消息"));
	}

	@Test
	public void theUnreadOfMyOpportunitiesAreTheUnreadMessagesOfTheirChats() throws Exception {
		user.home("demo", "demo123");
		// Two unread messages go to chat B1001 and one to B9; the count of 2 matches the B1001
		// chat, and none of the three counts toward followed opportunities.
		for (String chat : new String[] {"B1001", "B1001", "B9"}) {
			ChatMessageDALEx message = new ChatMessageDALEx();
			message.setXwgroupid(chat);
			message.saveBusinessUnread(message);
		}
		assertEquals(2, BusinessDALEx.get().countMyBusinessUnread());
		assertEquals(0, BusinessDALEx.get().countConcernUnread());
	}

	@Test
	public void aNotificationOpensItsMessagesSignedInAndTheLoginScreenSignedOut() throws Exception {
		user.home("demo", "demo123");
		Bundle params = new Bundle();
		params.putString(PushNotificationJumpActivity.Tag_Target, PushNotificationJumpActivity.Target_Message);
		params.putString(MessageActivity.MSG_TITLE, "审批通知");
		// The title and the type array are the extras that the message list is opened with.
		params.putIntArray(MessageActivity.MSG_TYPE, new int[] {9, 10, 11});
		PushMessageHandler.showNotification(user.app, "王芳提交了请假申请，等待你审批", params);
		NotificationManager notifications = (NotificationManager) user.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is a PendingIntent; its shadow gives the saved Intent,
		// so the jump screen can be built from it directly.
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

		// While signed in, the jump screen forwards to MessageActivity with the notification's
		// title.
		Intent next = user.started(Robolectric.buildActivity(PushNotificationJumpActivity.class, tap).setup().get());
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("审批通知", next.getStringExtra(MessageActivity.MSG_TITLE));

		CrmAppContext.getInstance().registerLogion();
		// After registerLogion, the same intent leads to LoginActivity instead.
		next = user.started(Robolectric.buildActivity(PushNotificationJumpActivity.class, tap).setup().get());
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Keeps a record on the stand-in for demo's enterprise, as another client posted it. */
	private static void keep(String area, String idField, String record) {
		// The record text uses unquoted keys and single quotes, which JsonParser's lenient parsing
		// accepts; the store files it by area and idField under "80001".
		CrmServerStandIn.store().put("80001", area, idField, (JsonObject) JsonParser.parseString(record));
	}

	/** Taps a category of the Messages tab and opens its list. */
	private MessageActivity open(HomeActivity home, String category) throws Exception {
		tapText(home.messageFragment.getView(), category);
		MessageActivity messages = user.follow(home, MessageActivity.class).get();
		// Each list gets one second to load before it is used.
		pass(Duration.ofSeconds(1));
		return messages;
	}

	/** The unread count a category of the Messages tab shows ("" for none). */
	private static String unread(View categories, String name) {
		// The count view is a sibling of the category label in the same row; when it is not shown,
		// the result is "".
		TextView notice = (TextView) ((View) shown(categories, name).getParent()).findViewById(R.id.item_message_list_notice);
		return notice.isShown() ? notice.getText().toString() : "";
	}

	/** Whether Home's tab of that title shows its badge. */
	private static boolean badge(HomeActivity home, String title) {
		// The badge image is a sibling of the tab title, and isShown is false if the image or any
		// of its ancestors is hidden.
		return ((View) shown(home.findViewById(R.id.home_tab_layout), title).getParent()).findViewById(R.id.home_tab_count_image).isShown();
	}
}
