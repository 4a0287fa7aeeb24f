package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.pass;
import static net.quarora.crm.AppUser.post;
import static net.quarora.crm.AppUser.shown;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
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
import net.quarora.crm.standin.StandInPush;

/**
 * Push, signed in as demo with a mosquitto of the test's own (StandInPush.startBroker): what
 * wangfang posts for demo through the stand-in reaches the app's handlers, which store it, notify
 * and refresh the open screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public AppUser user = new AppUser();

	private Process broker;
	private int port;

	@Before
	public void startBroker() throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		System.setProperty("crm.push.port", String.valueOf(port));
		broker = StandInPush.startBroker(port, new File("target/mosquitto"));
	}

	@After
	public void stopBroker() throws Exception {
		broker.destroy();
		broker.waitFor();
		System.clearProperty("crm.push.port");
	}

	@Test
	public void aReminderIsStoredNotifiedCountedAndItsNotificationOpensTheReminders() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		pass(Duration.ofSeconds(1));
		View categories = home.messageFragment.getView();
		int before = unread(categories, "提醒");

		post("wangfang", "demo123", "console/remind", "{receiver: '10001', entityid: 'C1002', content: '回访深圳云帆科技有限公司',"
				+ " parameters: 'R9,demo,C1002,深圳云帆科技有限公司,1,回访'}");
		Notification shown = notification("回访深圳云帆科技有限公司");
		waitFor(() -> unread(categories, "提醒") == before + 1);

		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		Intent next = user.started(Robolectric.buildActivity(PushNotificationJumpActivity.class, tap).setup().get());
		assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("提醒", next.getStringExtra(MessageActivity.MSG_TITLE));
	}

	/** Runs the app until its notification shows the text; answers it. */
	private Notification notification(String text) throws Exception {
		NotificationManager manager = (NotificationManager) user.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] found = new Notification[1];
		waitFor(() -> {
			List<Notification> all = shadowOf(manager).getAllNotifications();
			found[0] = all.isEmpty() ? null : all.get(0);
			return found[0] != null && text.equals(String.valueOf(found[0].extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
		return found[0];
	}

	/** The unread count a category of the Messages tab shows (0 for none). */
	private static int unread(View categories, String name) {
		TextView notice = (TextView) ((View) shown(categories, name).getParent()).findViewById(R.id.item_message_list_notice);
		return notice.isShown() ? Integer.parseInt(notice.getText().toString()) : 0;
	}
}
