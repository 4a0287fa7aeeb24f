package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialogText;
import static net.quarora.crm.AppUser.idle;
import static net.quarora.crm.AppUser.post;
import static net.quarora.crm.AppUser.tabs;
import static net.quarora.crm.AppUser.waitFor;
import static net.quarora.crm.AppUser.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.standin.CrmServerStandIn;


/**
 * Signing in from the launcher's login screen against the CRM server stand-in, as a user does:
 * typing into the form, tapping the buttons, and opening the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test has its own AppUser.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Test
	public void signInOpensHomeWithItsTabs() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "demo", "demo123", false);
		HomeActivity home = user.follow(login, HomeActivity.class).get();

		CrmAppContext context = CrmAppContext.getInstance();
		// After sign-in the context holds the user number 10001 as the last account, the typed
		// demo as the original account, enterprise 80001 and a non-empty session.
		assertEquals("10001", context.getLastAccount());
		assertEquals("demo", context.getLastOriginalAccount());
		assertEquals("80001", context.getEnterpriseNumber());
		assertTrue(context.getLastSession().length() > 0);
		// Sign-in fills the local user and colleague tables.
		assertEquals("张伟", UserDALEx.get().getUserByUsernumber("10001").getUsername());
		assertEquals("王芳", ContactDALEx.get().queryByUsernumber("10002").getUsername());
		assertEquals("[消息, 办公, CRM, 我]", tabs(home).toString());
	}

	@Test
	public void simpleLoginAccountOpensTheSimpleHome() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "simple", "simple123", false);
		IspHomeActivity home = user.follow(login, IspHomeActivity.class).get();

		assertEquals("80002", CrmAppContext.getInstance().getEnterpriseNumber());
		assertEquals("[客户, 圈子, 我]", tabs(home).toString());
	}

	@Test
	public void wrongPasswordShowsTheAppsMessage() throws Exception {
		final LoginActivity login = user.launch().get();
		user.signIn(login, "demo", "wrong", false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "密码错误".equals(alertText());
			}
		});
		// A wrong password starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyAccountIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "", "demo123", false);
		idle();
		assertEquals("请输入帐号", alertText());
		assertEquals(0, CrmServerStandIn.requestCount());
	}

	@Test
	public void rememberedPasswordSignsInByItselfOnTheNextStart() throws Exception {
		LoginActivity login = user.launch().get();
		// The true flag remembers the password; Home is destroyed and the request count is noted.
		user.signIn(login, "demo", "demo123", true);
		user.follow(login, HomeActivity.class).destroy();
		int requests = CrmServerStandIn.requestCount();

		LoginActivity next = user.launch().get();
		// The next launch starts Home itself with isAutoLogin set and sends no request; Home built
		// from that intent shows its four tabs.
		Intent home = shadowOf(next).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isAutoLogin", false));
		assertEquals(requests, CrmServerStandIn.requestCount());
		assertEquals(4, tabs(Robolectric.buildActivity(HomeActivity.class, home).setup().get()).size());
	}

	@Test
	public void offlineLoginWhenTheServerDoesNotAnswer() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "demo", "demo123", false);
		user.follow(login, HomeActivity.class).destroy();
		CrmServerStandIn.stop();

		// the form keeps the account; the server is silent: the app's own network message
		final LoginActivity next = user.launch().get();
		assertEquals("demo", ((EditText) next.findViewById(R.id.login_input_account)).getText().toString());
		user.signIn(next, "demo", "demo123", false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "当前网络不可用，请检查你的网络设置".equals(alertText());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();

		// without a network the app offers its offline login, and opens Home
		ConnectivityManager cm = (ConnectivityManager) user.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app offers offline login instead of trying the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		user.signIn(next, "demo", "demo123", false);
		idle();
		// dialogText reads the SweetAlert dialog's content text view.
		assertEquals("是否要离线登录？", dialogText(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.content_text));
		confirm(ShadowDialog.getLatestDialog());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "您目前处于离线登录状态".equals(alertText());
			}
		});
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(4, tabs(user.follow(next, HomeActivity.class).get()).size());
	}

	@Test
	public void offlineLoginTakesThePasswordOfTheLastOnlineLogin() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "demo", "demo123", false);
		user.follow(login, HomeActivity.class).destroy();

		// the password is changed on the server (from another phone); the next online login uses the new one
		post("demo", "demo123", "changeuserpassword", "{oldpassword: 'demo123', newpassword: 'demo456'}");
		LoginActivity again = user.launch().get();
		user.signIn(again, "demo", "demo456", false);
		user.follow(again, HomeActivity.class).destroy();
		CrmServerStandIn.stop();

		// without a network the offline login refuses the old password and takes the new one
		ConnectivityManager cm = (ConnectivityManager) user.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity next = user.launch().get();
		// Offline, the old password is refused after the offline prompt is confirmed; the new one
		// is accepted.
		user.signIn(next, "demo", "demo123", false);
		idle();
		confirm(ShadowDialog.getLatestDialog());
		assertEquals("你输入的帐号和密码不匹配", alertText());
		ShadowDialog.getLatestDialog().dismiss();
		user.signIn(next, "demo", "demo456", false);
		idle();
		confirm(ShadowDialog.getLatestDialog());
		waitForAlert("您目前处于离线登录状态");
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(4, tabs(user.follow(next, HomeActivity.class).get()).size());
	}

	@Test
	public void expiredSessionLeadsBackToTheLoginScreen() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "demo", "demo123", false);
		HomeActivity home = user.follow(login, HomeActivity.class).get();
		CrmServerStandIn.expireSessions("demo");

		// Home's start tasks call the server with the dead session
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ActivityController<SessionFailedActivity> failed = user.follow(home, SessionFailedActivity.class);
		assertEquals("登录已过期，请重新登录。", ((TextView) failed.get().findViewById(R.id.sessionfailed_text)).getText().toString());

		// Confirming finishes the session-failed screen; the app then starts LoginActivity with
		// the session cleared and the account still filled in.
		failed.get().findViewById(R.id.sessionfailed_button_confirm).performClick();
		assertTrue(failed.get().isFinishing());
		failed.pause().stop().destroy();
		Intent next = shadowOf(user.app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", CrmAppContext.getInstance().getLastSession());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_input_account)).getText().toString());
	}
}
