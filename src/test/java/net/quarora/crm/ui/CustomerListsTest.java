package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.titleMenu;
import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.ui.map.MapPickActivity;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;

/**
 * The customer lists of Home's CRM tab, as demo (张伟) sees them: his own, those he takes part in
 * and all of the enterprise's; their filters and sort; the online search.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListsTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test has its own AppUser.
	 */
	@Rule
	public AppUser user = new AppUser();

	/** Home, CRM tab, its 客户 row, signed in as demo or another account (password demo123). */
	static CustomerActivity customers(AppUser user) throws Exception {
		// Uses the demo account by default.
		return customers(user, "demo");
	}

	static CustomerActivity customers(AppUser user, String account) throws Exception {
		// Signs in with demo123, whatever the account.
		HomeActivity home = user.home(account, "demo123");
		tab(home, "CRM");
		ListView blocks = (ListView) home.crmFragment.getView().findViewById(R.id.crm_customer_list);
		// Position 0 of the CRM blocks list is the 客户 row, so this opens the customer list only as
		// long as that row stays first.
		blocks.performItemClick(blocks.getChildAt(0), 0, 0);
		return user.follow(home, CustomerActivity.class).get();
	}

	/** The names of the customers a list shows. */
	static List<String> names(View list) {
		// Only items that are CustomerDALEx are counted, so any other adapter item is skipped, and
		// the names keep the adapter's order.
		AdapterView<?> rows = (AdapterView<?>) list;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			if (row instanceof CustomerDALEx) {
				names.add(((CustomerDALEx) row).getXwcustname());
			}
		}
		return names;
	}

	@Test
	public void mineRelatedAndAllCustomers() throws Exception {
		CustomerActivity customers = customers(user);
		look(customers, "customer-list");
		assertEquals("[广州恒达贸易有限公司, 深圳云帆科技有限公司]", names(customers.findViewById(R.id.customer_list_my)).toString());

		// showMenu opens the title menu, where the list to show is chosen.
		customers.showMenu();
		tapText(customers, "我参与的客户");
		assertEquals("[佛山明珠陶瓷有限公司]", names(customers.findViewById(R.id.customer_list_related)).toString());

		customers.showMenu();
		tapText(customers, "全部客户");
		assertEquals("[广州恒达贸易有限公司, 佛山明珠陶瓷有限公司, 深圳云帆科技有限公司, 东莞华信电子厂]",
				names(customers.findViewById(R.id.customer_list_total)).toString());
	}

	@Test
	public void filterByNameAndSortByCreation() throws Exception {
		CustomerActivity customers = customers(user);
		tapText(customers, "最近活动");
		// Switching the sort from 最近活动 to 最新创建 reverses the two customers of demo's list.
		tapText(customers, "最新创建");
		assertEquals("[深圳云帆科技有限公司, 广州恒达贸易有限公司]", names(customers.findViewById(R.id.customer_list_my)).toString());

		tapText(customers, "筛选");
		look(customers, "customer-filter");
		type(customers, R.id.flb_item_edit, "恒达");
		tapText(customers, "确定");
		assertEquals("[广州恒达贸易有限公司]", names(customers.findViewById(R.id.customer_list_my)).toString());
	}

	@Test
	public void allCustomersFilteredOnTheServer() throws Exception {
		CustomerActivity customers = customers(user);
		customers.showMenu();
		tapText(customers, "全部客户");
		tapText(customers, "筛选");
		ViewGroup filters = (ViewGroup) customers.findViewById(R.id.flb_condition_container);
		// Scans every filter row and clicks the select button of each row labelled 客户级别; the level
		// screen then opens for a result.
		for (int i = 0; i < filters.getChildCount(); i++) {
			if ("客户级别".equals(((TextView) filters.getChildAt(i).findViewById(R.id.flb_item_label)).getText().toString())) {
				filters.getChildAt(i).findViewById(R.id.flb_item_select).performClick();
			}
		}
		FilterSelectActivity levels = user.followForResult(customers, FilterSelectActivity.class).get();
		tapText(levels, "重点客户");
		// handBack returns the chosen level to the list, and 确定 applies the filter to the
		// all-customers list.
		user.handBack(levels, customers);
		tapText(customers, "确定");
		assertEquals("[广州恒达贸易有限公司, 佛山明珠陶瓷有限公司]", names(customers.findViewById(R.id.customer_list_total)).toString());
	}

	@Test
	public void searchOnlineByName() throws Exception {
		CustomerActivity customers = customers(user);
		option(customers, "查询客户");
		CustomerSearchOnlineActivity search = user.follow(customers, CustomerSearchOnlineActivity.class).get();
		type(search, R.id.search_content, "华信");
		tapText(search, "搜索");
		look(search, "customer-search");
		assertEquals("[东莞华信电子厂]", names(search.findViewById(R.id.customer_searchonline_listview)).toString());
	}

	/** The input of a form's field. */
	static EditText field(FieldLabelContainer form, String name) {
		// Unlike the contact tests' field, this returns the edit box inside the labelled view, so
		// callers can call setText or getText on it.
		return (EditText) ((View) form.getLabel(name)).findViewById(R.id.let_edt_content);
	}

	/** The options bar (the title bar's add button), then one of its options. */
	static void option(Activity customers, String option) {
		// The right action-bar button opens the options, and the option text is then tapped on the
		// same activity.
		tap(customers, R.id.actionbar_btn_right);
		tapText(customers, option);
	}

	/** The add form, by the options bar's 新增客户 and its 手动输入 (in CustomerActivity or the simple home). */
	static CustomerAddActivity addForm(AppUser user, Activity customers) throws Exception {
		// Takes any Activity, so it works for CustomerActivity and for the simple account's home.
		option(customers, "新增客户");
		tapText(customers, "手动输入");
		return user.follow(customers, CustomerAddActivity.class).get();
	}

	@Test
	public void anAddressTheMapCannotFindIsNotConfirmedThere() throws Exception {
		CustomerAddActivity form = addForm(user, customers(user));
		View address = (View) form.layout_container.getLabel("xwaddress");
		AppUser.type(address, "天河路385号");
		// The address field's multi-option image opens the map picker for a result.
		address.findViewById(R.id.let_img_multioption).performClick();
		MapPickActivity pick = user.followForResult(form, MapPickActivity.class).get();
		// The test waits for the 地址无法显示 toast before checking the map screen.
		AppUser.waitFor(() -> "地址无法显示".equals(ShadowToast.getTextOfLatestToast()));
		look(pick, "map_pick_address");
		// The confirm button stays hidden when the map cannot find the address.
		assertFalse(pick.findViewById(R.id.actionbar_btn_right).isShown());
	}

	@Test
	public void addByFormShowsInMyList() throws Exception {
		CustomerActivity customers = customers(user);
		CustomerAddActivity form = addForm(user, customers);
		// setText fills the name directly; level, region and superior are set by their own pickers
		// below.
		field(form.layout_container, "xwcustname").setText("珠海海纳软件有限公司");
		field(form.layout_container, "xwcustlevelid").performClick();
		tapText(form, "普通客户");
		field(form.layout_container, "xwregionid").performClick();
		// The region picker opens one screen for provinces, then another for cities; picking a
		// city must finish both.
		RegionInfoActivity provinces = user.follow(form, RegionInfoActivity.class).get();
		tapText(provinces, "广东省");
		RegionInfoActivity cities = user.follow(provinces, RegionInfoActivity.class).get();
		look(cities, "region-info");
		tapText(cities, "深圳市");
		assertTrue(provinces.isFinishing() && cities.isFinishing());
		field(form.layout_container, "xwsuperiorid").performClick();
		CustomerChooserActvity chooser = user.followForResult(form, CustomerChooserActvity.class).get();
		look(chooser, "customer-chooser");
		tapText(chooser, "广州恒达贸易有限公司");
		user.handBack(chooser, form);
		look(form, "customer-add");
		tapText(form, "提交");
		assertEquals("新增成功", alertText());
		confirm(dialog());
		assertTrue(form.isFinishing());

		assertTrue(names(customers.findViewById(R.id.customer_list_my)).contains("珠海海纳软件有限公司"));
		JsonObject kept = null;
		for (JsonElement c : CrmServerStandIn.store().list("80001", "customer")) {
			if ("珠海海纳软件有限公司".equals(c.getAsJsonObject().get("xwcustname").getAsString())) kept = c.getAsJsonObject();
		}
		// The stored ids must match what the form chose (level, region, superior C1001) and demo's
		// user number as principal.
		assertEquals("L2", kept.get("xwcustlevelid").getAsString());
		assertEquals("440300", kept.get("xwregionid").getAsString());
		assertEquals("C1001", kept.get("xwsuperiorid").getAsString());
		assertEquals("10001", kept.get("xwprincipal").getAsString());
	}

	@Test
	public void addRefusesAnEmptyNameAndANameThatExists() throws Exception {
		CustomerAddActivity form = addForm(user, customers(user));
		tapText(form, "提交");
		// An empty name is refused with a toast.
		assertEquals("请输入客户名称", ShadowToast.getTextOfLatestToast());

		field(form.layout_container, "xwcustname").setText("深圳云帆科技有限公司");
		tapText(form, "提交");
		// A name that already exists is refused with an alert, and the store still holds four
		// customers.
		assertEquals("客户名称已存在", alertText());
		assertEquals(4, CrmServerStandIn.store().list("80001", "customer").size());
	}

	@Test
	public void transferToAColleague() throws Exception {
		CustomerActivity customers = customers(user);
		option(customers, "转移客户");
		CustomerTransferSelectActivity select = user.follow(customers, CustomerTransferSelectActivity.class).get();
		tapText(select, "深圳云帆科技有限公司");
		look(select, "customer-transfer");
		tapText(select, "下一步");
		CustomerTransferContactSelectActivity to = user.followForResult(select, CustomerTransferContactSelectActivity.class).get();
		look(to, "customer-transfer-to");
		tapText(to, "王芳");
		tapText(to, "提交");
		// The transfer asks for confirmation with the colleague's name, then reports success; both
		// dialogs are confirmed.
		assertEquals("确定把选中客户转移给:王芳?", alertText());
		confirm(dialog());
		assertEquals("客户转移成功", alertText());
		confirm(dialog());
		user.handBack(to, select);
		assertTrue(select.isFinishing());
		// The moved customer leaves demo's list.
		assertEquals("[广州恒达贸易有限公司]", names(customers.findViewById(R.id.customer_list_my)).toString());

		// After a restart, wangfang's list must show the customer.
		user.restart();
		CustomerActivity hers = customers(user, "wangfang");
		assertTrue(names(hers.findViewById(R.id.customer_list_my)).contains("深圳云帆科技有限公司"));
	}

	/** Adds on the form, from the name it has or gets: 提交, then the app's 新增成功. */
	static void submitNew(CustomerAddActivity form, String name) {
		// Overwrites the name field, submits, confirms the 新增成功 alert, and requires the form to
		// finish.
		field(form.layout_container, "xwcustname").setText(name);
		tapText(form, "提交");
		assertEquals("新增成功", alertText());
		confirm(dialog());
		assertTrue(form.isFinishing());
	}

	/**
	 * A business card whose picture carries its text as the stand-in's card reader reads it:
	 * squares of 8 pixels, 40 a row, a black one a 1 bit: 16 bits of length, then the UTF-8 bytes.
	 */
	static Bitmap card(String text) throws Exception {
		byte[] bytes = text.getBytes("UTF-8");
		// Sixteen bits of length come first, so only the low 16 bits of a byte length above 65535
		// are drawn.
		int bits = 16 + bytes.length * 8;
		Bitmap card = Bitmap.createBitmap(40 * 8, (bits + 39) / 40 * 8, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(Color.WHITE);
		Paint black = new Paint();
		black.setColor(Color.BLACK);
		for (int i = 0; i < bits; i++) {
			// Bit i reads the length from its high bit down for i < 16, then each byte from bit 7
			// down; with a length of 2, only i = 14 gives 1. The & 1 below keeps the right bit
			// even for negative UTF-8 bytes, since the shift is at most 7.
			int bit = i < 16 ? bytes.length >> (15 - i) : bytes[(i - 16) / 8] >> (7 - (i - 16) % 8);
			if ((bit & 1) == 1) {
				// Bit i fills the 8-pixel square at column i % 40 and row i / 40.
				canvas.drawRect(i % 40 * 8, i / 40 * 8, i % 40 * 8 + 8, i / 40 * 8 + 8, black);
			}
		}
		return card;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addByBusinessCard() throws Exception {
		CustomerActivity customers = customers(user);
		option(customers, "新增客户");
		tapText(customers, "名片扫描");
		user.takePhoto(customers, card("xwcustname:珠海名片科技有限公司\nxwtelephone:0756-3300001\nxwaddress:珠海市香洲区情侣路8号"));
		CustomerVCardAddAddActivity form = user.follow(customers, CustomerVCardAddAddActivity.class).get();
		look(form, "customer-vcard-add");
		// The card's telephone line fills the form's xwmobile field.
		assertEquals("0756-3300001", field(form.layout_container, "xwmobile").getText().toString());
		assertEquals("珠海市香洲区情侣路8号", field(form.layout_container, "xwaddress").getText().toString());
		// submitNew is given the name the form already holds, so the name from the card is the one
		// that is kept.
		submitNew(form, field(form.layout_container, "xwcustname").getText().toString());
		assertTrue(names(customers.findViewById(R.id.customer_list_my)).contains("珠海名片科技有限公司"));
	}

	/** The phone's contacts provider, holding the rows the test puts in its tables. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Static, so the rows that phoneContacts puts here are seen by whichever provider instance
		 * Robolectric creates; the map is keyed by exact content uri.
		 */
		static final Map<Uri, MatrixCursor> tables = new HashMap<Uri, MatrixCursor>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Projection, selection and sort order are ignored; a uri with no table yields null
			// here, and the next line throws.
			MatrixCursor table = tables.get(uri);
			// Each query returns a new cursor with every value read as a string, so callers never
			// move the stored table's position.
			MatrixCursor rows = new MatrixCursor(table.getColumnNames());
			for (table.moveToFirst(); !table.isAfterLast(); table.moveToNext()) {
				Object[] row = new Object[table.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = table.getString(i);
				}
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			// The provider only answers queries: insert, delete and update change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The phone's contacts: 陈经理 of 中山宏远机械有限公司, whom the user lets the app read. */
	static void phoneContacts(AppUser user) {
		// One phone contact with id 7; its data rows give the name, phone, organization and postal
		// address by mimetype.
		MatrixCursor contacts = new MatrixCursor(new String[] {Contacts._ID, Contacts.SORT_KEY_PRIMARY});
		contacts.addRow(new Object[] {"7", "陈经理"});
		MatrixCursor data = new MatrixCursor(new String[] {RawContacts.CONTACT_ID, Data.MIMETYPE, Data.DATA1});
		data.addRow(new Object[] {"7", StructuredName.CONTENT_ITEM_TYPE, "陈经理"});
		data.addRow(new Object[] {"7", Phone.CONTENT_ITEM_TYPE, "13912345678"});
		data.addRow(new Object[] {"7", Organization.CONTENT_ITEM_TYPE, "中山宏远机械有限公司"});
		data.addRow(new Object[] {"7", StructuredPostal.CONTENT_ITEM_TYPE, "中山市东区兴文路9号"});
		PhoneContacts.tables.put(Contacts.CONTENT_URI, contacts);
		PhoneContacts.tables.put(Data.CONTENT_URI, data);
		// The Phone uri gets an empty table with contact_id and photo_id columns, so queries on it
		// find no rows.
		PhoneContacts.tables.put(Phone.CONTENT_URI, new MatrixCursor(new String[] {"contact_id", "photo_id"}));
		// Registers the provider under the contacts authority, so the app's contact queries reach
		// these tables.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// the user lets the app read the contacts (and the storage, which it asks for with them)
		shadowOf(user.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	@Test
	public void addFromAPhoneContact() throws Exception {
		phoneContacts(user);
		CustomerActivity customers = customers(user);
		option(customers, "新增客户");
		tapText(customers, "手机通讯录");
		ContactSelectFromPhoneActivity phone = user.follow(customers, ContactSelectFromPhoneActivity.class).get();
		tapText(phone, "陈经理");
		look(phone, "customer-phone-contacts");
		tapText(phone, "确定");
		CustomerSelectFromPhoneAddActivity form = user.follow(phone, CustomerSelectFromPhoneAddActivity.class).get();
		// The phone and postal rows fill the mobile and address fields.
		assertEquals("13912345678", field(form.layout_container, "xwmobile").getText().toString());
		assertEquals("中山市东区兴文路9号", field(form.layout_container, "xwaddress").getText().toString());
		submitNew(form, field(form.layout_container, "xwcustname").getText().toString());
		// The new customer's name comes from the contact's organization row.
		assertTrue(names(customers.findViewById(R.id.customer_list_my)).contains("中山宏远机械有限公司"));
	}

	@Test
	public void simpleAccountAddsOnItsCustomerTab() throws Exception {
		LoginActivity login = user.launch().get();
		user.signIn(login, "simple", "simple123", false);
		// The simple account opens IspHomeActivity, not HomeActivity.
		IspHomeActivity home = user.follow(login, IspHomeActivity.class).get();
		submitNew(addForm(user, home), "江门顺达五金店");
		// the tab's bar shows its list's title menu
		titleMenu(home, "我负责的客户");
		look(home, "simple-customers");
		assertEquals("[江门顺达五金店]", names(home.findViewById(R.id.customer_list_my)).toString());
		// Takes the fifth customer of enterprise 80002 as the new record, and checks its name and
		// the simple account's user number as principal.
		JsonObject kept = CrmServerStandIn.store().list("80002", "customer").get(4).getAsJsonObject();
		assertEquals("江门顺达五金店", kept.get("xwcustname").getAsString());
		assertEquals("20001", kept.get("xwprincipal").getAsString());
	}
}
