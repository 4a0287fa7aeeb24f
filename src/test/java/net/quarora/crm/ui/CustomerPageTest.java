/*
 * Covers the customer page reached from demo's customer list. page() opens it, menu() picks an
 * item from its title-bar menu, and each test fills the resulting screen, then checks the saved
 * record and the dynamics the page lists afterwards. kept() reads CrmServerStandIn's store once
 * and returns the first matching record; landed() polls with waitFor for records the app posts in
 * the background. PlaceGeocoder is installed only for the check-in test, through @Config on that
 * method, and its static place must be set before the screen looks up an address. The
 * relation-tree test reaches the Cordova web view's bridge by reflection to drive the page-loaded
 * handshake.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * A customer's page (客户主页) opened from demo's list, and what is done from it: follow-ups,
 * comments and applause, check-in, contracts and repayments, members, edit, the relation tree and
 * the customer's opportunities.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPageTest {

	@Rule
	public AppUser user = new AppUser();

	/** The page of 广州恒达贸易有限公司 (C1001), tapped in demo's list. */
	CustomerDynamicActivity page() throws Exception {
		CustomerActivity customers = CustomerListsTest.customers(user);
		tapText(customers, "广州恒达贸易有限公司");
		// The list screen starts the page for a result, so it is followed the same way.
		return user.followForResult(customers, CustomerDynamicActivity.class).get();
	}

	/** The contents of the dynamics the page lists. */
	static List<String> dynamics(CustomerDynamicActivity page) {
		AdapterView<?> rows = (AdapterView<?>) page.findViewById(R.id.customer_dynamic_listview);
		List<String> contents = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Only CustomerDynamicDALEx items count; any other items the list holds are skipped.
			if (rows.getItemAtPosition(i) instanceof CustomerDynamicDALEx) {
				contents.add(((CustomerDynamicDALEx) rows.getItemAtPosition(i)).getXwcontent());
			}
		}
		return contents;
	}

	/** The kept record of an area of demo's enterprise whose field has the value, or null. */
	static JsonObject kept(String area, String field, String value) {
		// Returns the first match in the store's order. Values are compared as text, so a number
		// kept as 2001 matches "2001".
		for (JsonElement record : CrmServerStandIn.store().list("80001", area)) {
			JsonElement have = record.getAsJsonObject().get(field);
			// Records without the field are skipped instead of failing.
			if (have != null && value.equals(have.getAsString())) {
				return record.getAsJsonObject();
			}
		}
		return null;
	}

	/** Waits until the stand-in keeps such a record (the app's send queue posts in the background). */
	static JsonObject landed(final String area, final String field, final String value) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return kept(area, field, value) != null;
			}
		});
		// Read once more after the wait, so the record returned is the one that was found.
		return kept(area, field, value);
	}

	/** The input of a labelled row (LabelEditText) of a screen. */
	static EditText input(Activity screen, int id) {
		// The actual text field inside a labelled row.
		return ((LabelEditText) screen.findViewById(id)).getEditText();
	}

	/** The page's menu (the title bar's add button), then one of its items. */
	static void menu(CustomerDynamicActivity page, String item) {
		tap(page, R.id.actionbar_btn_right);
		tapText(page, item);
	}

	@Test
	public void pageShowsTheCustomerAndItsDynamics() throws Exception {
		CustomerDynamicActivity page = page();
		look(page, "customer-page");
		assertEquals("广州恒达贸易有限公司", text(page, R.id.custdynamic_header_name));
		assertEquals("负责人：张伟", text(page, R.id.custdynamic_header_principal));
		// Exactly one dynamic is listed, printed through List.toString.
		assertEquals("[已电话沟通，客户对报价满意。]", dynamics(page).toString());
	}

	@Test
	public void addAFollowUp() throws Exception {
		CustomerDynamicActivity page = page();
		menu(page, "跟进记录");
		CustomerDynamicAddActivity add = user.follow(page, CustomerDynamicAddActivity.class).get();
		look(add, "customer-followup");
		type(add, R.id.adddynamic_edt_content, "拜访了采购经理，约定下周演示。");
		tapText(add, "提交");
		assertEquals("提交成功！消息已添加至我提交的数据。", alertText());
		confirm(dialog());
		assertTrue(add.isFinishing());
		JsonObject dynamic = landed("customerdynamic", "xwcontent", "拜访了采购经理，约定下周演示。");
		// The follow-up is tied to this page's customer, and 2001 is the follow-up type, while a
		// check-in is saved as 2000.
		assertEquals("C1001", dynamic.get("xwcustid").getAsString());
		assertEquals("2001", dynamic.get("xwdynamictype").getAsString());
		assertTrue(dynamics(page).contains("拜访了采购经理，约定下周演示。"));
	}

	@Test
	public void commentAndApplaudADynamic() throws Exception {
		CustomerDynamicActivity page = page();
		tapText(page, "评论");
		((EditText) dialog().findViewById(R.id.comment_add_edt)).setText("好消息");
		tapText(page, "发送");
		// Read without waiting, so the comment must already be in the store once the send tap
		// returns.
		JsonObject comment = kept("comment", "xwcontent", "好消息");
		assertEquals("D2001", comment.get("xwdynamicid").getAsString());
		assertEquals("张伟", comment.get("xwsendername").getAsString());

		tapText(page, "赞");
		assertEquals("张伟", landed("applaud", "xwbusinessid", "D2001").get("xwusername").getAsString());
		// A second tap takes the applause back, and the wait lasts until the record is gone.
		tapText(page, "赞");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return kept("applaud", "xwbusinessid", "D2001") == null;
			}
		});
	}

	/** The device's geocoder: every point is at the address the test puts there. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Set by the test before the page asks for an address; every lookup returns it.
		 */
		static Address place;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return Collections.singletonList(place);
		}

		@Implementation
		protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
			listener.onGeocode(Collections.singletonList(place));
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void checkInAtTheCustomer() throws Exception {
		PlaceGeocoder.place = new Address(Locale.CHINA);
		PlaceGeocoder.place.setAddressLine(0, "广州市天河区体育西路1号");
		CustomerDynamicActivity page = page();
		menu(page, "拜访签到");
		CustomerCheckInActivity checkIn = user.follow(page, CustomerCheckInActivity.class).get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) user.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Lets the location and geocoder callbacks run before the photo is taken.
		AppUser.settle();
		tapText(checkIn, "拍照");
		user.takePhoto(checkIn, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		type(checkIn, R.id.business_checkin_remark, "到访恒达，见了采购经理。");
		look(checkIn, "customer-checkin");
		tapText(checkIn, "提交");
		assertEquals("提交成功！消息已添加至我提交的数据。", alertText());
		confirm(dialog());
		assertTrue(checkIn.isFinishing());
		JsonObject dynamic = landed("customerdynamic", "xwcontent", "到访恒达，见了采购经理。");
		assertEquals("2000", dynamic.get("xwdynamictype").getAsString());
		// The address is saved as latitude, longitude and address text joined by ";", e.g.
		// "23.1291;113.2644;" followed by the address.
		assertEquals("23.1291;113.2644;广州市天河区体育西路1号", dynamic.get("xwaddress").getAsString());
		assertTrue(dynamics(page).contains("到访恒达，见了采购经理。"));
	}

	@Test
	public void addAContract() throws Exception {
		CustomerDynamicActivity page = page();
		menu(page, "合同登记");
		ContractTypeListActivty types = user.follow(page, ContractTypeListActivty.class).get();
		look(types, "contract-types");
		tapText(types, "销售合同");
		CustomerContractAddActivity add = user.follow(types, CustomerContractAddActivity.class).get();
		FieldLabelContainer form = (FieldLabelContainer) add.findViewById(R.id.contractrecord_add_container);
		// field() finds a form input by its field key.
		CustomerListsTest.field(form, "xwcontractname").setText("恒达设备维保合同");
		CustomerListsTest.field(form, "xwtotalmoney").setText("56000");
		look(add, "contract-add");
		tapText(add, "提交");
		assertEquals("新增合同成功", alertText());
		confirm(dialog());
		assertTrue(add.isFinishing());
		JsonObject contract = kept("contract", "xwcontractname", "恒达设备维保合同");
		assertEquals("C1001", contract.get("xwcustid").getAsString());
		assertEquals("56000", contract.get("xwtotalmoney").getAsString());
		// T1 is the type id of the contract type tapped above.
		assertEquals("T1", contract.get("xwtypeid").getAsString());
		// A signed contract also adds a fixed dynamic to the page.
		assertTrue(dynamics(page).contains("此客户成功签约了，诚挚感谢大家的鼎力支持！"));
	}

	@Test
	public void addARepaymentAndOpenIt() throws Exception {
		CustomerDynamicActivity page = page();
		menu(page, "回款登记");
		CustomerRepaymentAddActivity add = user.follow(page, CustomerRepaymentAddActivity.class).get();
		// Tapping the contract input opens a chooser, and the contract is picked there by its
		// name.
		input(add, R.id.repaymentrecord_add_let_contract).performClick();
		tapText(add, "恒达年度采购合同");
		input(add, R.id.repaymentrecord_add_let_money).setText("30000");
		input(add, R.id.repaymentrecord_add_let_payname).setText("广州恒达财务部");
		input(add, R.id.repaymentrecord_add_let_paytime).performClick();
		((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		look(add, "repayment-add");
		tapText(add, "提交");
		assertEquals("新增回款登记成功", alertText());
		confirm(dialog());
		assertTrue(add.isFinishing());
		JsonObject repayment = kept("repayment", "xwpayname", "广州恒达财务部");
		// K3001 is the id of the contract chosen above.
		assertEquals("K3001", repayment.get("xwcontractid").getAsString());
		assertEquals("30000", repayment.get("xwmoney").getAsString());

		// Tapping the repayment's dynamic on the page opens that repayment's details.
		tapText(page, "客户回款了！这是大家共同努力的结果，合作愉快！");
		RepaymentInfoActivity info = user.follow(page, RepaymentInfoActivity.class).get();
		look(info, "repayment-info");
		assertEquals("30000", input(info, R.id.repaymentrecord_info_let_money).getText().toString());
		assertEquals("恒达年度采购合同", input(info, R.id.repaymentrecord_info_let_contract).getText().toString());
	}

	@Test
	public void relationTreeOnItsPage() throws Exception {
		CustomerDynamicActivity page = page();
		menu(page, "客户关系");
		DecisionTreeActivity tree = user.follow(page, DecisionTreeActivity.class).get();
		CordovaWebView web = tree.appView;
		String url = "file:///android_asset/report/page/decision-tree.android.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(read(user.app.getAssets().open("report/page/decision-tree.android.html")).contains("function initDecisionTree("));
		assertTrue(read(user.app.getAssets().open("cordova.js")).length() > 0);

		// the page has loaded: its cordova.js enables the bridge (polling, as in PluginBridgeTest),
		// the web view tells the screen, which asks for the tree and hands it to the page
		Field field = CordovaWebView.class.getDeclaredField("bridge");
		field.setAccessible(true);
		final CordovaBridge bridge = (CordovaBridge) field.get(web);
		// Sends the same init prompt that cordova.js sends, which turns on bridge mode 0
		// (polling).
		bridge.promptOnJsPrompt("file://", "0", "gap_init:0");
		// Reports the page as loaded; the screen then queues the JavaScript call that hands the
		// tree to the page.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		final String[] js = new String[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// popAndEncode returns null until something is queued, so the wait lasts until the
				// call appears.
				js[0] = bridge.getMessageQueue().popAndEncode(false);
				return js[0] != null;
			}
		});
		assertTrue(js[0], js[0].contains("initDecisionTree("));
		// The tree travels as JSON inside a JavaScript string, so its quotes arrive escaped; \\\"
		// in the Java literal is a backslash followed by a quote.
		assertTrue(js[0], js[0].contains("\\\"Name\\\":\\\"广州恒达贸易有限公司\\\""));
		assertTrue(js[0], js[0].contains("\\\"Name\\\":\\\"深圳云帆科技有限公司\\\""));
		// The customer id is the call's last argument.
		assertTrue(js[0], js[0].contains(", \"C1001\")"));
	}

	static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads 8 KB at a time until read returns -1, and decodes everything as UTF-8 at the
			// end.
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	@Test
	public void opportunitiesOfTheCustomer() throws Exception {
		CustomerDynamicActivity page = page();
		// The page shows the opportunity count in this text, and tapping it opens the list.
		tapText(page, "商机：2");
		CustBusinessSelectActivity opportunities = user.follow(page, CustBusinessSelectActivity.class).get();
		look(opportunities, "customer-opportunities");
		// The customer travels to that screen as a serializable extra.
		assertEquals("C1001", ((CustomerDALEx) opportunities.getIntent().getSerializableExtra("customer")).getXwcustid());
	}

	@Test
	public void editTheCustomerAndItsMembers() throws Exception {
		CustomerActivity customers = CustomerListsTest.customers(user);
		tapText(customers, "深圳云帆科技有限公司");
		CustomerDynamicActivity page = user.followForResult(customers, CustomerDynamicActivity.class).get();
		tapText(page, "深圳云帆科技有限公司");
		CustomerEditActivity edit = user.follow(page, CustomerEditActivity.class).get();

		// members: the grid's add cell (before its remove cell) picks colleagues, who join at once
		GridView members = (GridView) edit.findViewById(R.id.customer_edit_gridview);
		// The grid holds the member cells followed by an add cell and a remove cell, so the add
		// cell is second to last.
		members.getChildAt(members.getChildCount() - 2).performClick();
		ContactMutipleChoiceActivity choice = user.followForResult(edit, ContactMutipleChoiceActivity.class).get();
		tapText(choice, "王芳");
		look(choice, "contact-choice");
		tapText(choice, "确定(1)");
		user.handBack(choice, edit);
		// Picking a colleague saves the members list at once, before the form is submitted.
		assertEquals("[10002]", kept("customer", "xwcustid", "C1002").get("members").toString());
		look(edit, "customer-edit");

		// the remove cell, then the member to remove
		members.getChildAt(members.getChildCount() - 1).performClick();
		AppUser.settle();
		members.getChildAt(0).performClick();
		AppUser.settle();
		assertEquals("[]", kept("customer", "xwcustid", "C1002").get("members").toString());

		FieldLabelContainer form = (FieldLabelContainer) edit.findViewById(R.id.customer_edit_container);
		CustomerListsTest.field(form, "xwmobile").setText("0755-86660002");
		tapText(edit, "提交");
		assertEquals("修改成功", alertText());
		confirm(dialog());
		assertTrue(edit.isFinishing());
		assertEquals("0755-86660002", kept("customer", "xwcustid", "C1002").get("xwmobile").getAsString());
		// The header still shows the customer's name after the edit.
		assertEquals("深圳云帆科技有限公司", text(page, R.id.custdynamic_header_name));
	}

	@Test
	public void contractAndRepaymentFormsRefuseWhatTheyLack() throws Exception {
		CustomerDynamicActivity page = page();
		menu(page, "合同登记");
		ContractTypeListActivty types = user.follow(page, ContractTypeListActivty.class).get();
		tapText(types, "服务合同");
		CustomerContractAddActivity contract = user.follow(types, CustomerContractAddActivity.class).get();
		tapText(contract, "提交");
		// The contract name is required before anything else is checked.
		assertEquals("请输入合同名称", ShadowToast.getTextOfLatestToast());

		menu(page, "回款登记");
		CustomerRepaymentAddActivity repayment = user.follow(page, CustomerRepaymentAddActivity.class).get();
		input(repayment, R.id.repaymentrecord_add_let_money).setText("100");
		tapText(repayment, "提交");
		// A repayment without a contract is refused even when an amount is entered.
		assertEquals("请选择合同", ShadowToast.getTextOfLatestToast());
		// The store's single contract and no repayments show that neither form saved anything.
		assertEquals(1, CrmServerStandIn.store().list("80001", "contract").size());
		assertEquals(0, CrmServerStandIn.store().list("80001", "repayment").size());
	}
}
