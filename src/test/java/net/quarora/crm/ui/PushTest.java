/*
 * Drives the signed-in app against a mosquitto broker that each test starts on a free port, then
 * posts as wangfang through `post` and lets the app run with `waitFor` until the effect appears.
 * The effect is a notification text, a stored MessageDALEx, CRMTeamDALEx, ChatGroupDALEx or
 * BusinessDALEx record, or a changed row or unread count on screen. The broker Process and its
 * port are the state the tests share: set up in startBroker, replaced in the restart test and torn
 * down in stopBroker. The helpers stored and notification wrap the post-then-wait pattern, and
 * lastNotification reads Robolectric's shadow NotificationManager.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.pass;
import static net.quarora.crm.AppUser.post;
import static net.quarora.crm.AppUser.row;
import static net.quarora.crm.AppUser.shows;
import static net.quarora.crm.AppUser.shown;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.dalex.ChatGroupDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.standin.StandInPush;

/**
 * Push, signed in as demo with a mosquitto of the test's own (StandInPush.startBroker): what
 * wangfang posts for demo through the stand-in reaches the app's handlers, which store it, notify
 * and refresh the open screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Per-test user; its `app` field is the application whose notification service
	 * lastNotification inspects.
	 */
	@Rule
	public AppUser user = new AppUser();

	/**
	 * Working directory of the broker; the per-port file mosquitto-<port>.db in it is deleted
	 * before each start in startBroker.
	 */
	private static final File BROKER = new File("target/mosquitto");
	/**
	 * Reassigned by the restart test, so stopBroker always stops the broker that is currently
	 * running.
	 */
	private Process broker;
	/**
	 * Kept so that a restarted broker comes back on the same port that the app was given.
	 */
	private int port;

	@Before
	public void startBroker() throws Exception {
		// Binding port 0 makes the OS choose a free port; closing the socket right away leaves
		// that port for the broker.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// Set before any test signs in and cleared again in stopBroker, so a later test class does
		// not inherit this port.
		System.setProperty("crm.push.port", String.valueOf(port));
		// no sessions of an earlier run at this port
		new File(BROKER, "mosquitto-" + port + ".db").delete();
		// The returned Process is what stopBroker and the restart test destroy and wait on.
		broker = StandInPush.startBroker(port, BROKER);
	}

	@After
	public void stopBroker() throws Exception {
		// the app first, so that it does not connect again on the broker's leaving
		CrmAppContext.getInstance().exitApp();
		broker.destroy();
		// Waiting for the process to end releases the port before the next test binds a new one.
		broker.waitFor();
		System.clearProperty("crm.push.port");
	}

	@Test
	public void aReminderIsStoredNotifiedCountedAndItsNotificationOpensTheReminders() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));
		View categories = home.messageFragment.getView();
		// A baseline rather than a fixed number, since the seeded data may already hold unread
		// reminders; the test expects exactly one more.
		int before = unread(categories, "提醒");

		post("wangfang", "demo123", "console/remind", "{receiver: '10001', entityid: 'C1002', content: '回访深圳云帆科技有限公司',"
				+ " parameters: 'R9,demo,C1002,深圳云帆科技有限公司,1,回访'}");
		// Kept because its contentIntent is replayed below as the user's tap.
		Notification shown = notification("回访深圳云帆科技有限公司");
		waitFor(() -> unread(categories, "提醒") == before + 1);

		// The Intent saved inside the PendingIntent; building PushNotificationJumpActivity with it
		// plays the tap, and follow takes the MessageActivity that it starts.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		MessageActivity reminders = user.follow(Robolectric.buildActivity(PushNotificationJumpActivity.class, tap).setup().get(),
				MessageActivity.class).get();
		pass(Duration.ofSeconds(1));
		look(reminders, "push-reminders");
		assertEquals("提醒", reminders.getIntent().getStringExtra(MessageActivity.MSG_TITLE));
		assertTrue(shown(reminders.getWindow().getDecorView(), "回访深圳云帆科技有限公司") != null);
	}

	@Test
	public void whatWangfangPostsForDemoReachesEachHandlerAndIsStored() throws Exception {
		// The weekly W-P9 is seeded before sign-in, so the weeklycomment push below refers to a
		// weekly that exists.
		CrmServerStandIn.store().put("80001", "weekly", "xwweeklyid", (JsonObject) JsonParser.parseString(
				"{xwweeklyid: 'W-P9', xwsender: 10001, xwsendername: '张伟', xwdescript: '本周拜访三家客户'}"));
		user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));

		// Each call posts, waits for the notification text, then for a MessageDALEx row of the
		// given type code. The entity id varies: it is the case id here, the customer or
		// opportunity id for the dynamics, and the comment or notice id for the rest.
		stored("workflow/addcase", "{flowid: 'F001', caseid: 'WF-P9', handeruserid: '10001', stepname: '审批', bizid1: '', bizid2: '',"
				+ " appid: '', appdata: '{}', remark: '请审批'}", 9, "WF-P9", "王芳提交了通用表单，等待你处理");
		stored("customer/adddynamic", "{xwcustid: 'C1002', xwcustdynamicid: 'CD-P9', xwcontent: '已寄样品'}", 1, "C1002", "王芳：已寄样品");
		stored("business/activityadd", "{xwopporid: 'B1001', xwoppor_activityid: 'BA-P9', xwcontent: '已报价'}", 5, "B1001", "王芳：已报价");
		stored("office/dailycomment", "{xwdailyid: 'seed-daily-2', xwcontent: '辛苦了', xwcommentid: 'DC-P9'}", 15, "DC-P9", "王芳评论了你的日报：辛苦了");
		stored("office/weeklycomment", "{xwweeklyid: 'W-P9', xwdescript: '很好', xwcommentid: 'WC-P9'}", 13, "WC-P9", "王芳评论了你的周报：很好");
		stored("console/notice", "{xwnoticeid: 'N-P9', xwtitle: '年终总结会通知', xwcontent: '周五下午开会'}", 16, "N-P9", "年终总结会通知");

		post("wangfang", "demo123", "console/crmteam", "{xwcrmteamid: 'T-P9', xwtitle: '新品发布', xwcontent: '新品下周上市'}");
		notification("新品发布");
		// A team post is checked in CRMTeamDALEx by its id, not through `stored`.
		waitFor(() -> CRMTeamDALEx.get().queryById("T-P9") != null);
	}

	@Test
	public void herChatMessageAndGroupChangeShowInTheOpenMessagesTab() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "消息");
		pass(Duration.ofSeconds(1));
		ListView recent = (ListView) home.findViewById(R.id.fragment_message_list);

		post("wangfang", "demo123", "sendmsgtosomeone", "{msg_key: 'K-P9', msg_type: 1, receiver: '10001', content: '在吗', xwsendername: '王芳'}");
		// The row must show the text and an unread count of 1 at the same time.
		waitFor(() -> row(recent, "王芳") != null && shows(row(recent, "王芳"), "在吗") && shows(row(recent, "王芳"), "1"));
		// Scrolls to the last row, and the zero-length pass lets the list lay out before `look`
		// records the screen.
		recent.setSelection(recent.getAdapter().getCount() - 1);
		pass(Duration.ZERO);
		look(home, "push-messages");

		post("wangfang", "demo123", "chatgroup/addgroupmembers", "{xwgroupid: 'G2', members: '10003', msg_key: 'K-P10'}");
		notification("王芳更新了群聊");
		// The local group record for G2 must list member 10003 after the push.
		waitFor(() -> Arrays.asList(ChatGroupDALEx.get().queryById("G2").getGroupmembersArray()).contains("10003"));
	}

	@Test
	public void removedByWangfangFromHerOpportunityDemoNoLongerKeepsIt() throws Exception {
		// demo follows her 展厅改造工程 when he signs in
		post("wangfang", "demo123", "business/addmembers", "{xwopporid: 'B1005', members: '10001'}");
		user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));
		waitFor(() -> BusinessDALEx.get().queryById("B1005") != null);

		// she removes him on her edit screen, which posts the activity "王芳:张伟"
		post("wangfang", "demo123", "business/deletemembers", "{xwopporid: 'B1005', member: '10001', msg_key: 'BA-P9', content: '王芳:张伟',"
				+ " msg_formattype: 904}");
		notification("王芳把你移出了展厅改造工程商机");
		waitFor(() -> BusinessDALEx.get().queryById("B1005") == null);
	}

	@Test
	public void theConnectionComesBackAfterTheBrokerRestartsAndSignOutUnbinds() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));
		// Stopped and started again on the same port, this time without deleting its .db file.
		broker.destroy();
		broker.waitFor();
		broker = StandInPush.startBroker(port, BROKER);
		// the manager's retries, two seconds apart
		pass(Duration.ofSeconds(2));
		// The reminder arriving with its notification and record shows that the connection was
		// restored.
		stored("console/remind", "{receiver: '10001', entityid: 'C1002', content: '回访深圳云帆科技有限公司', parameters: ''}", 17, "C1002",
				"回访深圳云帆科技有限公司");

		tab(home, "我");
		tap(home, R.id.fragment_btn_setting);
		tap(user.follow(home, CrmSettingActivity.class).get(), R.id.setting_btn_logout);
		// Signing out must remove every pushbind record for 80001 on the server.
		waitFor(() -> CrmServerStandIn.store().list("80001", "pushbind").size() == 0);
		// what is posted while signed out is not kept for the device: back in, it is not pushed
		post("wangfang", "demo123", "console/remind", "{receiver: '10001', entityid: 'C1001', content: '回访广州恒达贸易有限公司', parameters: ''}");
		user.home("demo", "demo123");
		pass(Duration.ofSeconds(3));
		// The notification still shows the earlier reminder's text, so the one posted while signed
		// out never arrived.
		assertEquals("回访深圳云帆科技有限公司", text(lastNotification()));
	}

	/** wangfang posts to the API; runs the app until the message of the type for the entity is stored and notified with the text. */
	private void stored(String api, String json, int type, String entityid, String text) throws Exception {
		post("wangfang", "demo123", api, json);
		notification(text);
		waitFor(() -> !MessageDALEx.get().queryByEntityIds(new int[] {type}, entityid).isEmpty());
	}

	/** Runs the app until its notification shows the text; answers it. */
	private Notification notification(String text) throws Exception {
		// Before any notification exists, text returns null and equals fails, so the wait keeps
		// polling.
		waitFor(() -> text.equals(text(lastNotification())));
		return lastNotification();
	}

	/** The app's notification that shows, or null. */
	private Notification lastNotification() {
		List<Notification> all = shadowOf((NotificationManager) user.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Null when none has been posted; otherwise the first of the shadow manager's list.
		return all.isEmpty() ? null : all.get(0);
	}

	private static String text(Notification notification) {
		// String.valueOf turns a missing EXTRA_TEXT into the string "null", which matches no
		// expected text.
		return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The unread count a category of the Messages tab shows (0 for none). */
	private static int unread(View categories, String name) {
		// Finds the category's label, climbs to its row and takes that row's badge view.
		TextView notice = (TextView) ((View) shown(categories, name).getParent()).findViewById(R.id.item_message_list_notice);
		// A hidden badge counts as 0; a visible badge must hold digits, otherwise parseInt throws.
		return notice.isShown() ? Integer.parseInt(notice.getText().toString()) : 0;
	}
}
