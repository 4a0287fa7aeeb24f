package net.quarora.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.eclipse.paho.android.service.MqttService;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.push.PushMessageParser;
import net.quarora.crm.push.mqtt.service.CrmMqttConnManager;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.task.TaskManager;
import net.quarora.crm.ui.HomeActivity;
import net.quarora.crm.ui.LoginActivity;
import net.quarora.crm.widget.titlemenu.ITitleMenuModel;

/**
 * The user's steps, shared by the tests that run a job from the app's start: each test is a new
 * run of the app against a new server stand-in (a JUnit rule: {@code @Rule public AppUser user =
 * new AppUser();}). It launches the login screen as the launcher does, signs in, follows the
 * screens the app starts, waits for the app's tasks, taps, types and reads dialogs.
 *
 * With the system property crm.screens set to a folder (and -Drobolectric.graphicsMode=NATIVE),
 * {@link #look} writes each screen it is given there as a PNG, to look at once.
 */
public class AppUser extends ExternalResource {

	public Application app;
	/** the intents of the screens opened for a result, by screen */
	private final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	@Override
	protected void before() throws Exception {
		// Drops any singletons a test run before this one left behind.
		newRun();
		// the folders of the app's file provider are this run's
		Field fileRoots = FileProvider.class.getDeclaredField("sCache");
		fileRoots.setAccessible(true);
		((Map<?, ?>) fileRoots.get(null)).clear();
		CrmServerStandIn.start(new URL(CrmAppContext.Api.SERVER).getPort());
		app = RuntimeEnvironment.getApplication();
		// Robolectric binds no service by itself: Home's push connection gets Paho's own service
		MqttService push = Robolectric.setupService(MqttService.class);
		// Binding to MqttService's component now hands out this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), push.onBind(new Intent()));
		// The app's permission checks pass with no permission dialog.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
	}

	@Override
	protected void after() {
		try {
			// the run's tasks end in it: none of them, nor its push manager, reaches into the next run
			for (long end = System.currentTimeMillis() + 10000; tasksRunning() && System.currentTimeMillis() < end;) {
				Thread.sleep(30);
			}
			CrmAppContext.getInstance().exitApp();
			CrmServerStandIn.stop();
			// Runs last, so the singletons the exit touched are dropped too.
			newRun();
		} catch (Exception e) {
			// after() may not throw checked exceptions, so a failure is rethrown as an
			// AssertionError.
			throw new AssertionError(e);
		}
	}

	/* ---------------- the start ---------------- */

	/** Opens the manifest's launcher screen, the login form, as the launcher does. */
	public ActivityController<LoginActivity> launch() {
		// a new start: no screen the run before started is still to open
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The login screen is named directly rather than resolved through the package manager.
		launcher.setClassName("net.quarora.crm", LoginActivity.class.getName());
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
		// Runs the messages that create and resume posted.
		idle();
		return login;
	}

	public void signIn(LoginActivity login, String account, String password, boolean remember) {
		type(login, R.id.login_input_account, account);
		type(login, R.id.login_input_password, password);
		((CheckBox) login.findViewById(R.id.login_input_remember)).setChecked(remember);
		login.findViewById(R.id.login_input_btn_login).performClick();
	}

	/** Launches the app, signs in with the form and opens Home. */
	public HomeActivity home(String account, String password) throws Exception {
		LoginActivity login = launch().get();
		signIn(login, account, password, false);
		HomeActivity home = follow(login, HomeActivity.class).get();
		settle();
		return home;
	}

	/** Taps Home's tab of that title (消息, 办公, CRM, 我); its fragment is a field of HomeActivity. */
	public static void tab(Activity home, String title) {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_tab_layout);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View tab = bar.getChildAt(i);
			if (title.equals(((TextView) tab.findViewById(R.id.home_tab_title)).getText().toString())) {
				tab.performClick();
				// the pager scrolls to the page, in the frames that draw it
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				home.findViewById(R.id.home_viewpager).computeScroll();
				home.findViewById(R.id.home_viewpager).computeScroll();
				settle();
				return;
			}
		}
		throw new AssertionError("Home has no tab " + title);
	}

	/** The titles of Home's tabs that show. */
	public static List<String> tabs(Activity home) {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_tab_layout);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView title = (TextView) bar.getChildAt(i).findViewById(R.id.home_tab_title);
			// Tabs that do not show, gone themselves or inside a hidden parent, are left out.
			if (title.isShown()) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/* ---------------- screens ---------------- */

	/** Runs the app until `from` starts the next screen, checks it is `expected` and opens it. */
	public <T extends Activity> ActivityController<T> follow(final Activity from, Class<T> expected) throws Exception {
		Intent next = started(from);
		// Fails when the screen started is of another class.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		ActivityController<T> opened = Robolectric.buildActivity(expected, next).setup();
		settle();
		return opened;
	}

	/** Runs the app until `from` starts a screen, and answers its intent. */
	public Intent started(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started screen is
				// answered once.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Runs the app until `from` starts a screen for a result, checks it is `expected` and opens it. */
	public <T extends Activity> ActivityController<T> followForResult(final Activity from, Class<T> expected) throws Exception {
		Intent next = startedForResult(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		ActivityController<T> opened = Robolectric.buildActivity(expected, next).setup();
		// Keeps the request so handBack can return the result to the screen that asked.
		requests.put(opened.get(), next);
		settle();
		return opened;
	}

	/** Hands the result of `screen`, which has finished, back to `to`, as Android does. */
	public void handBack(Activity screen, Activity to) {
		// Fails unless the screen has called finish.
		assertTrue(screen.getClass().getSimpleName() + " is not finishing", screen.isFinishing());
		shadowOf(to).receiveResult(requests.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	/* ---------------- taps, typing, dialogs ---------------- */

	/** Types into the text box, which a finger finds first. */
	public static void type(Activity screen, int id, String text) {
		EditText box = (EditText) screen.findViewById(id);
		reach(box, screen.getResources().getResourceEntryName(id));
		box.setText(text);
	}

	public static void tap(Activity screen, int id) {
		View view = screen.findViewById(id);
		reach(view, screen.getResources().getResourceEntryName(id));
		view.performClick();
		settle();
	}

	/**
	 * Finds the view as a finger does: shown, scrolled to as far as its screen scrolls, and laid
	 * out with a size, its middle on the screen.
	 */
	private static void reach(View view, String name) {
		assertTrue(name + " is not shown", view.isShown());
		// With immediate set, scrolling parents jump to show the view at once.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		idle();
		Rect seen = new Rect();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		boolean visible = view.getGlobalVisibleRect(seen);
		// The middle must lie in the visible rect: a 100x40 view at 20,300 has its middle at
		// 70,320.
		assertTrue(name + " is not on the screen, with a size: " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1]
				+ ", seen " + (visible ? seen : "nowhere"), visible && seen.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2));
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The dialog shown last of those that still show, or null when none shows. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The newest dialog comes last; dismissed dialogs are passed over.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The title of the app's alert (SweetAlert) shown last, or null. */
	public static String alertText() {
		Dialog dialog = dialog();
		// The title is read by SweetAlert's id, so only that library's alerts have one.
		return dialog == null ? null : dialogText(dialog, cn.pedant.SweetAlert.R.id.title_text);
	}

	public static String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Taps the confirm button of the app's alert. */
	public static void confirm(Dialog dialog) {
		dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
		settle();
	}

	/* ---------------- the app's tasks ---------------- */

	/** Idles the main looper while the app's background tasks run, until done, for at most 30 seconds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Returns at once when done already holds; otherwise it fails after 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs the main looper until the app's background tasks are done (10 seconds at most). */
	public static void settle() {
		long end = System.currentTimeMillis() + 10000;
		// The loop body runs at least once, even when no task runs.
		do {
			idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while ((tasksRunning() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		// Runs whatever the last tasks posted.
		idle();
	}

	/** Whether AsyncTask's pool, or the app's own pool of parallel tasks (the list tasks run there), runs or holds a task. */
	private static boolean tasksRunning() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ThreadPoolExecutor parallel = (ThreadPoolExecutor) TaskManager.getInstance().getParallelTaskPool();
		// A task counts while it is running or queued, in either pool.
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || parallel.getActiveCount() > 0 || !parallel.getQueue().isEmpty();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* ---------------- one look at a screen ---------------- */

	/** Writes the screen as it shows to <crm.screens>/<name>.png, when crm.screens is set. */
	public static void look(Activity screen, String name) throws Exception {
		String folder = System.getProperty("crm.screens");
		if (folder == null) {
			return;
		}
		View root = screen.getWindow().getDecorView();
		// A screen not yet laid out gets an exact 480x800.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File(folder).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/* ---------------- lists ---------------- */

	/** Taps the row of the list that shows the text (its headers count as rows, as the list's own). */
	public static void tapRow(ListView list, String text) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convertView makes a fresh row for each index, one that is not attached to the
			// list.
			View row = rows.getView(i, null, list);
			if (shows(row, text)) {
				// The position is the index in the adapter, headers included.
				list.performItemClick(row, i, rows.getItemId(i));
				settle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The row of the list (made by its adapter, as scrolled to) that shows the text, or null. */
	public static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				return row;
			}
		}
		return null;
	}

	/** Whether the view, or one inside it, shows the text (shown or not yet: a row made by its adapter). */
	public static boolean shows(View view, String text) {
		// A row made by the adapter is not attached, so shown state is not checked.
		return find(view, text, false) != null;
	}

	/** Types into the form field (a labelled row): into its text box. */
	public static void type(View field, String text) {
		EditText box = (EditText) field.findViewById(R.id.let_edt_content);
		reach(box, "the text box of " + field);
		box.setText(text);
	}

	/* ---------------- the device's other apps ---------------- */

	/** Runs the app until `from` starts a screen for a result (its own or another app's), and answers its intent. */
	public Intent startedForResult(final Activity from) throws Exception {
		final IntentForResult[] next = new IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the screens started without a request code (startActivity) are passed over
				do {
					next[0] = shadowOf(from).getNextStartedActivityForResult();
				} while (next[0] != null && next[0].requestCode < 0);
				return next[0] != null;
			}
		});
		// the start is also among the started screens, which follow reads
		shadowOf(from).getNextStartedActivity();
		return next[0].intent;
	}

	/** Runs the app until `from` asks the camera for a photo; the camera takes one (a plain picture) and hands it back. */
	public void takePhoto(Activity from) throws Exception {
		takePhoto(from, null);
	}

	/** As takePhoto, with the picture the camera sees (null: a plain one), written where the app asked. */
	public void takePhoto(Activity from, Bitmap picture) throws Exception {
		Intent camera = startedForResult(from);
		// Passes over other screens started for a result until the camera request comes.
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			camera = startedForResult(from);
		}
		// The photo is written to the uri the app put in EXTRA_OUTPUT.
		writePicture(app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), picture);
		// The camera answers with an empty intent; the photo is found at the output uri.
		answer(from, camera, Activity.RESULT_OK, new Intent());
	}

	/** That other app's answer to the request, handed back to `to` as Android does. */
	public static void answer(Activity to, Intent request, int resultCode, Intent data) {
		shadowOf(to).receiveResult(request, resultCode, data);
		settle();
	}

	/* ---------------- more taps ---------------- */

	/** Taps the row of the list at that position (headers count), as a finger does. */
	public static void tapRow(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** Opens the title menu of the screen's navigation bar and chooses the item of that text. */
	public static void titleMenu(Activity screen, String item) {
		tap(screen, R.id.navigation_titlemenu_label);
		// The list is looked up only after the tap has opened the menu.
		ListView items = (ListView) screen.findViewById(R.id.titlemenu_container_listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(((ITitleMenuModel) items.getAdapter().getItem(i)).getText())) {
				tapRow(items, i);
				return;
			}
		}
		throw new AssertionError("the title menu has no " + item);
	}

	/** Presses the view at (x, y) for a second. */
	public static void longPress(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		// Both events share one down time; the second of idling between them lets the long-press
		// callback fire.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/* ---------------- forms and photos ---------------- */

	/** Types into a form row (LabelEditText); a row of options takes the option's text, as picked. */
	public static void fill(Activity screen, int id, String text) {
		type(screen.findViewById(id), text);
	}

	/** Runs the app until its alert shows the text. */
	public static void waitForAlert(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(alertText());
			}
		});
	}

	/** A small picture (JPEG) in the app's cache, as a photo the user has. */
	public File picture() throws Exception {
		// A random name, so each call makes a new file.
		File photo = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
		writePicture(new FileOutputStream(photo), null);
		return photo;
	}

	/** Answers the screen's request to the album (ACTION_GET_CONTENT) with a picture; answers it. */
	public File pickPhoto(Activity screen) throws Exception {
		Intent request = startedForResult(screen);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		File photo = picture();
		answer(screen, request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return photo;
	}

	/** The picture (null: a plain one) as a JPEG, as a camera takes one. */
	private static void writePicture(OutputStream out, Bitmap picture) throws Exception {
		if (picture == null) {
			// A plain 64x48 picture, filled with one colour.
			picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.rgb(0x40, 0x90, 0xC0));
		}
		try {
			// JPEG quality 90; the stream is closed even when compress throws.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
	/* ---------------- what shows a text ---------------- */

	/** The shown text view under root whose text is `text`, or null. */
	public static TextView shown(View root, String text) {
		return find(root, text, true);
	}

	private static TextView find(View root, String text, boolean onlyShown) {
		// A hidden view hides everything inside it, so the search stops there.
		if (onlyShown && !root.isShown()) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			// the children drawn last, over the others, first
			for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text, onlyShown);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the shown view that reads `text` (a button, a menu or list row, a tab), in the dialog
	 * shown last or else in the screen.
	 */
	public static void tapText(Activity screen, String text) {
		settle();
		Dialog dialog = dialog();
		// The dialog is used only when it shows the text; otherwise the screen is searched.
		View root = dialog == null || shown(dialog.getWindow().getDecorView(), text) == null
				? screen.getWindow().getDecorView() : dialog.getWindow().getDecorView();
		tapText(root, text);
	}

	/**
	 * Taps the shown view under root that reads `text`: the view or the nearest clickable view
	 * around it, else its list row through the list.
	 */
	public static void tapText(View root, String text) {
		View view = shown(root, text);
		assertTrue(text + " is not shown", view != null);
		reach(view, text);
		// Climbs the parents to the first clickable view or the first list row; the climb ends
		// where the parent is no longer a View.
		for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at.isClickable()) {
				at.performClick();
				settle();
				return;
			}
			if (at.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
		}
		// Clicks the view itself when nothing clickable or any list is found around it.
		view.performClick();
		settle();
	}

	/** Lets time pass on the app's clock, so that its delayed steps run, and waits for its tasks. */
	public static void pass(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
		settle();
	}

	/* ---------------- another run ---------------- */

	/** Quits the app and starts a new run of it; the stand-in keeps what it was sent. */
	public void restart() throws Exception {
		CrmAppContext.getInstance().exitApp();
		newRun();
	}

	/** A new run of the app: no caches (databases, DALEx tables, push client and parser) of the one before. */
	private static void newRun() throws Exception {
		// Every static field of the class's own type is set to null.
		for (Class<?> single : new Class<?>[] {CrmObjectCache.class, CrmMqttConnManager.class, PushMessageParser.class}) {
			for (Field field : single.getDeclaredFields()) {
				if (field.getType() == single) {
					field.setAccessible(true);
					// The push manager is shut down before it is dropped, so its threads and timer
					// stop as well.
					if (field.get(null) instanceof CrmMqttConnManager) {
						endPush(field.get(null));
					}
					field.set(null, null);
				}
			}
		}
		SqliteDao.clear();
	}

	/**
	 * The push manager of the run before: its tasks end, and nothing it still queues, times or holds
	 * connects in this run's service.
	 */
	private static void endPush(Object manager) throws Exception {
		Field queue = CrmMqttConnManager.class.getDeclaredField("queue");
		Field pool = CrmMqttConnManager.class.getDeclaredField("pool");
		Field timer = CrmMqttConnManager.class.getDeclaredField("countDownTimer");
		Field client = CrmMqttConnManager.class.getDeclaredField("client");
		for (Field part : new Field[] {queue, pool, timer, client}) {
			part.setAccessible(true);
		}
		((ExecutorService) pool.get(manager)).shutdownNow();
		((ExecutorService) pool.get(manager)).awaitTermination(5, TimeUnit.SECONDS);
		// Holds the manager's own lock, so code synchronized on it cannot run between these steps.
		synchronized (manager) {
			((Collection<?>) queue.get(manager)).clear();
			if (timer.get(manager) != null) {
				((CountDownTimer) timer.get(manager)).cancel();
			}
			client.set(manager, null);
		}
	}

	/* ---------------- lists ---------------- */

	/** Pulls the list down from its top and lets go, as a finger refreshing it does. */
	public static void pullDown(View list) {
		long down = SystemClock.uptimeMillis();
		// Down at y 10, then 15 moves from 60 to 760 in steps of 50, then up at 760 after 800 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 760; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, 100, 760, 0));
		settle();
	}

	/* ---------------- another user ---------------- */

	/** Posts to the stand-in's API as the account's own phone does, signed in there; answers the reply's response_params. */
	public static JsonElement post(String account, String password, String api, String json) throws Exception {
		// Two requests: a login with an empty session, then the call under the session it returns.
		JsonElement login = post("", "login", "{accountobj: {usernumber: '" + account + "', password: '" + password + "'}}");
		return post(login.getAsJsonObject().get("sessionid").getAsString(), api, json);
	}

	private static JsonElement post(String session, String api, String json) throws Exception {
		HttpURLConnection request = (HttpURLConnection) new URL(CrmServerStandIn.getBaseUrl() + api).openConnection();
		request.setRequestMethod("POST");
		request.setDoOutput(true);
		request.setRequestProperty("session", session);
		request.setRequestProperty("Content-Type", "application/json");
		request.getOutputStream().write(json.getBytes("UTF-8"));
		// The \A delimiter reads the whole body as one token.
		Scanner reply = new Scanner(request.getInputStream(), "UTF-8").useDelimiter("\\A");
		return JsonParser.parseString(reply.next()).getAsJsonObject().get("response_params");
	}
}
