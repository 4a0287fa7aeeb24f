package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.shows;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;

/**
 * Customer and opportunity contacts, signed in as demo: all contacts from the CRM tab's contact
 * block, a contact's detail, editing and adding one; a customer's contacts, an opportunity's, a
 * contact's opportunities; the colleague picker's strip.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerContactsTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own AppUser;
	 * the helpers below sign in and follow screens through it.
	 */
	@Rule
	public AppUser user = new AppUser();

	/** Home, CRM tab, 联系人: all contacts. */
	private BizAllContactListActivity allContacts() throws Exception {
		// Signs in as demo on every call, so a test that calls this after user.restart (as at 232)
		// goes through a full sign-in again.
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "CRM");
		tapRow((ListView) home.findViewById(R.id.crm_customer_list), "联系人");
		// follow gives the controller of the activity that home started; get() takes the activity
		// itself.
		BizAllContactListActivity all = user.follow(home, BizAllContactListActivity.class).get();
		look(all, "bizallcontactlist");
		return all;
	}

	private static ListView rows(BizAllContactListActivity all) {
		// The same list id is used on the customer's and the opportunity's contact screens, which
		// is why those tests look it up on their own activity instead.
		return (ListView) all.findViewById(R.id.customer_bizcustcontact_listview);
	}

	/** The list's add button, then one way of adding. */
	private static void addBy(Activity list, String way) {
		// The right action-bar button opens a menu dialog; the row text (手动输入, 名片扫描, 手机通讯录)
		// chooses which add screen the caller must then follow.
		tap(list, R.id.actionbar_btn_right);
		tapRow((ListView) dialog().findViewById(R.id.menu_dialog_items), way);
	}

	private static View field(android.app.Activity form, int container, String name) {
		// Looks up the form's FieldLabelContainer by its id and returns the labelled view for a
		// field key such as xwposition, as a View that shows, type and findViewById accept.
		return (View) ((FieldLabelContainer) form.findViewById(container)).getLabel(name);
	}

	@Test
	public void aContactsDetailOpensItsEditFormAndTheChangeIsKept() throws Exception {
		BizAllContactListActivity all = allContacts();
		// Typing 李 filters the list first, so the row found for 李娜 is the filtered one.
		type(all, R.id.search_content, "李");
		tapRow(rows(all), "李娜");
		BizAllContactInfoActivity info = user.follow(all, BizAllContactInfoActivity.class).get();
		look(info, "bizallcontactinfo");
		assertTrue(shows(field(info, R.id.bccontact_info_container, "xwcustid"), "广州恒达贸易有限公司"));
		assertTrue(shows(field(info, R.id.bccontact_info_container, "xwposition"), "采购经理"));

		tap(info, R.id.actionbar_btn_right);
		BizCustContactEditActivity edit = user.follow(info, BizCustContactEditActivity.class).get();
		look(edit, "bizcustcontactedit");
		type(field(edit, R.id.bccontact_edit_container, "xwposition"), "采购总监");
		tap(edit, R.id.actionbar_btn_right);
		waitForAlert("编辑成功");

		assertEquals("采购总监", CrmServerStandIn.store().get("80001", "contact", "K2001").get("xwposition").getAsString());
		assertEquals("采购总监", BizCustContactDALEx.get().queryById("K2001").getXwposition());
	}

	@Test
	public void aTapOnTheSearchRowOpensNoContact() throws Exception {
		BizAllContactListActivity all = allContacts();
		type(all, R.id.search_content, "李");
		// With a search typed, position 1 is tapped, and getNextStartedActivity being null shows
		// that the tap started no screen.
		tapRow(rows(all), 1);
		assertNull(shadowOf(all).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aContactsOpportunitiesFromItsDetail() throws Exception {
		JsonObject lina = CrmServerStandIn.store().get("80001", "contact", "K2001");
		lina.addProperty("xwopporid", "B1001");
		CrmServerStandIn.store().put("80001", "contact", "xwcontactid", lina);
		BizAllContactListActivity all = allContacts();
		tapRow(rows(all), "李娜");
		BizAllContactInfoActivity info = user.follow(all, BizAllContactInfoActivity.class).get();
		// The second right button of the contact detail opens that contact's opportunities.
		tap(info, R.id.actionbar_btn_right2);
		BusinessContactActivity opportunities = user.follow(info, BusinessContactActivity.class).get();
		look(opportunities, "businesscontact");
		tapText(opportunities, "智慧园区项目");
		BusinessDynamicActivity page = user.follow(opportunities, BusinessDynamicActivity.class).get();
		// shown gives a non-null view when some view under the decor view shows the text.
		assertTrue(AppUser.shown(page.getWindow().getDecorView(), "智慧园区项目") != null);
	}

	@Test
	public void aContactUnlinkedOnTheServerLosesTheOpportunityAtItsNextDetail() throws Exception {
		AppUser.post("wangfang", "demo123", "business/setopporcontact", "{xwopporid: 'B1001', xwcontactids: 'K2001', opttype: 1}");
		BizAllContactListActivity all = allContacts();
		tapRow(rows(all), "李娜");
		// The first detail is opened only so that its load stores the link locally (one
		// opportunity row for K2001), then finished so the list is in front for the second tap.
		user.follow(all, BizAllContactInfoActivity.class).get().finish();
		assertEquals(1, BusinessDALEx.get().queryByContactid("K2001").size());
		AppUser.post("wangfang", "demo123", "business/setopporcontact", "{xwopporid: 'B1001', xwcontactids: 'K2001', opttype: 0}");
		tapRow(rows(all), "李娜");
		BizAllContactInfoActivity info = user.follow(all, BizAllContactInfoActivity.class).get();
		tap(info, R.id.actionbar_btn_right2);
		BusinessContactActivity opportunities = user.follow(info, BusinessContactActivity.class).get();
		assertNull(AppUser.shown(opportunities.getWindow().getDecorView(), "智慧园区项目"));
	}

	@Test
	public void aContactWithoutANameIsRefusedByTheForm() throws Exception {
		BizAllContactListActivity all = allContacts();
		addBy(all, "手动输入");
		BizCustContactAddActivity add = user.follow(all, BizCustContactAddActivity.class).get();
		type(field(add, R.id.bccontact_add_container, "xwmobile"), "13700000009");
		// The request count is taken just before save, so the equality check after it proves the
		// refused form sent nothing.
		int requests = CrmServerStandIn.requestCount();
		tap(add, R.id.actionbar_btn_right);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, CrmServerStandIn.requestCount());
		assertFalse(add.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aContactAddedFromABusinessCardPhoto() throws Exception {
		// External storage is set to mounted before the card scan, which this test runs with
		// storage present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BizAllContactListActivity all = allContacts();
		addBy(all, "名片扫描");
		// The card bitmap encodes its text as field:value lines, one per line, which the add form
		// below is expected to pick up.
		user.takePhoto(all, CustomerListsTest.card("xwcontactname:周杰\nxwposition:销售总监\nxwcustname:佛山名片实业有限公司\nxwmobile:13600000001"));
		BizCustContactVCardAddActivity add = user.follow(all, BizCustContactVCardAddActivity.class).get();
		look(add, "bizcustcontactvcardadd");
		// The customer name from the card ends up as the text of the xwcustid field's edit box.
		assertEquals("佛山名片实业有限公司", ((android.widget.EditText) field(add, R.id.bccontact_add_container, "xwcustid").findViewById(R.id.let_edt_content)).getText().toString());
		submit(add);
		assertTrue(rowsShow(rows(all), "周杰"));
	}

	/** 广州恒达贸易有限公司's page (C1001), from demo's customer list. */
	private CustomerDynamicActivity page;

	/** The contacts of C1001, from its page's tab bar. */
	private CustContactListActivity customersContacts() throws Exception {
		// Signs in as demo and opens 广州恒达贸易有限公司; the page is kept in a field so the test can later
		// read its count label.
		CustomerActivity customers = CustomerListsTest.customers(user);
		tapText(customers, "广州恒达贸易有限公司");
		page = user.followForResult(customers, CustomerDynamicActivity.class).get();
		tapText(page, "联系人：2");
		return user.follow(page, CustContactListActivity.class).get();
	}

	/** Submits the add form and confirms its success. */
	private static void submit(Activity add) throws Exception {
		// Taps save, waits for the 新增成功 alert, then confirms that dialog.
		tap(add, R.id.actionbar_btn_right);
		waitForAlert("新增成功");
		AppUser.confirm(dialog());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCustomersContactsAndANewOneInItsList() throws Exception {
		CustContactListActivity list = customersContacts();
		look(list, "custcontactlist");
		ListView rows = (ListView) list.findViewById(R.id.customer_bizcustcontact_listview);
		assertTrue(rowsShow(rows, "李娜"));
		// 赵敏 is a contact but not of C1001, so the customer's list must leave her out.
		assertFalse(rowsShow(rows, "赵敏"));
		tapRow(rows, "陈刚");
		CustContactInfoActivity info = user.follow(list, CustContactInfoActivity.class).get();
		look(info, "custcontactinfo");
		assertTrue(shows(field(info, R.id.bccontact_info_container, "xwposition"), "技术总监"));

		addBy(list, "手动输入");
		BizCustContactAddActivity add = user.follow(list, BizCustContactAddActivity.class).get();
		// Opened from a customer's contact list, the add form already shows that customer in
		// xwcustid.
		look(add, "bizcustcontactadd-customer");
		assertTrue(shows(field(add, R.id.bccontact_add_container, "xwcustid"), "广州恒达贸易有限公司"));
		type(field(add, R.id.bccontact_add_container, "xwcontactname"), "黄磊");
		type(field(add, R.id.bccontact_add_container, "xwposition"), "财务经理");
		submit(add);
		assertTrue(rowsShow(rows, "黄磊"));
		// kept looks up the stored record by a field value; its xwcustid ties the new contact to
		// C1001.
		assertEquals("C1001", CustomerPageTest.kept("contact", "xwcontactname", "黄磊").get("xwcustid").getAsString());
		// The still-open customer page updates its label from 2 to 3 after the add.
		assertTrue(AppUser.shown(page.getWindow().getDecorView(), "联系人：3") != null);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aContactAddedByTheFormWithItsCustomerPicked() throws Exception {
		BizAllContactListActivity all = allContacts();
		addBy(all, "手动输入");
		BizCustContactAddActivity add = user.follow(all, BizCustContactAddActivity.class).get();
		type(field(add, R.id.bccontact_add_container, "xwcontactname"), "孙丽");
		type(field(add, R.id.bccontact_add_container, "xwmobile"), "13700000010");
		// Tapping the customer field's edit box opens the chooser for a result; handBack returns
		// the pick to the form.
		field(add, R.id.bccontact_add_container, "xwcustid").findViewById(R.id.let_edt_content).performClick();
		CustomerChooserActvity chooser = user.followForResult(add, CustomerChooserActvity.class).get();
		look(chooser, "customerchooser");
		tapText(chooser, "深圳云帆科技有限公司");
		user.handBack(chooser, add);
		look(add, "bizcustcontactadd");
		submit(add);
		assertTrue(add.isFinishing());
		assertEquals("C1002", CustomerPageTest.kept("contact", "xwcontactname", "孙丽").get("xwcustid").getAsString());
		// After the add, C1002's contact count in the store is 2.
		assertEquals(2, CrmServerStandIn.store().get("80001", "customer", "C1002").get("contactcount").getAsInt());
		assertTrue(rowsShow(rows(all), "孙丽"));
		// signed in again, the list comes from the stand-in: she is under her name's letter
		user.restart();
		assertEquals("S", ((TextView) AppUser.row(rows(allContacts()), "孙丽").findViewById(R.id.item_bccontact_alpha)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aContactAddedFromThePhonesContacts() throws Exception {
		CustomerListsTest.phoneContacts(user);
		CustContactListActivity list = customersContacts();
		addBy(list, "手机通讯录");
		ContactSelectFromPhoneActivity phone = user.follow(list, ContactSelectFromPhoneActivity.class).get();
		tapText(phone, "陈经理");
		tapText(phone, "确定");
		BizCustContactSelectFromPhoneAddActivity add = user.follow(phone, BizCustContactSelectFromPhoneAddActivity.class).get();
		look(add, "bizcustcontactselectfromphoneadd");
		assertTrue(shows(field(add, R.id.bccontact_add_container, "xwmobile"), "13912345678"));
		submit(add);
		JsonObject kept = CustomerPageTest.kept("contact", "xwcontactname", "陈经理");
		assertEquals("C1001", kept.get("xwcustid").getAsString());
		assertEquals("中山市东区兴文路9号", kept.get("xwaddress").getAsString());
		assertTrue(rowsShow((ListView) list.findViewById(R.id.customer_bizcustcontact_listview), "陈经理"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anOpportunitysContactsArePickedFromItsCustomersAndRemoved() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "CRM");
		tapRow((ListView) home.findViewById(R.id.crm_customer_list), "商机");
		BusinessActivity opportunities = user.follow(home, BusinessActivity.class).get();
		tapRow((ListView) opportunities.findViewById(R.id.business_list_my), "智慧园区项目");
		BusinessDynamicActivity page = user.follow(opportunities, BusinessDynamicActivity.class).get();
		tap(page, R.id.bizdynamic_tab_contact);
		BizContactListActivity list = user.follow(page, BizContactListActivity.class).get();
		ListView rows = (ListView) list.findViewById(R.id.customer_bizcustcontact_listview);
		// 李娜 starts out unlinked from this opportunity.
		assertFalse(rowsShow(rows, "李娜"));

		// the customer's contacts not linked yet (existcontactlist), one picked
		tap(list, R.id.actionbar_btn_right2);
		// The multiple-choice screen offers only contacts of the opportunity's customer that are
		// not linked yet, so 赵敏 is absent.
		CustContactMutipleChoiceActivity choice = user.followForResult(list, CustContactMutipleChoiceActivity.class).get();
		ListView choices = (ListView) choice.findViewById(R.id.contact_mutiple_listview);
		assertFalse(rowsShow(choices, "赵敏"));
		tapText(choice, "李娜");
		look(choice, "custcontactmutiplechoice");
		// The strip of picked icons holds one child per pick, and the submit label shows the count
		// as 确定(1).
		assertEquals(1, ((ViewGroup) choice.findViewById(R.id.contact_mutiple_scrollicon)).getChildCount());
		tapText(choice, "确定(1)");
		user.handBack(choice, list);
		look(list, "bizcontactlist");
		assertTrue(rowsShow(rows, "李娜"));
		// After the pick, the server holds the link on the contact (xwopporid) and a contact count
		// of 1 on B1001.
		assertEquals("B1001", CrmServerStandIn.store().get("80001", "contact", "K2001").get("xwopporid").getAsString());
		assertEquals(1, CrmServerStandIn.store().get("80001", "business", "B1001").get("contact").getAsInt());

		// a long press unlinks it
		View row = rows.getChildAt(2);
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, 2, 0);
		AppUser.confirm(dialog());
		// The unlink is waited for until the list no longer shows her, and the store then holds an
		// empty xwopporid.
		AppUser.waitFor(() -> !rowsShow(rows, "李娜"));
		assertEquals("", CrmServerStandIn.store().get("80001", "contact", "K2001").get("xwopporid").getAsString());
	}

	@Test
	public void theColleaguePickersStripFollowsThePicksAndNoPickIsRefused() throws Exception {
		// The colleague picker is reached from a new daily report's reviewer grid, by its 添加 cell.
		DailyActivity dailies = DailyReportTest.reports(user, "demo", "日报", DailyActivity.class);
		tap(dailies, R.id.actionbar_btn_right);
		DailyAddActivity add = user.follow(dailies, DailyAddActivity.class).get();
		tapText(add.findViewById(R.id.dailyadd_grid_reviewers), "添加");
		ContactMutipleChoiceActivity pick = user.followForResult(add, ContactMutipleChoiceActivity.class).get();
		ViewGroup strip = (ViewGroup) pick.findViewById(R.id.contact_mutiple_scrollicon);
		tapText(pick, "王芳");
		tapText(pick, "刘洋");
		assertEquals(2, strip.getChildCount());
		// A second tap on a picked name removes it, so the strip goes from 2 icons back to 0.
		tapText(pick, "王芳");
		tapText(pick, "刘洋");
		assertEquals(0, strip.getChildCount());
		// Submitting with nothing picked shows a toast and leaves the picker open.
		tap(pick, R.id.contact_mutiplechoice_submit);
		assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
		assertFalse(pick.isFinishing());

		tapText(pick, "刘洋");
		tapText(pick, "确定(1)");
		// The result intent carries the picked user numbers as a string list under members; 刘洋
		// alone gives [10003].
		assertEquals("[10003]", shadowOf(pick).getResultIntent().getStringArrayListExtra("members").toString());
	}

	private static boolean rowsShow(ListView list, String text) {
		// Builds each row with getView(i, null, list) instead of reading the on-screen children,
		// so rows that are scrolled out of view count too; it returns at the first match, and an
		// empty adapter gives false.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}
}
