/*
 * Exercises the address book and the profile screens as demo. addressBook() signs in and opens the
 * contact list, and myPage() goes on from there to the user's own detail page. Each test drives
 * one screen and checks the intents it starts, the alerts or toasts it shows, or the values saved
 * locally and in CrmServerStandIn's store. The password-change test must succeed before its final
 * sign-in, which uses the new password.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.widget.fieldlabel.LabelEditText;

/**
 * Colleagues, signed in as demo: the address book from Home's Office tab, a colleague's page, the
 * user's own page with the avatar and the password.
 */
@RunWith(RobolectricTestRunner.class)
public class ColleaguesTest {

	@Rule
	public AppUser user = new AppUser();

	/** Home, Office tab, 通讯录: the address book. */
	private ContactListActivity addressBook() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "办公");
		look(home, "office");
		tap(home, R.id.office_btn_contact);
		ContactListActivity list = user.follow(home, ContactListActivity.class).get();
		look(list, "contactlist");
		return list;
	}

	@Test
	public void aColleaguesPageCallsHimAndOpensAChatWithHim() throws Exception {
		ContactListActivity list = addressBook();
		ListView rows = (ListView) list.findViewById(R.id.contactListView);
		type(list, R.id.search_content, "王");
		// After the search the adapter holds two items, written as 1 + 1: the one matching contact
		// and one more item.
		assertEquals(1 + 1, rows.getAdapter().getCount());
		tapRow(rows, "王芳");
		ContactDetailActivity page = user.follow(list, ContactDetailActivity.class).get();
		look(page, "contactdetail");
		assertEquals("市场部", ((LabelEditText) page.findViewById(R.id.contact_detail_department)).getValue());

		((LabelEditText) page.findViewById(R.id.contact_detail_phone)).getMultiOption2().performClick();
		Intent call = user.started(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());

		tap(page, R.id.contact_detail_btn_chat);
		Intent chat = user.started(page);
		assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries the colleague's user number in its "id" extra.
		assertEquals("10002", chat.getStringExtra("id"));
	}

	/** The user's own page from the address book. */
	private UserDetailActivity myPage() throws Exception {
		ContactListActivity list = addressBook();
		// Tapping the signed-in user's own row opens the user detail page instead of the contact
		// page.
		tapRow((ListView) list.findViewById(R.id.contactListView), "张伟");
		UserDetailActivity me = user.follow(list, UserDetailActivity.class).get();
		look(me, "userdetail");
		return me;
	}

	@Test
	public void theNewAvatarIsTheUsersOnTheServer() throws Exception {
		// a phone with a card and room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted external storage with free blocks (path, block count, free blocks, available
		// blocks) lets the photo path go ahead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		UserDetailActivity me = myPage();
		tap(me, R.id.user_detail_layout_icon);
		// Tapping the avatar opens a menu dialog, and its take-photo item starts the camera.
		tapRow((ListView) dialog().findViewById(R.id.menu_dialog_items), "拍照");
		user.takePhoto(me);
		// The upload finishes in the background, so the test waits for the success alert.
		waitForAlert("修改头像成功");
		String logo = UserDALEx.get().getUserByUsernumber("10001").getLogourl();
		assertTrue(logo, logo.length() > 0);
		// The new logo URL must agree in the local user table, the contacts table and the store's
		// head-image record for user 10001.
		assertEquals(logo, ContactDALEx.get().queryByUsernumber("10001").getLogourl());
		assertEquals(logo, CrmServerStandIn.store().get("80001", "headimg", "10001").get("logourl").getAsString());
	}

	@Test
	public void theChangedPasswordSignsInNextTime() throws Exception {
		UserDetailActivity me = myPage();
		tap(me, R.id.user_detail_btn_changepsw);
		ChangePasswordActivity form = user.follow(me, ChangePasswordActivity.class).get();
		look(form, "changepassword");
		type(form.findViewById(R.id.changepsw_let_old), "demo123");
		type(form.findViewById(R.id.changepsw_let_new), "secret88");
		type(form.findViewById(R.id.changepsw_let_confirm), "secret88");
		tap(form, R.id.actionbar_btn_right);
		waitForAlert("修改密码成功");
		// Confirming the success alert closes the form.
		AppUser.confirm(dialog());
		assertTrue(form.isFinishing());

		// the next sign-in, with the new password
		user.home("demo", "secret88");
	}

	@Test
	public void aWrongOldPasswordOrAMismatchedRepeatIsRefused() throws Exception {
		UserDetailActivity me = myPage();
		tap(me, R.id.user_detail_btn_changepsw);
		ChangePasswordActivity form = user.follow(me, ChangePasswordActivity.class).get();
		type(form.findViewById(R.id.changepsw_let_old), "demo123");
		type(form.findViewById(R.id.changepsw_let_new), "secret88");
		type(form.findViewById(R.id.changepsw_let_confirm), "secret89");
		tap(form, R.id.actionbar_btn_right);
		// The mismatch is caught on the form itself with a toast, before anything is sent.
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

		type(form.findViewById(R.id.changepsw_let_old), "wrong1");
		// The repeat is made to match again, so only the old password is wrong this time.
		type(form.findViewById(R.id.changepsw_let_confirm), "secret88");
		tap(form, R.id.actionbar_btn_right);
		// A wrong old password is refused later through an alert, and the form stays open.
		waitForAlert("原密码错误");
		assertTrue(!form.isFinishing());
	}
}
