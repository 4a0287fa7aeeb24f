/*
 * Runs the jobs of Home's 我 tab and of the login screen's quick start and free trial through the
 * real screens, then checks what the CrmServerStandIn store and the app context hold afterwards.
 * Each test builds its own state: the AppUser rule signs in or launches the app, and server data
 * such as a newer release is put into the store before the screen that reads it is used. The
 * private helpers at the end chain the common steps, such as opening a screen from 我 or from the
 * login form and asking for an SMS code. The waitFor helpers poll until an alert, toast, dialog or
 * started intent appears, because the screens answer asynchronously.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.fill;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.settle;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tabs;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.HttpLogDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * The jobs of Home's 我 tab (update, settings and logout, feedback, about, the HTTP log) and of
 * the login screen's extras (quick start, free trial), run as a user runs them against the CRM
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MySelfFlowTest {

	/**
	 * A fresh AppUser for each test; it holds the application (user.app) and drives sign-in,
	 * launch and following to started screens.
	 */
	@Rule
	public AppUser user = new AppUser();

	/**
	 * One number serves as both the phone typed into the forms and the key under which sms() reads
	 * back the code or password that was sent.
	 */
	private static final String MOBILE = "13912345678";

	@Test
	public void checkForUpdateDownloadsTheNewerVersionAndOpensTheInstaller() throws Exception {
		// user.home signs in with the account and password and hands back the Home screen it
		// reaches.
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "我");
		look(home, "me");
		tap(home, R.id.fragment_btn_checkversion);
		// With no newer release in the store, the check ends in this alert; dismissing it keeps
		// the later dialog lookup from finding it again.
		waitForAlert("已是最新版本");
		dialog().dismiss();

		// a newer build is released on the server
		releaseOptionalVersion11();
		// The same button now finds version 1.1, so an update dialog with a tv_title opens instead
		// of the alert.
		tap(home, R.id.fragment_btn_checkversion);
		Dialog update = waitForDialog();
		assertEquals("发现1.1版本", AppUser.dialogText(update, R.id.tv_title));
		update.findViewById(R.id.btn_positive).performClick();
		// The positive button starts ApkInstallActivity, which downloads the package named in the
		// release.
		ApkInstallActivity install = user.follow(home, ApkInstallActivity.class).get();
		look(install, "apkinstall");

		File apk = new File(CrmAppContext.UPDATEPATH, "quaroracrm_1.1.apk");
		// Requiring at least 64 KiB shows that a package body was written, not just an empty file.
		assertTrue(apk.length() >= 64 * 1024);
		// After the download the install screen starts a VIEW intent typed as an Android package,
		// which is what opens the system installer.
		Intent installer = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// the new version is in place: the downloaded package goes
		user.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
		settle();
		// The broadcast's handling runs during settle() and removes the downloaded package.
		assertFalse(apk.exists());
	}

	/** A newer build, 1.1, not enforced, is released on the server. */
	private static void releaseOptionalVersion11() {
		// Stored under enterprise 80001 in the version table, keyed by updatesoftwareid; Gson's
		// parser accepts the single-quoted JSON. enforceupdate False makes the update optional, so
		// its dialog offers a negative button.
		CrmServerStandIn.store().put("80001", "version", "updatesoftwareid", JsonParser.parseString(
				"{updatesoftwareid: 'V2', clienttypeno: '8004', clienttypename: 'Android', versionno: '7', versionname: '1.1',"
				+ " buildno: '2', enforceupdate: 'False', remark: [{tipmsg: '客户地图'}], package: 'quaroracrm_1.1.apk'}").getAsJsonObject());
	}

	@Test
	public void anOptionalUpdatePutOffLeavesTheAppOpen() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "我");
		releaseOptionalVersion11();
		tap(home, R.id.fragment_btn_checkversion);
		// The negative button puts the optional update off.
		waitForDialog().findViewById(R.id.btn_negative).performClick();
		settle();
		// Putting an optional update off must not close Home.
		assertFalse(home.isFinishing());
	}

	@Test
	public void logoutEndsTheSessionAndKeepsTheAccountOnTheLoginForm() throws Exception {
		CrmSettingActivity setting = fromMe(R.id.fragment_btn_setting, CrmSettingActivity.class);
		look(setting, "setting");
		tap(setting, R.id.setting_btn_logout);

		LoginActivity login = followToLogin();
		// Logout keeps the account in the form but clears the password when it was not remembered,
		// and clears the stored last session.
		assertEquals("demo", text(login, R.id.login_input_account));
		assertEquals("", text(login, R.id.login_input_password));
		assertEquals("", CrmAppContext.getInstance().getLastSession());
		// loginout ended the session on the server
		assertEquals(0, CrmServerStandIn.expireSessions("demo"));
	}

	@Test
	public void aRememberedPasswordStaysOnTheFormAfterLogout() throws Exception {
		LoginActivity login = user.launch().get();
		// The final true ticks remember-password at sign-in, which is what keeps the password
		// filled in after logout.
		user.signIn(login, "demo", "demo123", true);
		HomeActivity home = user.follow(login, HomeActivity.class).get();
		settle();
		tab(home, "我");
		tap(home, R.id.fragment_btn_setting);
		tap(user.follow(home, CrmSettingActivity.class).get(), R.id.setting_btn_logout);

		LoginActivity again = followToLogin();
		// Even with the password remembered, the login screen must not sign in again on its own.
		assertNull("no sign-in by itself", shadowOf(again).getNextStartedActivity());
		assertEquals("demo123", text(again, R.id.login_input_password));
	}

	@Test
	public void basicDataSyncsTheBasicDataAndSaysSo() throws Exception {
		// the older settings screen, which nothing in the app opens now
		SettingActivity setting = signedInOn(SettingActivity.class);
		look(setting, "setting-basicdata");
		tap(setting, R.id.setting_btn_basicdata);
		// The sync reports success through a toast, not an alert.
		waitForToast("同步基础数据成功");
	}

	@Test
	public void feedbackWithAPhotoLandsOnTheServer() throws Exception {
		FeedbackActivity feedback = fromMe(R.id.fragment_btn_feedback, FeedbackActivity.class);
		type(feedback, R.id.feedback_edt_content, "客户列表希望能按地区筛选");
		// the add cell of the photos, then 从相册选择
		((ViewGroup) feedback.findViewById(R.id.feedback_gridview_photo)).getChildAt(0).performClick();
		((ListView) dialog().findViewById(R.id.menu_dialog_items)).performItemClick(null, 1, 1);
		// pickPhoto answers the album pick with a photo, which then fills a cell of the grid.
		user.pickPhoto(feedback);
		look(feedback, "feedback");
		tap(feedback, R.id.actionbar_btn_right);
		waitForAlert("提交成功");

		// The first feedback of enterprise 80001; feedbacktype is checked against the form's
		// default type, since the test never picks one.
		JsonObject kept = CrmServerStandIn.store().list("80001", "feedback").get(0).getAsJsonObject();
		assertEquals("客户列表希望能按地区筛选", kept.get("content").getAsString());
		assertEquals("现有功能改进", kept.get("feedbacktype").getAsString());
		JsonObject photo = CrmServerStandIn.store().list("80001", "file").get(0).getAsJsonObject();
		// The photo is uploaded as its own file record, and image1 points at it by ending with
		// that record's fileid.
		assertTrue(kept.get("image1").getAsString().endsWith(photo.get("fileid").getAsString()));
	}

	@Test
	public void emptyFeedbackIsRefusedByTheForm() throws Exception {
		FeedbackActivity feedback = fromMe(R.id.fragment_btn_feedback, FeedbackActivity.class);
		// Submitting an empty form must show the message and leave the request count unchanged.
		refusedBeforeAnyRequest(feedback, R.id.actionbar_btn_right, "提交内容不能为空");
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		AboutActivity about = fromMe(R.id.fragment_btn_about, AboutActivity.class);
		look(about, "about");
		assertEquals("QuaroraCRM_A001_1.0.1", text(about, R.id.about_tv_version));
		assertFalse(text(about, R.id.about_tv_appname).isEmpty());
	}

	@Test
	public void theServicePhoneIsCalledFromMe() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "我");
		tap(home, R.id.fragment_btn_phone);
		// The phone row asks first; the dialog's positive icon confirms the call.
		dialog().findViewById(R.id.icon_positive).performClick();
		settle();
		// user.started gives the next intent that Home started, here the call.
		Intent call = user.started(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void httpLogListsTheAppsRequestsAndShowsOne() throws Exception {
		HttpLogListActivity logs = signedInOn(HttpLogListActivity.class);
		look(logs, "httploglist");
		ListView list = (ListView) logs.findViewById(R.id.httplog_listview);
		// Rows may hold failed requests too, so the scan moves to the first row whose response
		// code is 200.
		int row = 0;
		while (!"200".equals(((HttpLogDALEx) list.getAdapter().getItem(row)).getResponseCode())) {
			row++;
		}
		list.getChildAt(row).performClick();
		HttpLogActivity log = user.follow(logs, HttpLogActivity.class).get();
		look(log, "httplog");
		// Only the app's own CRM calls are logged, so the API name starts with /crm/.
		assertTrue(text(log, R.id.httplog_apiName).startsWith("/crm/"));
		assertEquals("200", text(log, R.id.httplog_responseCode));
		assertTrue(text(log, R.id.httplog_responseMessage).contains("response_params"));
	}

	@Test
	public void quickStartSignsInWithTheCodeSentToThePhone() throws Exception {
		QuickStartActivity quick = fromLogin(R.id.quickstart, QuickStartActivity.class);
		look(quick, "quickstart");
		// The phone is typed and a code is asked for before the code field can be filled.
		askForCode(quick, R.id.quickstart_let_phone, R.id.quickstart_let_code);
		fill(quick, R.id.quickstart_let_code, sms(MOBILE));
		tap(quick, R.id.quickstart_btn_submit);

		QuickStartExplanationActivity explanation = user.follow(quick, QuickStartExplanationActivity.class).get();
		look(explanation, "quickstartexplanation");
		tap(explanation, R.id.quickstart_btn_submit);
		HomeActivity home = user.follow(explanation, HomeActivity.class).get();
		// The quick-start account reaches Home with its four tabs.
		assertEquals(4, tabs(home).size());
		// Quick start signs into a new enterprise, 80003, not demo's 80001.
		assertEquals("80003", CrmAppContext.getInstance().getEnterpriseNumber());
	}

	@Test
	public void aWrongQuickCodeIsRefused() throws Exception {
		QuickStartActivity quick = fromLogin(R.id.quickstart, QuickStartActivity.class);
		askForCode(quick, R.id.quickstart_let_phone, R.id.quickstart_let_code);
		// Picks a code that surely differs from the one sent: 654321 when 123456 was sent,
		// otherwise 123456.
		fill(quick, R.id.quickstart_let_code, sms(MOBILE).equals("123456") ? "654321" : "123456");
		tap(quick, R.id.quickstart_btn_submit);
		waitForToast("验证码错误或失效");
		assertNull(shadowOf(quick).getNextStartedActivity());
	}

	@Test
	public void freeTrialOpensAnAccountThatSignsIn() throws Exception {
		FreeTrialActivity trial = fromLogin(R.id.freetrial, FreeTrialActivity.class);
		look(trial, "freetrial");
		tap(trial, R.id.freetrial_tv_agreement);
		look(user.follow(trial, AgreementDepictActivity.class).get(), "agreement");
		fillTrial(trial);
		askForCode(trial, R.id.freetrial_let_phone, R.id.freetrial_let_code);
		fill(trial, R.id.freetrial_let_code, sms(MOBILE));
		tap(trial, R.id.freetrial_btn_submit);

		// The success screen is started for a result, which handBack below delivers to the trial
		// screen.
		FreeTrialSuccessActivity success = user.followForResult(trial, FreeTrialSuccessActivity.class).get();
		look(success, "freetrialsuccess");
		tap(success, R.id.freetrial_success_ok);
		user.handBack(success, trial);
		// Once the result comes back, the trial screen finishes.
		assertTrue(trial.isFinishing());
		// Clears the intents the app has already started so that following from the new login
		// screen finds only the ones it starts.
		shadowOf(user.app).clearNextStartedActivities();

		// the password comes by SMS; the new account signs in with it
		LoginActivity login = user.launch().get();
		// The account is the mobile number, and the password is the latest SMS to that number,
		// which has replaced the earlier code.
		user.signIn(login, MOBILE, sms(MOBILE), false);
		user.follow(login, HomeActivity.class);
		String account = CrmAppContext.getInstance().getLastAccount();
		// The signed-in user's enterprise is the one typed into the trial form.
		assertEquals("洋帆贸易有限公司", UserDALEx.get().getUserByUsernumber(account).getEnterprisename());
	}

	@Test
	public void freeTrialRefusesAnEmptyFormAndAWrongCode() throws Exception {
		FreeTrialActivity trial = fromLogin(R.id.freetrial, FreeTrialActivity.class);
		// The name is checked first, so an empty form is refused with the name message.
		refusedBeforeAnyRequest(trial, R.id.freetrial_btn_submit, "请填写真实姓名，我们不会透露您的信息");

		fillTrial(trial);
		// A code typed without asking for one is wrong, so the server refuses it and nothing
		// opens.
		fill(trial, R.id.freetrial_let_code, "000000");
		tap(trial, R.id.freetrial_btn_submit);
		waitForToast("验证码错误或失效");
		assertNull(shadowOf(trial).getNextStartedActivity());
	}

	/* ---------------- steps of these jobs ---------------- */

	/** The code the stand-in sent the phone by SMS last, as the user reads it. */
	private static String sms(String mobile) {
		// Reads the sms record kept for the number; its code field holds the last code or password
		// sent.
		JsonObject sms = CrmServerStandIn.store().get("", "sms", mobile);
		return sms.get("code").getAsString();
	}

	/** Signs in as demo, opens Home's 我 tab, taps its row and opens the screen it starts. */
	private <T extends Activity> T fromMe(int row, Class<T> screen) throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "我");
		tap(home, row);
		// user.follow returns the screen that the tap started, built from its intent.
		return user.follow(home, screen).get();
	}

	/** Signed in as demo, a screen that nothing on Home opens, started as its class. */
	private <T extends Activity> T signedInOn(Class<T> screen) throws Exception {
		user.home("demo", "demo123");
		// Signs in first so the screen finds a session, then builds the screen directly and takes
		// it through create, start and resume.
		return Robolectric.buildActivity(screen, new Intent(user.app, screen)).setup().get();
	}

	/** Launches the app and opens the login screen's link to the screen it starts. */
	private <T extends Activity> T fromLogin(int link, Class<T> screen) throws Exception {
		LoginActivity login = user.launch().get();
		tap(login, link);
		return user.follow(login, screen).get();
	}

	/** Taps the screen's submit: the form refuses with its message and sends nothing. */
	private static void refusedBeforeAnyRequest(Activity screen, int submit, String message) {
		// The request count is read before the tap so that any request the tap sends would raise
		// it.
		int requests = CrmServerStandIn.requestCount();
		tap(screen, submit);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(requests, CrmServerStandIn.requestCount());
	}

	/** Types the phone and taps the code row's button: the stand-in sends the code by SMS. */
	private static void askForCode(Activity screen, int phone, int code) {
		fill(screen, phone, MOBILE);
		((LabelEditText) screen.findViewById(code)).getCheckcodeButton().performClick();
		settle();
	}

	/** The free trial's form, but its code. */
	private static void fillTrial(FreeTrialActivity trial) {
		fill(trial, R.id.freetrial_let_username, "刘洋");
		fill(trial, R.id.freetrial_let_enterprisename, "洋帆贸易有限公司");
		fill(trial, R.id.freetrial_let_scale, "50-100");
		fill(trial, R.id.freetrial_let_phone, MOBILE);
		fill(trial, R.id.freetrial_let_email, "liuyang@example.com");
		fill(trial, R.id.freetrial_let_industry, "食品");
	}

	/**
	 * Logout starts the login screen from the application context, so the intent is polled from
	 * the app's queue and the screen is built from it.
	 */
	private LoginActivity followToLogin() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(user.app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// The polled intent must name LoginActivity; any other next screen fails here.
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
	}

	/**
	 * Polls until the shown alert's text equals the given text exactly.
	 */
	private static void waitForAlert(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(alertText());
			}
		});
	}

	/**
	 * Compares only the latest toast, so an earlier toast with the text does not count.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Waits for a dialog that has a tv_title view, which tells the update dialog from other
	 * dialogs, and returns it.
	 */
	private static Dialog waitForDialog() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog() != null && dialog().findViewById(R.id.tv_title) != null;
			}
		});
		return dialog();
	}
}
