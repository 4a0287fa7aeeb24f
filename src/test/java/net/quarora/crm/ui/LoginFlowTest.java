package net.quarora.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.push.mqtt.service.CrmMqttConnManager;
import net.quarora.crm.standin.CrmServerStandIn;

/**
 * Signing in from the launcher's login screen against the CRM server stand-in, as a user does:
 * typing into the form, tapping the buttons, and opening the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	private Application app;

	@Before
	public void startStandIn() throws Exception {
		// each test is a new run of the app: no caches (databases, DALEx tables, push client) of
		// the one before
		for (Class<?> single : new Class<?>[] {CrmObjectCache.class, CrmMqttConnManager.class}) {
			for (Field field : single.getDeclaredFields()) {
				if (field.getType() == single) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		SqliteDao.clear();
		CrmServerStandIn.start(new URL(CrmAppContext.Api.SERVER).getPort());
		app = RuntimeEnvironment.getApplication();
		// Robolectric binds no service by itself: Home's push connection gets Paho's own service
		MqttService push = Robolectric.setupService(MqttService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), push.onBind(new Intent()));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopStandIn() {
		CrmAppContext.getInstance().exitApp();
		CrmServerStandIn.stop();
	}

	@Test
	public void signInOpensHomeWithItsTabs() throws Exception {
		LoginActivity login = launch().get();
		signIn(login, "demo", "demo123", false);
		HomeActivity home = follow(login, HomeActivity.class).get();

		CrmAppContext context = CrmAppContext.getInstance();
		assertEquals("10001", context.getLastAccount());
		assertEquals("demo", context.getLastOriginalAccount());
		assertEquals("80001", context.getEnterpriseNumber());
		assertTrue(context.getLastSession().length() > 0);
		assertEquals("张伟", UserDALEx.get().getUserByUsernumber("10001").getUsername());
		assertEquals("王芳", ContactDALEx.get().queryByUsernumber("10002").getUsername());
		assertEquals("[消息, 办公, CRM, 我]", tabs(home).toString());
	}

	@Test
	public void simpleLoginAccountOpensTheSimpleHome() throws Exception {
		LoginActivity login = launch().get();
		signIn(login, "simple", "simple123", false);
		IspHomeActivity home = follow(login, IspHomeActivity.class).get();

		assertEquals("80002", CrmAppContext.getInstance().getEnterpriseNumber());
		assertEquals("[客户, 圈子, 我]", tabs(home).toString());
	}

	@Test
	public void wrongPasswordShowsTheAppsMessage() throws Exception {
		final LoginActivity login = launch().get();
		signIn(login, "demo", "wrong", false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "密码错误".equals(alertText());
			}
		});
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyAccountIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = launch().get();
		signIn(login, "", "demo123", false);
		idle();
		assertEquals("请输入帐号", alertText());
		assertEquals(0, CrmServerStandIn.requestCount());
	}

	@Test
	public void rememberedPasswordSignsInByItselfOnTheNextStart() throws Exception {
		LoginActivity login = launch().get();
		signIn(login, "demo", "demo123", true);
		follow(login, HomeActivity.class).destroy();
		int requests = CrmServerStandIn.requestCount();

		LoginActivity next = launch().get();
		Intent home = shadowOf(next).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isAutoLogin", false));
		assertEquals(requests, CrmServerStandIn.requestCount());
		assertEquals(4, tabs(Robolectric.buildActivity(HomeActivity.class, home).setup().get()).size());
	}

	@Test
	public void offlineLoginWhenTheServerDoesNotAnswer() throws Exception {
		LoginActivity login = launch().get();
		signIn(login, "demo", "demo123", false);
		follow(login, HomeActivity.class).destroy();
		CrmServerStandIn.stop();

		// the form keeps the account; the server is silent: the app's own network message
		final LoginActivity next = launch().get();
		assertEquals("demo", ((EditText) next.findViewById(R.id.login_input_account)).getText().toString());
		signIn(next, "demo", "demo123", false);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "当前网络不可用，请检查你的网络设置".equals(alertText());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();

		// without a network the app offers its offline login, and opens Home
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		signIn(next, "demo", "demo123", false);
		idle();
		assertEquals("是否要离线登录？", dialogText(ShadowDialog.getLatestDialog(), cn.pedant.SweetAlert.R.id.content_text));
		confirm(ShadowDialog.getLatestDialog());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "您目前处于离线登录状态".equals(alertText());
			}
		});
		confirm(ShadowDialog.getLatestDialog());
		assertEquals(4, tabs(follow(next, HomeActivity.class).get()).size());
	}

	@Test
	public void expiredSessionLeadsBackToTheLoginScreen() throws Exception {
		LoginActivity login = launch().get();
		signIn(login, "demo", "demo123", false);
		HomeActivity home = follow(login, HomeActivity.class).get();
		CrmServerStandIn.expireSessions("demo");

		// Home's start tasks call the server with the dead session
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ActivityController<SessionFailedActivity> failed = follow(home, SessionFailedActivity.class);
		assertEquals("登录已过期，请重新登录。", ((TextView) failed.get().findViewById(R.id.sessionfailed_text)).getText().toString());

		failed.get().findViewById(R.id.sessionfailed_button_confirm).performClick();
		assertTrue(failed.get().isFinishing());
		failed.pause().stop().destroy();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", CrmAppContext.getInstance().getLastSession());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_input_account)).getText().toString());
	}

	/* ---------------- the user's steps ---------------- */

	private ActivityController<LoginActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClassName("net.quarora.crm", LoginActivity.class.getName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
		idle();
		return login;
	}

	private void signIn(LoginActivity login, String account, String password, boolean remember) {
		((EditText) login.findViewById(R.id.login_input_account)).setText(account);
		((EditText) login.findViewById(R.id.login_input_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_input_remember)).setChecked(remember);
		login.findViewById(R.id.login_input_btn_login).performClick();
	}

	/** Runs the app until `from` starts the next screen, checks it is `expected` and opens it. */
	private <T extends Activity> ActivityController<T> follow(final Activity from, Class<T> expected) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		ActivityController<T> opened = Robolectric.buildActivity(expected, next[0]).setup();
		idle();
		return opened;
	}

	private static void confirm(Dialog dialog) {
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		idle();
	}

	/** The title of the alert shown last, or null. */
	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : dialogText(dialog, cn.pedant.SweetAlert.R.id.title_text);
	}

	private static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static List<String> tabs(Activity home) {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_tab_layout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView title = (TextView) bar.getChildAt(i).findViewById(R.id.home_tab_title);
			if (title.isShown()) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/** Idles the main looper while the app's background tasks run, for at most 30 seconds. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
