/*
 * Drives the notice and team screens through AppUser as a signed-in user would, then checks both
 * what the screens show and what CrmServerStandIn's store holds afterwards. Most tests start from
 * startedHome, which clears the record of earlier started screens, signs in and lets Home's
 * delayed start tasks run. noticeList and teamRow build on it to reach the 办公 notice list or the
 * 消息 tab's team row. Downloaded pages are checked on disk under CrmAppContext.NOTICEPATH or
 * CRMTEAMPATH, and pageWithPhoto polls until both the page and its photo file are there.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.pullDown;
import static net.quarora.crm.AppUser.row;
import static net.quarora.crm.AppUser.settle;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.waitForAlert;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.util.FileUtils;

/**
 * The notices (公告通知 of Home's 办公 tab, the pinned notice after sign-in) and the CRM team (团队动态
 * of the 我 tab, U客团队 of the 消息 tab), run as a user runs them against the CRM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Each test gets its user from this rule; startedHome reads user.app, and the tests follow
	 * started screens through it.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Test
	public void aNoticeFromTheOfficeTabShowsItsPageAndPhoto() throws Exception {
		NoticeListActivity list = noticeList();
		look(list, "noticelist");
		ListView rows = (ListView) list.findViewById(R.id.notice_list);
		// The row is found by its title, so a change in list order does not change which notice
		// opens.
		row(rows, "第二季度销售例会").performClick();
		final NoticeInfoActivity page = user.follow(list, NoticeInfoActivity.class).get();
		// The page is expected at NOTICEPATH/10001/<notice id>/index.html; the same 10001 ends the
		// noticeread key checked below.
		String path = CrmAppContext.NOTICEPATH + "/10001/N3002/index.html";
		// pageWithPhoto waits for the download, so the look and URL checks below see the finished
		// page, not a partly written one.
		String html = pageWithPhoto(path, "NP3002");
		look(page, "noticeinfo");
		// The web view must have loaded the local file, not a remote address.
		assertEquals("file://" + path, shadowOf(page.webview).getLastLoadedUrl());
		assertTrue(html, html.contains("第二季度销售例会") && html.contains("请各区域负责人带好季度数据"));

		// the photo tapped on the page: its script calls the app's plugin as cordova.js does
		page.webview.pluginManager.exec("NoticeService", "showDetailPhoto", "NoticeService0", "[[\"NP3002\"],0]");
		ImagePreviewActivity preview = user.follow(page, ImagePreviewActivity.class).get();
		final ImageView shown = (ImageView) ((ViewPager) preview.findViewById(R.id.image_preview_pager)).getChildAt(0);
		// The image is set asynchronously, so the test polls until the pager's first page has a
		// drawable before look runs.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.getDrawable() != null;
			}
		});
		look(preview, "noticephoto");

		// read: the list shows it so, and the server keeps it for demo
		TextView title = (TextView) row(rows, "第二季度销售例会").findViewById(R.id.item_notice_title);
		// Comparing against the resolved gray_font_3 colour keeps the check independent of that
		// colour's value.
		assertEquals(list.getResources().getColor(R.color.gray_font_3), title.getCurrentTextColor());
		// The noticeread record is keyed by notice id and then 10001; its presence shows the read
		// was reported to the server.
		assertNotNull(CrmServerStandIn.store().get("80001", "noticeread", "N3002/10001"));
	}

	@Test
	public void thePinnedNoticeShowsAfterSignInUntilItIsRead() throws Exception {
		// the notice is pinned on the server
		JsonObject notice = CrmServerStandIn.store().get("80001", "notice", "N3001");
		// Setting xwtopmost to 1 pins the notice; put stores it again, with xwnoticeid named as
		// the key field.
		notice.addProperty("xwtopmost", 1);
		CrmServerStandIn.store().put("80001", "notice", "xwnoticeid", notice);

		// After sign-in Home itself starts the pinned-notice screen; follow serves as the check
		// that it did.
		final NoticeDialogActivtiy pinned = user.follow(startedHome("demo"), NoticeDialogActivtiy.class).get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) pinned.findViewById(R.id.imgView_noticedialog)).getDrawable() != null;
			}
		});
		look(pinned, "noticedialog");
		assertEquals("五一劳动节放假通知", text(pinned, R.id.tv_noticedialog_title));
		tap(pinned, R.id.btn_noticedialog_gotosee);
		// Tapping go-to-see must close the dialog and start NoticeTopMostBridgeActivity, which
		// opens the page for a result.
		assertTrue(pinned.isFinishing());
		NoticeTopMostBridgeActivity bridge = user.follow(pinned, NoticeTopMostBridgeActivity.class).get();
		final NoticeInfoActivity page = user.followForResult(bridge, NoticeInfoActivity.class).get();
		final String path = CrmAppContext.NOTICEPATH + "/10001/N3001/index.html";
		// The page is downloaded before it is loaded, so the URL is polled instead of checked
		// once.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("file://" + path).equals(shadowOf(page.webview).getLastLoadedUrl());
			}
		});
		assertTrue(FileUtils.readFromFile(path).contains("4月28日（周日）正常上班"));
		page.finish();
		// Handing the finished page's result back is what makes the bridge go on to
		// MessageActivity titled 公告通知.
		user.handBack(page, bridge);
		MessageActivity notices = user.follow(bridge, MessageActivity.class).get();
		assertEquals("公告通知", notices.getIntent().getStringExtra("msg_title"));

		// read by demo: not again at demo's next sign-in; wangfang has not read it
		assertFalse(starts(startedHome("demo"), NoticeDialogActivtiy.class));
		user.follow(startedHome("wangfang"), NoticeDialogActivtiy.class);
	}

	@Test
	public void aNoticeTheServerNoLongerHasCannotBeOpened() throws Exception {
		NoticeListActivity list = noticeList();
		// N3003 is removed after the list was loaded, so its row is still shown but its page
		// cannot be downloaded and 下载页面失败 is expected instead.
		CrmServerStandIn.store().remove("80001", "notice", "N3003");
		row((ListView) list.findViewById(R.id.notice_list), "客户资料录入规范").performClick();
		user.follow(list, NoticeInfoActivity.class);
		waitForAlert("下载页面失败");
	}

	@Test
	public void teamPostsFromTheMeTabAndAPostsPage() throws Exception {
		HomeActivity home = startedHome("demo");
		tab(home, "我");
		tap(home, R.id.fragment_btn_crmteam);
		CrmTeamListActivity team = user.follow(home, CrmTeamListActivity.class).get();
		look(team, "crmteamlist");
		ListView rows = (ListView) team.findViewById(R.id.crmteam_list);
		// posts counts only CRMTeamDALEx items, so rows of other kinds in the adapter do not
		// appear in this list.
		assertEquals("[欢迎使用U客团队, 客户地图上线, 签到小技巧]", posts(rows).toString());

		row(rows, "客户地图上线").performClick();
		CRMTeamInfoActivity page = user.follow(team, CRMTeamInfoActivity.class).get();
		String path = CrmAppContext.CRMTEAMPATH + "/10001/T4002/index.html";
		String html = pageWithPhoto(path, "TP4002");
		look(page, "crmteaminfo");
		assertEquals("file://" + path, shadowOf(page.webview).getLastLoadedUrl());
		assertTrue(html, html.contains("客户地图上线") && html.contains("新版本上线客户地图"));
	}

	@Test
	public void teamMessagesFromTheMessagesTabAreReadAndDeleted() throws Exception {
		HomeActivity home = startedHome("demo");
		View row = teamRow(home);
		look(home, "messagestab");
		assertTrue(row.isShown());
		// The badge counts the three unread team posts.
		assertEquals("3", text(home, R.id.item_message_delete_notice));
		row.performClick();
		CRMTeamMessageActivity messages = user.follow(home, CRMTeamMessageActivity.class).get();
		look(messages, "crmteammessages");
		assertEquals(3, posts((ListView) messages.findViewById(R.id.crmteam_list)).size());
		// Opening the messages clears Home's badge, and each post gets a crmteamreceived record
		// keyed by post id and then 10001.
		assertFalse(home.findViewById(R.id.item_message_delete_notice).isShown());
		for (String post : new String[] {"T4001", "T4002", "T4003"}) {
			assertNotNull(post, CrmServerStandIn.store().get("80001", "crmteamreceived", post + "/10001"));
		}

		// A long press asks to delete; after confirming, the row's layout must be hidden.
		row.performLongClick();
		assertEquals("要删除U客团队吗？", alertText());
		confirm(dialog());
		assertFalse(row.findViewById(R.id.item_message_delete_layout).isShown());
	}

	@Test
	public void aDeletedTeamRowComesBackWithTheNextPostOnly() throws Exception {
		HomeActivity home = startedHome("demo");
		teamRow(home).performLongClick();
		confirm(dialog());
		JsonObject post = CrmServerStandIn.store().get("80001", "crmteam", "T4003");
		// A copy of T4003 with a new id, title and later send time is stored as a new post, newer
		// than the deletion.
		post.addProperty("xwcrmteamid", "T4004");
		post.addProperty("xwtitle", "周报模板更新");
		post.addProperty("xwsendertime", "2024-05-06 10:00:00");
		CrmServerStandIn.store().put("80001", "crmteam", "xwcrmteamid", post);

		home = startedHome("demo");
		// The deleted row returns and its badge counts only the new post, 1, not the three read
		// before.
		assertTrue(teamRow(home).findViewById(R.id.item_message_delete_layout).isShown());
		assertEquals("1", text(home, R.id.item_message_delete_notice));
	}

	/** Signs in, opens 公告通知 of the 办公 tab. */
	private NoticeListActivity noticeList() throws Exception {
		HomeActivity home = startedHome("demo");
		tab(home, "办公");
		tapRow((ListView) home.officeFragment.getView().findViewById(R.id.office_affair_list), "公告通知");
		NoticeListActivity list = user.follow(home, NoticeListActivity.class).get();
		// the list shows the notices on the device (a message's one): pulled down, all of the server's
		pullDown(list.findViewById(R.id.notice_list));
		return list;
	}

	/** Signs in and runs Home's start tasks (they start after Home's first layout). */
	private HomeActivity startedHome(String account) throws Exception {
		// a new start: the screens started before are gone
		while (shadowOf(user.app).getNextStartedActivity() != null) {
		}
		HomeActivity home = user.home(account, "demo123");
		// Idling the main looper for 300 ms runs messages posted with delays up to that, before
		// settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		settle();
		return home;
	}

	/** Whether Home has started a screen of that kind. */
	private static boolean starts(Activity home, Class<? extends Activity> screen) {
		// The scan removes intents as it reads them, up to the first match, so a second call for
		// the same Home does not see them again.
		for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
			if (screen.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The page of a notice or post once its photo is downloaded and put in. */
	private static String pageWithPhoto(final String path, final String photo) throws Exception {
		final String[] html = new String[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A missing file reads as empty, so polling goes on while the download has not yet
				// created it.
				html[0] = new File(path).isFile() ? FileUtils.readFromFile(path) : "";
				// Done only when the page points at the photo as <photo>_dat and that file sits
				// beside index.html; for TP4002 the page must contain src="TP4002_dat".
				return html[0].contains("src=\"" + photo + "_dat\"") && new File(path.replace("index.html", photo + "_dat")).isFile();
			}
		});
		return html[0];
	}

	/** The titles of the team posts a list shows, top to bottom. */
	private static List<String> posts(ListView rows) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof CRMTeamDALEx) {
				titles.add(((CRMTeamDALEx) rows.getAdapter().getItem(i)).getXwtitle());
			}
		}
		return titles;
	}

	/** U客团队 of the 消息 tab. */
	private View teamRow(HomeActivity home) {
		tab(home, "消息");
		// The row is the parent of item_message_delete_layout, the view whose visibility the
		// delete checks read.
		return (View) home.messageFragment.getView().findViewById(R.id.item_message_delete_layout).getParent();
	}
}
