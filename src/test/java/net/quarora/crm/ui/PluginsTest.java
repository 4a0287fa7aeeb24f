/*
 * Tests the enterprise's plugins end to end while signed in as demo: listing and downloading them
 * from the Office tab, and the plugin's HTML pages calling the app's Cordova plugins. Page stands
 * in for the page's script: it finds the host's CordovaBridge by reflection, sends cordova.exec
 * calls through its prompt handler and polls the queued answers and scripts back out. Navigation
 * helpers such as appList, open and formPage lead to the list page or the form page, and each test
 * then checks screens, files under CrmAppContext.PLUGINPATH and records in the CrmServerStandIn
 * store. Places from CheckInTest is installed as a shadow so that location calls get the place set
 * by CheckInTest.at.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.pullDown;
import static net.quarora.crm.AppUser.shows;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.cordova.event.impl.EventNavigationImpl;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.ui.map.MapDisplayActivity;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * Plugins, signed in as demo: the app list from Home's Office tab, a plugin downloaded with its
 * pages and opened in the Cordova host, a newer version in its place; the plugin's pages (its
 * package in stubs/plugins/visit) calling the app's plugins as their script does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckInTest.Places.class)
public class PluginsTest {

	/**
	 * A fresh AppUser for each test, shared with WorkflowFlowTest's helpers through workflow().
	 */
	@Rule
	public AppUser user = new AppUser();

	/** Signed in as demo, Home's tab, the row of a block there: the screen it opens. */
	private <T extends Activity> T fromHome(String title, int block, String row, Class<T> screen) throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, title);
		tapRow((ListView) home.findViewById(block), row);
		return user.follow(home, screen).get();
	}

	/** Home, Office tab, 应用: the enterprise's plugins. */
	private ProductActivity appList() throws Exception {
		ProductActivity apps = fromHome("办公", R.id.office_app_list, "应用", ProductActivity.class);
		look(apps, "applist");
		return apps;
	}

	/** Taps the plugin in the app list: downloaded when it is not there yet, its first page opens. */
	private PluginInfoActivity open(ProductActivity apps, String name) throws Exception {
		// Tapping the named row downloads the plugin when it is missing and opens its first page
		// in PluginInfoActivity.
		tapRow((ListView) apps.findViewById(R.id.product_list_plugin), name);
		return user.follow(apps, PluginInfoActivity.class).get();
	}

	@Test
	public void theAppListShowsTheEnterprisesPluginsWithTheirIcons() throws Exception {
		ProductActivity apps = appList();
		ListView list = (ListView) apps.findViewById(R.id.product_list_plugin);
		ListAdapter rows = list.getAdapter();
		// The adapter reports two rows for the single plugin, which sits at position 1.
		assertEquals(1 + 1, rows.getCount());
		final View row = rows.getView(1, null, list);
		assertTrue(shows(row, "客户拜访"));
		// The icon loads asynchronously, so the wait lasts until the image view holds a bitmap.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) row.findViewById(R.id.appplugin_list_icon)).getDrawable() instanceof BitmapDrawable;
			}
		});
		BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.appplugin_list_icon)).getDrawable();
		assertEquals(48, icon.getBitmap().getWidth());
	}

	@Test
	public void aPluginIsDownloadedWithItsPagesAndANewerVersionTakesItsPlace() throws Exception {
		ProductActivity apps = appList();
		PluginInfoActivity page = open(apps, "客户拜访");
		look(page, "pluginpage");
		// Each plugin version unpacks into its own folder named by its pluginversionid.
		String folder = CrmAppContext.PLUGINPATH + "/visit-v1";
		assertTrue(new File(folder, "index.html").isFile());
		assertTrue(new File(folder, "add.html").isFile());
		// cordova.js sits once at the root of the plugin folder, shared by all versions.
		assertTrue(new File(CrmAppContext.PLUGINPATH, "cordova.js").isFile());
		assertEquals("file://" + folder + "/index.html", shadowOf(page.getWebView()).getLastLoadedUrl());
		// Closes the page so that the app list is the screen the refresh runs on.
		page.finish();

		// version 2 is released; the list, pulled down, has it in place of version 1
		JsonObject release = new JsonObject();
		// The store keeps plugin records by pluginversionid, so this adds visit-v2; status 1 makes
		// it the released version.
		release.addProperty("pluginversionid", "visit-v2");
		release.addProperty("status", 1);
		CrmServerStandIn.store().put("80001", "plugin", "pluginversionid", release);
		pullDown(apps.findViewById(R.id.product_list_plugin));
		final TextView tips = (TextView) apps.findViewById(R.id.customlistview_head_tips);
		// The header tip shows 下拉刷新 again once the refresh has ended.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "下拉刷新".equals(tips.getText().toString());
			}
		});
		// the pull opened no plugin by itself (the row under the finger is not tapped)
		AppUser.pass(Duration.ofSeconds(1));
		assertEquals(null, shadowOf(apps).peekNextStartedActivity());
		PluginInfoActivity newer = open(apps, "客户拜访");
		assertEquals("file://" + CrmAppContext.PLUGINPATH + "/visit-v2/index.html",
				shadowOf(newer.getWebView()).getLastLoadedUrl());
		assertTrue(new File(CrmAppContext.PLUGINPATH + "/visit-v2", "add.html").isFile());
	}

	@Test
	public void theListPagePushesTheFormPageWithParametersAndTheFormPopsBackWithItsOwn() throws Exception {
		PluginInfoActivity list = open(appList(), "客户拜访");
		Page index = new Page(list);
		// Each call's id is kept from exec and its answer is awaited by answer, which gives the
		// payload, here JSON.
		JSONObject plugin = new JSONObject(index.answer(index.exec("PluginInfoService", "pluginInfo", "[]")));
		assertEquals("客户拜访", plugin.getString("pluginname"));
		// initedHtmlPage takes the page title and the title-bar buttons, each with the script
		// function it runs.
		index.answer(index.exec("HtmlPageService", "initedHtmlPage", "[\"客户拜访\", [{\"title\": \"新增\", \"jsfun\": \"add\"}]]"));
		assertEquals("客户拜访", text(list, R.id.actionbar_title));
		JSONArray entities = new JSONArray(index.answer(index.exec("PluginInfoService", "metaData", "[]")));
		assertEquals("拜访记录", entities.getJSONObject(0).getString("entitylabel"));
		assertEquals("customer", entities.getJSONObject(0).getJSONObject("entityfield").getString("客户"));
		// The plugin's local table starts out empty, so the query answers with an empty array.
		assertEquals("[]", index.answer(index.exec("AccessLocalDBService", "selectData", "[\"select * from plg_visit order by _id desc\"]")));
		// Lets delayed main-looper work finish before the screen is looked at.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		look(list, "pluginlist");

		// 新增 in the title bar runs the page's add(), which pushes the form page
		tap(list, R.id.actionbar_btn_right);
		// The app queues add() for the page's script; ran polls the bridge to see it.
		assertTrue(index.ran("add()"));
		// No script runs, so the test sends the push call that add() would send.
		index.exec("NavigationHtmlPageService", "pushHtmlPage", "[\"index.html\", \"add.html\", {\"from\": \"index.html\"}, {}]");
		PluginInfoActivity form = user.followForResult(list, PluginInfoActivity.class).get();
		// The pushed page gets the page it came from as an intent extra.
		assertEquals("index.html", form.getIntent().getStringExtra(EventNavigationImpl.PAGE_FROM));
		assertEquals("file://" + CrmAppContext.PLUGINPATH + "/visit-v1/add.html", shadowOf(form.getWebView()).getLastLoadedUrl());
		Page add = new Page(form);
		assertEquals("index.html", new JSONObject(add.answer(add.exec("NavigationHtmlPageService", "recvPrevPageParam", "[\"from\"]"))).getString("from"));

		// The pop carries saved back; handBack delivers the form's result to the list page, which
		// then answers recvLastPageParam with it.
		add.exec("NavigationHtmlPageService", "popHtmlPage", "[\"add.html\", \"\", {\"saved\": \"7\"}, {}]");
		user.handBack(form, list);
		assertEquals("7", new JSONObject(index.answer(index.exec("NavigationHtmlPageService", "recvLastPageParam", "[\"saved\"]"))).getString("saved"));
	}

	/** The list page's 新增: the form page that the list page's script pushes. */
	private PluginInfoActivity formPage(PluginInfoActivity list) throws Exception {
		return formPage(list, new Page(list));
	}

	/**
	 * Reuses the caller's Page, since each poll drains the bridge into the Page that made it, and
	 * messages for the list page must stay together.
	 */
	private PluginInfoActivity formPage(PluginInfoActivity list, Page index) throws Exception {
		index.exec("NavigationHtmlPageService", "pushHtmlPage", "[\"index.html\", \"add.html\", {\"from\": \"index.html\"}, {}]");
		return user.followForResult(list, PluginInfoActivity.class).get();
	}

	@Test
	public void theFormPageTakesAPhotoShowsItAndUploadsIt() throws Exception {
		PluginInfoActivity form = formPage(open(appList(), "客户拜访"));
		Page add = new Page(form);
		// The answer only comes once the camera returns, so the call's id is kept and answered
		// after takePhoto.
		String taking = add.exec("PhotoService", "takePhotos", "[1, false, 0]");
		user.takePhoto(form);
		JSONObject photo = new JSONArray(add.answer(taking)).getJSONObject(0);
		assertTrue(new File(photo.getString("path").substring("file://".length())).isFile());

		add.answer(add.exec("NoticeService", "showDetailPhoto", "[[\"" + photo.getString("path") + "\"], 0]"));
		Intent preview = user.started(form);
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		// showDetailPhoto starts ImagePreviewActivity with the paths in its uris extra.
		assertEquals(photo.getString("path"), preview.getStringArrayExtra("uris")[0]);

		JSONObject uploaded = new JSONArray(add.answer(add.exec("PhotoService", "uploadPhotos", "[[" + photo + "]]"))).getJSONObject(0);
		assertTrue(uploaded.getBoolean("result"));
		// The file record's id is the photo id without its extension, e.g. an id abc.jpg gives
		// abc.
		String fileid = photo.getString("id").substring(0, photo.getString("id").lastIndexOf('.'));
		assertEquals(uploaded.getString("url"), CrmServerStandIn.store().get("80001", "file", fileid).get("url").getAsString());
	}

	@Test
	public void theFormPageHasTheDevicesPlaceAndShowsItOnTheMap() throws Exception {
		// Sets the place the shadowed location service reports before the form asks for it.
		CheckInTest.at(CheckInTest.LATITUDE, CheckInTest.LONGITUDE, CheckInTest.ADDRESS);
		PluginInfoActivity form = formPage(open(appList(), "客户拜访"));
		Page add = new Page(form);
		JSONObject location = new JSONObject(add.answer(add.exec("LocationInfoService", "location", "[]")));
		assertTrue(location.getBoolean("result"));
		JSONObject place = location.getJSONObject("info");
		assertEquals(CheckInTest.ADDRESS, place.getString("address"));
		// Coordinates are compared with a tolerance of 0.0001, since they travel as doubles
		// through JSON.
		assertEquals(CheckInTest.LATITUDE, place.getDouble("latitude"), 0.0001);

		// showAddress starts MapDisplayActivity; its LocationInfo extra ends with the address.
		add.answer(add.exec("LocationInfoService", "showAddress", "[" + place + "]"));
		Intent map = user.started(form);
		assertEquals(MapDisplayActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("LocationInfo"), map.getStringExtra("LocationInfo").endsWith(CheckInTest.ADDRESS));
	}

	@Test
	public void theFormPagesPickersAnswerTheLevelsTheDateAndTheChosenColleagues() throws Exception {
		PluginInfoActivity form = formPage(open(appList(), "客户拜访"));
		Page add = new Page(form);
		JSONArray levels = new JSONArray(add.answer(add.exec("BasicDataService", "basicData", "[\"客户级别\"]")));
		assertEquals("重点客户", levels.getJSONObject(0).getString("name"));
		// The level basic data has two entries, with 重点客户 first.
		assertEquals(2, levels.length());

		String date = add.exec("WidgetService", "datepicker", "[\"\"]");
		DatePickerDialog picker = (DatePickerDialog) dialog();
		// DatePicker months count from zero, so 4 is May; the answer is a text, so it carries the
		// s prefix, giving s2024-05-20.
		picker.getDatePicker().updateDate(2024, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String day = add.answer(date);
		assertTrue(day, day.startsWith("s2024-05-20"));

		// companions, several colleagues, and one colleague
		String wangFang = "[{\"value\":\"王芳\",\"id\":\"10002\"}]";
		// The multiple and single member pickers answer the same JSON for one chosen member.
		assertEquals(wangFang, pickWangFang(form, add, true, PluginMemberMultiSelectActivity.class, R.id.contact_mutiplechoice_submit));
		assertEquals(wangFang, pickWangFang(form, add, false, PluginMemberSingleSelectActivity.class, R.id.actionbar_btn_right));
	}

	/** The page's member picker (memberSelector, several or one): 王芳 chosen there and submitted; the page's answer. */
	private String pickWangFang(PluginInfoActivity form, Page add, boolean several, Class<? extends Activity> screen, int submit)
			throws Exception {
		// The first argument chooses the picker: true starts PluginMemberMultiSelectActivity,
		// false PluginMemberSingleSelectActivity.
		String call = add.exec("WidgetService", "memberSelector", "[" + several + ", [], []]");
		Activity picker = user.followForResult(form, screen).get();
		look(picker, screen.getSimpleName());
		tapMember((ListView) picker.findViewById(R.id.contact_mutiple_listview), "王芳");
		tap(picker, submit);
		// handBack returns the picker's result to the form, which only then answers the
		// memberSelector call.
		user.handBack(picker, form);
		return add.answer(call);
	}

	/** Taps the colleague's row in a member picker (the row takes the tap itself). */
	private static void tapMember(ListView list, String name) {
		// Builds each row from the adapter and clicks the first one showing the name; if none
		// does, the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, name)) {
				row.performClick();
				AppUser.settle();
				return;
			}
		}
		throw new AssertionError("no member " + name);
	}

	@Test
	public void theFormSubmitsTheVisitWhichLandsOnTheServerAndShowsInTheListPage() throws Exception {
		PluginInfoActivity list = open(appList(), "客户拜访");
		Page index = new Page(list);
		// Registers the list page's show function for the plg_visit_saved notification.
		index.answer(index.exec("ObserverService", "addObserver", "[{\"key\": \"plg_visit_saved\", \"jsfun\": \"show\"}]"));
		PluginInfoActivity form = formPage(list, index);
		Page add = new Page(form);
		String visit = "{\"customer\": \"广州样本贸易有限公司\", \"custlevel\": \"重点客户\", \"visitdate\": \"2024-05-20\", "
				+ "\"address\": \"\", \"companions\": \"10002\", \"photo\": \"\", \"content\": \"介绍新产品，约定下周演示\"}";
		add.answer(add.exec("ProgressViewService", "showProgressView", "[\"正在提交...\"]"));
		assertEquals("正在提交...", AppUser.alertText());
		// submitData answers with the id of the plugindata record it stored.
		String id = new JSONObject(add.answer(add.exec("AccessWebService", "submitData",
				"[\"visit\", \"add\", " + visit + ", [" + visit + "]]"))).getString("dataid");
		JsonObject landed = CrmServerStandIn.store().get("80001", "plugindata", id);
		assertEquals("visit-v1", landed.get("pluginversionid").getAsString());
		assertEquals("介绍新产品，约定下周演示", landed.getAsJsonArray("entityValue").get(0).getAsJsonObject().get("content").getAsString());
		// The record is stored as made by demo's user number.
		assertEquals("10001", landed.get("usernumber").getAsString());

		// kept in the plugin's table too, the list page told, the form popped with the record's id
		add.answer(add.exec("AccessLocalDBService", "operateData", "[\"insert into plg_visit (customer,custlevel,visitdate,address,companions,photo,content) "
				+ "values ('广州样本贸易有限公司','重点客户','2024-05-20','','10002','','介绍新产品，约定下周演示')\"]"));
		add.answer(add.exec("ProgressViewService", "hiddenProgressView", "[]"));
		// After hiddenProgressView no dialog is left showing.
		assertEquals(null, AppUser.dialog());
		// The notification makes the app queue show(visit) for the list page, which ran checks
		// below.
		add.answer(add.exec("ObserverService", "postNotification", "[\"plg_visit_saved\", " + visit + "]"));
		add.exec("NavigationHtmlPageService", "popHtmlPage", "[\"add.html\", \"\", {\"saved\": \"" + id + "\"}, {}]");
		user.handBack(form, list);
		assertTrue(index.ran("show(" + new JSONObject(visit) + ")"));
		assertEquals(id, new JSONObject(index.answer(index.exec("NavigationHtmlPageService", "recvLastPageParam", "[\"saved\"]"))).getString("saved"));
		// Ordering by _id descending puts the newest insert first.
		JSONObject row = new JSONArray(index.answer(index.exec("AccessLocalDBService", "selectData", "[\"select * from plg_visit order by _id desc\"]"))).getJSONObject(0);
		assertEquals("广州样本贸易有限公司", row.getString("customer"));
		assertEquals("介绍新产品，约定下周演示", row.getString("content"));
	}

	@Test
	public void aVisitWithoutItsCustomerIsRefusedAndNothingLands() throws Exception {
		PluginInfoActivity form = formPage(open(appList(), "客户拜访"));
		Page add = new Page(form);
		String visit = "{\"customer\": \"\", \"custlevel\": \"重点客户\", \"visitdate\": \"\", \"address\": \"\", \"companions\": \"\", "
				+ "\"photo\": \"\", \"content\": \"介绍新产品\"}";
		// The missing customer is refused through the failure callback, and no plugindata record
		// is stored.
		assertEquals("客户不能为空", add.failure(add.exec("AccessWebService", "submitData", "[\"visit\", \"add\", " + visit + ", [" + visit + "]]")));
		assertEquals(0, CrmServerStandIn.store().count("80001", "plugindata"));
	}

	/**
	 * demo starts the plugin's flow (拜访申请) from 办公, 审批, + with a visit, for 王芳 to
	 * approve: answers the flow's form page.
	 */
	private PluginInfoActivity startVisitCase() throws Exception {
		WorkflowListActivity workflows = fromHome("办公", R.id.office_affair_list, "审批", WorkflowListActivity.class);
		// The title bar's right button opens the list of workflow types to start a case from.
		tap(workflows, R.id.actionbar_btn_right);
		WorkflowTypeListActivity types = user.follow(workflows, WorkflowTypeListActivity.class).get();
		look(types, "workflowtypes");
		tapRow((ListView) types.findViewById(R.id.list_workflow_type), "拜访申请");
		PluginInfoActivity form = user.follow(types, PluginInfoActivity.class).get();
		// The flow's type opens the plugin's form page, add.html, not its list page.
		assertEquals("file://" + CrmAppContext.PLUGINPATH + "/visit-v1/add.html", shadowOf(form.getWebView()).getLastLoadedUrl());

		// the form page, opened by the flow, starts the plugin's flow with the visit
		Page add = new Page(form);
		JSONObject plugin = new JSONObject(add.answer(add.exec("PluginInfoService", "pluginInfo", "[]")));
		String visit = "{\"customer\": \"深圳样本电子有限公司\", \"content\": \"洽谈年度框架协议\"}";
		// preAddCase takes the plugin's workflowid and then opens PluginWorkflowSubmitActivity
		// with the default approver filled in.
		add.answer(add.exec("AccessWebService", "preAddCase", "[\"visit\", \"add\", " + visit + ", [" + visit + "], \""
				+ plugin.getString("workflowid") + "\", \"visit\"]"));
		PluginWorkflowSubmitActivity submit = user.follow(form, PluginWorkflowSubmitActivity.class).get();
		look(submit, "pluginworkflowsubmit");
		assertEquals("拜访申请", text(submit, R.id.actionbar_title));
		assertEquals("王芳", ((LabelEditText) submit.findViewById(R.id.leave_let_approver)).getValue());
		tap(submit, R.id.actionbar_btn_right);
		// the list below refreshes its own dialogs meanwhile: the alert shows among them
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks through every shown dialog, since the latest one may belong to the list's
				// refresh.
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					if (shown instanceof SweetAlertDialog && shown.isShowing()
							&& "申请成功".equals(AppUser.dialogText(shown, cn.pedant.SweetAlert.R.id.title_text))) {
						return true;
					}
				}
				return false;
			}
		});
		return form;
	}

	/** The workflow area's steps (the approvals list, the approver chooser), run by this test's user. */
	private WorkflowFlowTest workflow() {
		// WorkflowFlowTest's helpers read its user field, so this instance runs them on this
		// test's session.
		WorkflowFlowTest workflow = new WorkflowFlowTest();
		workflow.user = user;
		return workflow;
	}

	/** demo starts the visit's case; wangfang opens it from her approvals (收到的申请): its case page. */
	private WorkflowDetailActivity herCase() throws Exception {
		startVisitCase();
		WorkflowListActivity hers = workflow().approvals("wangfang");
		WorkflowFlowTest.show(hers, "收到的申请");
		// Opens the row picked by WorkflowFlowTest.serial(5) in the approver's received
		// applications.
		return user.follow(WorkflowFlowTest.open(hers, WorkflowFlowTest.serial(5)), WorkflowDetailActivity.class).get();
	}

	@Test
	public void theWorkflowTypeThePluginRunsStartsACaseWithTheVisitForTheApprover() throws Exception {
		PluginInfoActivity form = startVisitCase();
		// Once the case is started, the form page closes.
		assertTrue(form.isFinishing());

		JsonArray cases = CrmServerStandIn.store().list("80001", "workflowcase");
		// Cases are appended, so the last one is the case just started.
		JsonObject landed = cases.get(cases.size() - 1).getAsJsonObject();
		assertEquals("wf-visit", landed.get("flowid").getAsString());
		assertEquals("10001", landed.get("flowuserid").getAsString());
		assertEquals("10002", landed.get("handeruserid").getAsString());
		// appdata holds the visit as a JSON text.
		assertEquals("洽谈年度框架协议", new JSONObject(landed.get("appdata").getAsString()).getString("content"));
	}

	@Test
	public void aCustomersPluginEntrySubmitsTheVisitAsTheCustomersDynamic() throws Exception {
		CustomerActivity customers = fromHome("CRM", R.id.crm_customer_list, "客户", CustomerActivity.class);
		tapRow((ListView) customers.findViewById(R.id.customer_list_my), "广州恒达贸易有限公司");
		CustomerDynamicActivity page = user.follow(customers, CustomerDynamicActivity.class).get();
		tap(page, R.id.actionbar_btn_right);
		GridView entries = (GridView) page.findViewById(R.id.tabmenu_gridview);
		// Lets the entry grid fill before its rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		look(page, "customerentries");
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (shows(entries.getAdapter().getView(i, null, entries), "客户拜访")) {
				AppUser.tapRow(entries, i);
			}
		}
		PluginInfoActivity form = user.follow(page, PluginInfoActivity.class).get();
		assertEquals("file://" + CrmAppContext.PLUGINPATH + "/visit-v1/add.html", shadowOf(form.getWebView()).getLastLoadedUrl());

		// the form page has the customer, and submits the visit as the customer's dynamic
		Page add = new Page(form);
		// The customer page shares its data under datacollect, as JSON text holding the customer's
		// id and name.
		JSONObject shared = new JSONObject(add.answer(add.exec("NavigationHtmlPageService", "recvShareParam", "[\"datacollect\"]")));
		JSONObject customer = new JSONObject(shared.getString("datacollect")).getJSONObject("customer");
		assertEquals("C1001", customer.getString("id"));
		assertEquals("广州恒达贸易有限公司", customer.getString("value"));
		String visit = "{\"customer\": \"广州恒达贸易有限公司\", \"content\": \"回访售后问题\"}";
		// The three extra arguments tie the visit to the customer as one of its dynamics, and the
		// third is the dynamic's content.
		add.answer(add.exec("AccessWebService", "submitData", "[\"visit\", \"add\", " + visit + ", [" + visit + "], "
				+ "\"d0c0ffee-0000-4000-8000-000000000001\", \"拜访：回访售后问题\", \"f0c0ffee-0000-4000-8000-000000000001\"]"));
		JsonObject landed = CrmServerStandIn.store().list("80001", "plugindata").get(0).getAsJsonObject();
		// bizId is the id of the customer the page was opened from.
		assertEquals("C1001", landed.get("bizId").getAsString());
		assertEquals("拜访：回访售后问题", landed.get("content").getAsString());
		// the customer's page lists it among the customer's dynamics
		final ListAdapter dynamics = ((ListView) page.findViewById(R.id.customer_dynamic_listview)).getAdapter();
		// The customer page reloads its dynamics asynchronously, so the wait lasts until one has
		// the submitted content.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < dynamics.getCount(); i++) {
					Object item = dynamics.getItem(i);
					if (item instanceof CustomerDynamicDALEx && "拜访：回访售后问题".equals(((CustomerDynamicDALEx) item).getXwcontent())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void theApproverAgreesToTheVisitOnTheCasePageThePluginShows() throws Exception {
		WorkflowDetailActivity page = herCase();
		// The case page loads the plugin's detail.html once the case data arrives.
		waitFor(() -> String.valueOf(shadowOf(page.getWebView()).getLastLoadedUrl()).endsWith("/visit-v1/detail.html"));
		look(page, "plugin_case");
		WorkflowFlowTest.choose(page, "同意");

		// the plugin's page, with the choice taken, commits the step with the remark typed there
		Page detail = new Page(page);
		// workflowInfo gives the page the case id, the step's item id and the choice taken in the
		// app.
		JSONObject info = new JSONObject(detail.answer(detail.exec("PluginInfoService", "workflowInfo", "[]")));
		assertEquals("同意", info.getString("choice"));
		// commitCase with 同意 and the remark closes the case page and stores the remark on the
		// case.
		detail.answer(detail.exec("AccessWebService", "commitCase", "[\"visit\", \"add\", {}, [{}], \"" + info.getString("caseid")
				+ "\", \"同意\", \"可以拜访\", " + info.getInt("itemid") + ", \"\", \"\"]"));
		assertTrue(page.isFinishing());
		JsonObject kase = CrmServerStandIn.store().get("80001", "workflowcase", info.getString("caseid"));
		// Status 1 is read as the agreed case, and the remark lands on the second item of
		// CaseItems.
		assertEquals(1, kase.get("status").getAsInt());
		assertEquals("可以拜访", kase.getAsJsonArray("CaseItems").get(1).getAsJsonObject().get("mark").getAsString());
	}

	@Test
	public void aVisitSentBackIsStartedAgainFromThePluginsFormForTheApprover() throws Exception {
		WorkflowDetailActivity page = herCase();
		// Choosing 退回 opens WorkflowReturnActivity, where a reason must be given.
		WorkflowReturnActivity back = user.follow(WorkflowFlowTest.choose(page, "退回"), WorkflowReturnActivity.class).get();
		AppUser.type(back, R.id.workflow_return_reason, "请写明拜访目的");
		tap(back, R.id.actionbar_btn_right);
		AppUser.waitForAlert("提交成功");

		// demo's case page opens the plugin's form, which starts the case again with the changed visit
		WorkflowFlowTest workflow = workflow();
		WorkflowListActivity mine = workflow.approvals("demo");
		// The returned case is opened from demo's own list at the same serial.
		WorkflowDetailActivity again = user.follow(WorkflowFlowTest.open(mine, WorkflowFlowTest.serial(5)), WorkflowDetailActivity.class).get();
		PluginInfoActivity form = user.follow(WorkflowFlowTest.choose(again, "重新发起"), PluginInfoActivity.class).get();
		Page add = new Page(form);
		JSONObject info = new JSONObject(add.answer(add.exec("PluginInfoService", "workflowInfo", "[]")));
		String visit = "{\"customer\": \"深圳样本电子有限公司\", \"content\": \"洽谈年度框架协议，确认续约\"}";
		// preCommitCase needs the flow, case, item and first business ids from workflowInfo; it
		// opens PluginCommitActivity, so no answer is awaited.
		add.exec("AccessWebService", "preCommitCase", "[\"visit\", \"add\", " + visit + ", [" + visit + "], \"" + info.getString("flowid")
				+ "\", \"visit\", \"" + info.getString("caseid") + "\", \"" + info.getInt("itemid") + "\", \"" + info.getString("bizid1") + "\"]");
		PluginCommitActivity commit = user.follow(form, PluginCommitActivity.class).get();
		// The approver is picked again through WorkflowFlowTest's approver chooser.
		workflow.approver(commit, R.id.editcommit_let_approver, "王芳");
		look(commit, "plugin_commit");
		tap(commit, R.id.actionbar_btn_right);
		AppUser.waitForAlert("提交成功");
		JsonObject kase = CrmServerStandIn.store().get("80001", "workflowcase", info.getString("caseid"));
		// The restarted case is handled by the approver's user number and holds the changed visit.
		assertEquals("10002", kase.get("handleuserid").getAsString());
		assertEquals("洽谈年度框架协议，确认续约", new JSONObject(kase.get("appdata").getAsString()).getString("content"));
	}

	/**
	 * A plugin page's script as cordova.js runs it in the web view (Robolectric's runs none): it
	 * enables the page's bridge, calls the app's plugins through it (cordova.exec's prompt), and
	 * takes their answers and the scripts the app runs in the page from the bridge (polling).
	 */
	static class Page {
		/**
		 * The host web view's bridge, read from CordovaWebView's private field since no accessor
		 * is used.
		 */
		private final CordovaBridge bridge;
		/**
		 * The bridge secret from gap_init; every exec and poll must send it.
		 */
		private final int secret;
		/**
		 * Messages taken from the bridge and not yet consumed; each poll adds to it, and result
		 * removes the message it returns.
		 */
		private final List<String> messages = new ArrayList<String>();
		/**
		 * Counts exec calls so that ids are unique within one Page; a second Page on the same host
		 * starts again at 1.
		 */
		private int calls;

		Page(CrmCordovaActivity host) throws Exception {
			Field field = CordovaWebView.class.getDeclaredField("bridge");
			field.setAccessible(true);
			bridge = (CordovaBridge) field.get(host.getWebView());
			// gap_init enables the bridge and answers with the secret as a number.
			secret = Integer.parseInt(bridge.promptOnJsPrompt("file://", "0", "gap_init:0"));
		}

		/** cordova.exec(success, fail, service, action, args), args as the script writes them: the call's id. */
		String exec(String service, String action, String args) {
			// Ids are the service name plus the counter, e.g. PluginInfoService1 for the first
			// call.
			String id = service + (++calls);
			// The args go as the prompt's message and the call as a JSON array of secret, service,
			// action and id; any messages the prompt returns are kept.
			take(bridge.promptOnJsPrompt("file://", args, "gap:" + new JSONArray().put(secret).put(service).put(action).put(id)));
			return id;
		}

		/** The value the call succeeded with, when it comes (JSON, "s" and a text, "n" and a number, "N" for none). */
		String answer(String id) throws Exception {
			String result = result(id);
			assertTrue(id + " failed: " + result, result.startsWith("S"));
			// Drops the prefix and the id, e.g. S1 PluginInfoService1 {...} gives {...}; a text
			// payload keeps its s.
			return result.substring(result.indexOf(' ', result.indexOf(' ') + 1) + 1);
		}

		/** The message the call failed with, when it comes. */
		String failure(String id) throws Exception {
			String result = result(id);
			assertTrue(id + " succeeded: " + result, result.startsWith("F"));
			// Skips one character more than answer, dropping the type letter, e.g. F1
			// AccessWebService3 s客户不能为空 gives 客户不能为空.
			return result.substring(result.indexOf(' ', result.indexOf(' ') + 1) + 2);
		}

		/** Whether the app has run the script in the page. */
		boolean ran(String script) {
			take(bridge.promptOnJsPrompt("file://", "0", "gap_poll:" + secret));
			// Scripts the app runs in the page arrive as messages starting with J.
			return messages.contains("J" + script);
		}

		private String result(final String id) throws Exception {
			final String[] found = new String[1];
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Each poll drains the bridge's queue into messages before the search.
					take(bridge.promptOnJsPrompt("file://", "0", "gap_poll:" + secret));
					for (String message : messages) {
						// The pattern is a result letter, digits, then the id between spaces; the
						// last matching message is taken.
						if (message.matches("[SF]\\d+ " + id + " .*")) {
							found[0] = message;
						}
					}
					return found[0] != null;
				}
			});
			// Removing the message keeps a later search from taking it again.
			messages.remove(found[0]);
			return found[0];
		}

		/** Keeps the messages of the bridge's encoding: "<length> <message>" each. */
		private void take(String encoded) {
			// Reads length-prefixed messages one after another and stops at the end, at a null
			// answer or at a '*'.
			for (int i = 0; encoded != null && i < encoded.length() && encoded.charAt(i) != '*';) {
				int space = encoded.indexOf(' ', i);
				// The number before the space is the message length, e.g. 3 abc gives abc and
				// moves past it.
				int length = Integer.parseInt(encoded.substring(i, space));
				messages.add(encoded.substring(space + 1, space + 1 + length));
				i = space + 1 + length;
			}
		}
	}
}
