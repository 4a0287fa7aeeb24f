package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;

/**
 * The opportunities' jobs as demo runs them: from Home's CRM tab to its 商机 row (or to a
 * customer's page), the lists, the opportunity's page and its actions, against the CRM server
 * stand-in's seed opportunities (demo's 智慧园区项目 and 数据中心扩容, 王芳's 门店系统升级 and the
 * abandoned 旧版软件维护).
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessFlowTest {

	@Rule
	public AppUser user = new AppUser();

	/** Signs in as demo and opens that row of the CRM tab. */
	private <T extends Activity> T crm(String row, Class<T> screen) throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "CRM");
		tapRow((AdapterView<?>) home.crmFragment.getView().findViewById(R.id.crm_customer_list), row);
		return user.follow(home, screen).get();
	}

	/** Picks a list from the title menu. */
	private static void pickList(BasicSherlockActivity screen, String title) {
		tap(screen, R.id.navigation_titlemenu_label);
		tapRow((AdapterView<?>) screen.getTitleMenuContainer().findViewById(R.id.titlemenu_container_listview), title);
	}

	/** The opportunity names a list shows, row by row. */
	private static List<String> names(Activity screen, int list) {
		ListAdapter adapter = (ListAdapter) ((AdapterView<?>) screen.findViewById(list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = (TextView) adapter.getView(i, null, null).findViewById(R.id.item_business_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** Types into the field of a form (FieldLabelContainer) of that field name. */
	private static void typeField(Activity screen, int form, String field, String text) {
		View label = (View) ((FieldLabelContainer) screen.findViewById(form)).getLabel(field);
		((EditText) label.findViewById(R.id.let_edt_content)).setText(text);
	}

	/** Taps a select field of a form and picks that option of its menu. */
	private static void pickField(Activity screen, int form, String field, String option) {
		View label = (View) ((FieldLabelContainer) screen.findViewById(form)).getLabel(field);
		label.findViewById(R.id.let_edt_content).performClick();
		AppUser.settle();
		tapRow((AdapterView<?>) dialog().findViewById(R.id.menu_dialog_items), option);
	}

	@Test
	public void listsShowMineSubordinatesAndPublicOpportunities() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		AppUser.look(screen, "business_list");
		assertEquals("[智慧园区项目, 数据中心扩容]", names(screen, R.id.business_list_my).toString());

		pickList(screen, "我下属的商机");
		assertEquals("[门店系统升级]", names(screen, R.id.business_list_sub).toString());

		pickList(screen, "公共商机");
		assertEquals("[旧版软件维护]", names(screen, R.id.business_list_public).toString());
	}

	@Test
	public void addKeepsTheOpportunityAndListsItAsMine() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		tap(screen, R.id.actionbar_btn_right);
		AppUser.look(screen, "business_options");
		tap(screen, R.id.business_tab_addbusiness);
		BusinessAddActivity add = user.follow(screen, BusinessAddActivity.class).get();
		typeField(add, R.id.business_add_container, "xwopporname", "安防监控项目");
		// the customer chooser (the customers' online list) hands back the customer picked
		View customer = (View) ((FieldLabelContainer) add.findViewById(R.id.business_add_container)).getLabel("xwcustid");
		customer.findViewById(R.id.let_edt_content).performClick();
		CustomerChooserActvity chooser = user.followForResult(add, CustomerChooserActvity.class).get();
		chooser.setResult(Activity.RESULT_OK, new Intent().putExtra("customer_selected", CustomerDALEx.get().queryById("C1001")));
		chooser.finish();
		user.handBack(chooser, add);
		pickField(add, R.id.business_add_container, "xwsalestageid", "方案报价");
		typeField(add, R.id.business_add_container, "xwplanmoney", "300000");
		AppUser.look(add, "business_add");
		tap(add, R.id.actionbar_btn_right);
		AppUser.waitFor(() -> "新增成功".equals(alertText()));
		confirm(dialog());
		assertTrue(add.isFinishing());

		AppUser.waitFor(() -> names(screen, R.id.business_list_my).contains("安防监控项目"));
		assertEquals("[安防监控项目, 智慧园区项目, 数据中心扩容]", names(screen, R.id.business_list_my).toString());
	}

	@Test
	public void addRefusesAnEmptyNameBeforeAnyRequest() throws Exception {
		BusinessActivity screen = crm("商机", BusinessActivity.class);
		tap(screen, R.id.actionbar_btn_right);
		tap(screen, R.id.business_tab_addbusiness);
		BusinessAddActivity add = user.follow(screen, BusinessAddActivity.class).get();
		int requests = net.quarora.crm.standin.CrmServerStandIn.requestCount();
		tap(add, R.id.actionbar_btn_right);
		assertEquals("请输入商机名称", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, net.quarora.crm.standin.CrmServerStandIn.requestCount());
	}
}
