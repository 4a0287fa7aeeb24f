/*
 * Runs the simple-login home for the account simple: signIn goes through LoginActivity and follows
 * to IspHomeActivity, and both tests work from that home's tabs. The first checks the customer
 * tab, opens colleagues from the circle's address book, opens each 我 row and runs the version
 * check. The second makes two check-ins while CrmServerStandIn is down, then deletes one from the
 * send queue and resends the other. openContact and the row taps read the screen Home started
 * through user.started.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.settle;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.AttendanceDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.ui.fragment.CustomerFragment;
import net.quarora.crm.util.PhotoUtils;

/**
 * The simple-login home (IspHomeActivity) of the account simple: its customer tab, the circle of
 * colleagues, its 我 tab, and the send queue that holds what could not be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleHomeFlowTest {

	/**
	 * Each test gets its user from this rule; signIn, openContact and checkIn all go through it.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Test
	public void theSimpleHomeOpensItsCustomersCircleAndMe() throws Exception {
		IspHomeActivity home = signIn();
		look(home, "isphome");
		// Every CustomerFragment among the home's fragments must be visible right after sign-in.
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CustomerFragment) {
				assertTrue(fragment.getView().isShown());
			}
		}

		// the circle: the enterprise's address book, a colleague's page and one's own
		tab(home, "圈子");
		ViewGroup segments = (ViewGroup) home.findViewById(R.id.circle_segment);
		// The 企业通讯录 segment is found by its text among circle_segment's children.
		for (int i = 0; i < segments.getChildCount(); i++) {
			View segment = segments.getChildAt(i);
			if (segment instanceof TextView && "企业通讯录".equals(((TextView) segment).getText().toString())) {
				segment.performClick();
			}
		}
		settle();
		look(home, "circle");
		// Colleague 20002 opens ContactDetailActivity, while 20001, the signed-in account's own
		// entry, opens UserDetailActivity.
		assertEquals(ContactDetailActivity.class.getName(), openContact(home, "20002").getComponent().getClassName());
		assertEquals(UserDetailActivity.class.getName(), openContact(home, "20001").getComponent().getClassName());

		// 我: each of its rows opens its screen; the app is the newest version
		tab(home, "我");
		look(home, "ispmyself");
		int[] rows = {R.id.setting_btn_checkin, R.id.setting_btn_sendqueue, R.id.setting_btn_feedback, R.id.setting_btn_about};
		Class<?>[] screens = {MySelfCheckInActivity.class, SendQueueListActivity.class, FeedbackActivity.class, AboutActivity.class};
		// rows and screens are paired by index; each tap must start the screen at the same index.
		for (int i = 0; i < rows.length; i++) {
			tap(home, rows[i]);
			assertEquals(screens[i].getName(), user.started(home).getComponent().getClassName());
		}
		tap(home, R.id.setting_btn_checkversion);
		// The version check answers asynchronously, so the toast text is polled.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// back on 客户, its bar has its title menu again
		tab(home, "客户");
		// titleMenu picks 我参与的客户 from the bar's title menu, which must be back after leaving 我.
		AppUser.titleMenu(home, "我参与的客户");
		assertTrue(home.findViewById(R.id.customer_list_related).isShown());
	}

	@Test
	public void theSendQueueListsWhatWasNotSentDeletesOneAndResendsOne() throws Exception {
		IspHomeActivity home = signIn();
		tab(home, "我");
		// the server is down: two check-ins cannot be sent
		CrmServerStandIn.down(true);
		String first = checkIn();
		checkIn();

		tap(home, R.id.setting_btn_sendqueue);
		SendQueueListActivity queue = user.follow(home, SendQueueListActivity.class).get();
		final ListView sending = (ListView) queue.findViewById(R.id.sendqueue_list_sending);
		// Both rows must be laid out and show failure before the list is checked further.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sending.getChildCount() == 2 && "发送失败".equals(text(sending.getChildAt(0), R.id.sendqueue_sending_status))
						&& "发送失败".equals(text(sending.getChildAt(1), R.id.sendqueue_sending_status));
			}
		});
		look(queue, "sendqueue");
		assertEquals("上班打卡", text(sending.getChildAt(0), R.id.sendqueue_sending_label));

		// a long press deletes the first
		sending.getChildAt(0).performLongClick();
		// Confirming removes the queue row and the SendQueueDALEx record stored under the first
		// check-in's id.
		dialog().findViewById(R.id.menu_dialog_positive).performClick();
		settle();
		assertEquals(1, sending.getAdapter().getCount());
		assertNull(SendQueueDALEx.get().queryById(first));

		// the server answers again: 重发 sends the other, its photo first
		CrmServerStandIn.down(false);
		// Resending uploads the photo first, so one file record under 80002 in the store shows the
		// resend reached the server.
		sending.getChildAt(0).findViewById(R.id.sendqueue_sending_resent).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CrmServerStandIn.store().list("80002", "file").size() == 1;
			}
		});
	}

	/* ---------------- steps of these jobs ---------------- */

	private IspHomeActivity signIn() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "simple", "simple123", false);
		IspHomeActivity home = user.follow(login, IspHomeActivity.class).get();
		settle();
		return home;
	}

	private Intent openContact(IspHomeActivity home, String usernumber) throws Exception {
		ListView contacts = (ListView) home.findViewById(R.id.contactListView);
		for (int position = 0; position < contacts.getAdapter().getCount(); position++) {
			Object item = contacts.getAdapter().getItem(position);
			if (item instanceof ContactDALEx && usernumber.equals(((ContactDALEx) item).getUsernumber())) {
				// performItemClick with a null view and id 0 runs the list's item listener for
				// that position, as a tap would.
				contacts.performItemClick(null, position, 0);
				return user.started(home);
			}
		}
		// Failing here names the missing number instead of failing later on a null intent.
		throw new AssertionError("the circle lists no " + usernumber);
	}

	/**
	 * A check-in as the check-in screen makes it (a photo and a place, kept and queued); answers
	 * its id.
	 */
	private String checkIn() throws Exception {
		// The photo is compressed into a FileDALEx under a random id, and its fileid ties the
		// check-in to it.
		FileDALEx file = PhotoUtils.makeCompressFile(user.picture().getPath(), UUID.randomUUID().toString(), 50);
		AttendanceDALEx checkin = new AttendanceDALEx();
		checkin.setXwattendanceid(UUID.randomUUID().toString());
		checkin.setFileid(file.getFileid());
		// Type_Onduty is what makes the queue row's label read 上班打卡.
		checkin.setXwattendtype(AttendanceDALEx.Type_Onduty);
		checkin.setXwaddress("广州市天河区");
		checkin.setXwgps("113.33;23.13");
		checkin.setXwattendtime("2024-03-01 09:00:00");
		// The check-in is saved locally, marked for the send queue and handed to SendQueueHandler;
		// with the server down its send fails and it stays listed.
		AttendanceDALEx.get().save(checkin);
		checkin.saveSendQueue();
		SendQueueHandler.get().add(checkin);
		settle();
		// The returned id lets the test check that the deleted entry's record is gone.
		return checkin.getXwattendanceid();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
