/*
 * Exercises the repository, opportunity documents, two web pages and the count reports after
 * sign-in as demo or wangfang. Server data is read and changed straight in
 * CrmServerStandIn.store() under 80001, to seed records and to check counters such as
 * xwdownloadcount. Screens are reached through fromHome, repository and count, and lists are read
 * back by names. A download is judged by its DownloadBeanDALEx state and by comparing the file
 * under CrmAppContext.BIZDOCPATH with the seed under stubs/documents. The report tests drive
 * Cordova by hand: loaded starts the bridge and fires onPageFinished, then sent and script pop the
 * bridge's outgoing messages until one calls the expected page function.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.confirm;
import static net.quarora.crm.AppUser.dialog;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.pullDown;
import static net.quarora.crm.AppUser.row;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.tapText;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.standin.CrmServerStandIn;

/**
 * The repository (知识库 of Home's 办公 tab): its folder tree, the search by name, downloading a
 * document with its progress, pausing and resuming it, opening it; an opportunity's documents,
 * which download the same way; the two web pages (在线培训 of the 办公 tab, 享流量 of 我); and the
 * count screen (统计 of the CRM tab) with its four reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

	/**
	 * Per-test user that signs in, switches tabs and follows started screens.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Test
	public void folderTreeOpensFoldersAndGoesBackByTheNavigationBar() throws Exception {
		RepositoryActivity repository = repository();
		look(repository, "repository");
		// The top folder's two entries, in the order they are shown.
		assertEquals("[产品资料, 销售培训]", names(repository).toString());
		View training = row(list(repository), "销售培训");
		// 销售培训 holds the folder 案例分享 and the document 新人销售培训, so each count is 1.
		assertEquals("1个文件夹", ((TextView) training.findViewById(R.id.item_repository_dircount)).getText().toString());
		assertEquals("1个文件", ((TextView) training.findViewById(R.id.item_repository_doccount)).getText().toString());

		open(repository, "销售培训");
		assertEquals("[案例分享, 新人销售培训]", names(repository).toString());
		open(repository, "案例分享");
		assertEquals("[智慧园区案例]", names(repository).toString());
		look(repository, "repository_folder");

		// Tapping the root crumb in the navigation bar returns to the top folder.
		tapText(repository.findViewById(R.id.repository_navigationbar), "知识库");
		waitFor(() -> names(repository).toString().equals("[产品资料, 销售培训]"));
	}

	@Test
	public void searchFindsTheDocumentsByName() throws Exception {
		RepositoryActivity repository = repository();
		tap(repository, R.id.actionbar_btn_right2);
		RepositorySearchActivity search = user.follow(repository, RepositorySearchActivity.class).get();
		type(search, R.id.searchwindow_content, "案例");
		assertEquals("[智慧园区案例]", names(search).toString());
		look(search, "repository_search");
		// documents only, not the folder 销售培训
		type(search, R.id.searchwindow_content, "培训");
		assertEquals("[新人销售培训]", names(search).toString());
		// With no match, names is empty and prints as "[]".
		type(search, R.id.searchwindow_content, "合同");
		assertEquals("[]", names(search).toString());

		type(search, R.id.searchwindow_content, "案例");
		tapRow(list(search), "智慧园区案例");
		// Confirms the download prompt; the file must then match its seed byte for byte.
		confirm(dialog());
		waitFor(() -> downloaded("R221"));
		assertArrayEquals(seed("F-R221"), Files.readAllBytes(file("R221.txt").toPath()));
	}

	@Test
	public void downloadShowsItsProgressPausesResumesAndOpens() throws Exception {
		RepositoryActivity repository = repository();
		open(repository, "产品资料");
		tapRow(list(repository), "产品手册");
		DownloadActivity downloads;
		// the server is slow to answer (its records are busy) while the user looks at the download
		// and pauses it
		synchronized (CrmServerStandIn.store()) {
			confirm(dialog());
			// The action bar badge counts one download in progress.
			assertEquals("1", AppUser.text(repository, R.id.actionbar_tv_right));
			tap(repository, R.id.actionbar_btn_right);
			downloads = user.follow(repository, DownloadActivity.class).get();
			assertEquals("0%", progress(downloads, "产品手册"));
			look(downloads, "repository_downloading");
			tapRow(list(downloads), "产品手册");
		}
		// Paused alone is not enough: some bytes must have arrived, so that the resume below
		// starts from a partial file.
		waitFor(() -> {
			DownloadBeanDALEx bean = DownloadBeanDALEx.get().queryById("R11");
			return bean.getDownloadstate() == DownloadBeanDALEx.STATE_DOWNLOAD_PAUSE && bean.getLength() > 0;
		});
		// countLiveTasks minus one is 0, so exactly one live task remains: the paused download.
		assertEquals(0, DownloadBeanDALEx.get().countLiveTasks() - 1);
		// The partial file is shorter than the seed, so the download really stopped midway.
		assertTrue(file("R11.pdf").length() < seed("F-R11").length);

		// resumed (on mobile data, as the user agrees), from the bytes it has
		tapRow(list(downloads), "产品手册");
		assertEquals("确定用手机数据流量下载？", alertText());
		confirm(dialog());
		waitFor(() -> downloaded("R11"));
		assertArrayEquals(seed("F-R11"), Files.readAllBytes(file("R11.pdf").toPath()));
		waitFor(() -> progress(downloads, "产品手册") == null);
		look(downloads, "repository_downloaded");
		// The server counts the download once, even though it ran in two parts.
		assertEquals(1, kept("repository", "R11").get("xwdownloadcount").getAsInt());

		tapRow(list(downloads), "产品手册");
		// Tapping a finished download starts a view Intent for the local file instead of
		// downloading it again.
		Intent view = user.started(downloads);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/R11.pdf"));
		// the repository marks it, and a second download is refused
		downloads.finish();
		View row = row(list(repository), "产品手册");
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_repository_mark).getVisibility());
		// Clicking the download button of a document that is already kept brings up the refusal
		// alert.
		row.findViewById(R.id.item_repository_docdownload).performClick();
		AppUser.settle();
		assertEquals("此文件已下载", alertText());
	}

	@Test
	public void aDocumentWhoseFileIsGoneFailsToDownload() throws Exception {
		// Points the record at a file id for which no seed file exists, and writes it back under
		// its key field xwid.
		JsonObject document = kept("repository", "R12");
		document.addProperty("xwurl", "F-gone");
		CrmServerStandIn.store().put("80001", "repository", "xwid", document);
		RepositoryActivity repository = repository();
		open(repository, "产品资料");
		tapRow(list(repository), "报价单模板");
		confirm(dialog());
		waitFor(() -> DownloadBeanDALEx.get().queryById("R12").getDownloadstate() == DownloadBeanDALEx.STATE_DOWNLOAD_ERROR);
		tap(repository, R.id.actionbar_btn_right);
		DownloadActivity downloads = user.follow(repository, DownloadActivity.class).get();
		// The failed state shows as text in the row's progress view.
		assertEquals("下载失败", progress(downloads, "报价单模板"));
	}

	@Test
	public void aDocumentTheServerNoLongerHasLeavesTheFolderOnRefresh() throws Exception {
		RepositoryActivity repository = repository();
		open(repository, "产品资料");
		// Sorted so that the check does not depend on the order of the rows.
		assertEquals("[产品手册, 报价单模板]", sorted(names(repository)));
		// Removed on the server only; the pull-down refresh must drop it from the list.
		CrmServerStandIn.store().remove("80001", "repository", "R12");
		pullDown(list(repository));
		waitFor(() -> names(repository).toString().equals("[产品手册]"));
	}

	@Test
	public void opportunityDocumentDownloadsAndOpens() throws Exception {
		// CRM tab, its customer block, the 商机 row.
		BusinessActivity opportunities = fromHome("CRM", R.id.crm_customer_list, "商机", BusinessActivity.class);
		tapRow((ListView) opportunities.findViewById(R.id.business_list_my), "智慧园区项目");
		BusinessDynamicActivity page = user.follow(opportunities, BusinessDynamicActivity.class).get();
		tap(page, R.id.bizdynamic_tab_doc);
		BusinessDocListActivity documents = user.follow(page, BusinessDocListActivity.class).get();
		// The document list loads after the screen opens, so wait for its row.
		waitFor(() -> row(list(documents, R.id.doc_list), "需求说明书") != null);
		tapText(documents, "需求说明书");
		assertEquals("确定用手机数据流量下载？", alertText());
		confirm(dialog());
		waitFor(() -> downloaded("D1"));
		assertArrayEquals(seed("F-D1"), Files.readAllBytes(file("D1.docx").toPath()));
		assertEquals(1, kept("businessdocument", "D1").get("xwdownloadcount").getAsInt());
		// The downloaded mark appears on the row once the state is done.
		waitFor(() -> row(list(documents, R.id.doc_list), "需求说明书").findViewById(R.id.item_bizdoc_mark).getVisibility() == View.VISIBLE);

		tapText(documents, "需求说明书");
		Intent view = user.started(documents);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("/D1.docx"));
	}

	@Test
	public void onlineTrainingLoadsThePageOfItsToken() throws Exception {
		CrmWebLinXiCloudActivity training = fromHome("办公", R.id.office_app_list, "在线培训", CrmWebLinXiCloudActivity.class);
		WebView web = (WebView) training.findViewById(R.id.webview);
		// The page URL is set after the screen starts, so wait for the first load.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		look(training, "training");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(CrmServerStandIn.getBaseUrl() + "referpage/page?token="));
		// Fetched with the token in the query only and no header; the page names 张伟.
		String page = load(url, null);
		assertTrue(page, page.contains("<title>在线培训</title>") && page.contains("张伟"));
	}

	@Test
	public void trafficLoadsItsPageWithTheTokenInTheHeader() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "我");
		tap(home, R.id.fragment_btn_traffic);
		CrmWebTrafficActivity traffic = user.follow(home, CrmWebTrafficActivity.class).get();
		WebView web = (WebView) traffic.findViewById(R.id.webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		look(traffic, "traffic");
		// The same token must appear both in the header and in the URL's query.
		String token = shadowOf(web).getLastAdditionalHttpHeaders().get("CrmToken");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(CrmServerStandIn.getBaseUrl() + "referpage/page?token=" + token));
		// Fetched without the query, so the page must be served from the header alone.
		String page = load(CrmServerStandIn.getBaseUrl() + "referpage/page", token);
		assertTrue(page, page.contains("<title>享流量</title>") && page.contains("张伟"));
	}

	@Test
	public void countOpensTheFourReportsWithTheNumbersOfTheRecords() throws Exception {
		signedToday();
		CountActivity count = count("demo");
		look(count, "count");

		tapText(count, "目标业绩");
		ReportAccomplishmentActivity accomplishment = user.follow(count, ReportAccomplishmentActivity.class).get();
		CordovaBridge page = loaded(accomplishment);
		String js = script(page, "refreshAccomplishment(");
		// One contract of 150000 against a target of 300000 gives 150000 / 300000 = 50%.
		assertTrue(js, js.contains("\"choose\":\"回款\"") && js.contains("\"sumTarget\":\"300000\"")
				&& js.contains("\"sumMoney\":\"150000\"") && js.contains("\"completionRate\":\"50%\""));
		assertEquals("销售部", AppUser.text(accomplishment, R.id.let_textview));
		look(accomplishment, "report_accomplishment");
		// last month and signed, as chosen on the screen
		js = choose(accomplishment, R.id.let_layout_timeoption, "上月", page, "refreshAccomplishment(");
		// The contract was signed today, so last month's sum is 0.
		assertTrue(js, js.contains("\"sumMoney\":\"0\""));
		js = choose(accomplishment, R.id.let_layout_typeoption, "签约", page, "refreshAccomplishment(");
		assertTrue(js, js.contains("\"choose\":\"签约\""));

		tapText(count, "销售漏斗");
		ReportSalesfunnelActivity funnel = user.follow(count, ReportSalesfunnelActivity.class).get();
		page = loaded(funnel);
		js = script(page, "refreshSalesFunnel(");
		// Before a period is chosen, the 方案报价 stage counts 0; after choosing 本月 it counts B-R1,
		// which is planned this month at 300000.
		assertTrue(js, js.contains("\"xwstagename\":\"方案报价\",\"count\":0"));
		js = choose(funnel, R.id.let_report_option, "本月", page, "refreshSalesFunnel(");
		assertTrue(js, js.contains("{\"xwopporstageid\":\"S3\",\"xwstagename\":\"方案报价\",\"count\":1,\"money\":\"300000\"}"));
		look(funnel, "report_salesfunnel");

		// YearMonth prints as year-month, matching the month key of the report rows.
		String month = "{\"month\":\"" + java.time.YearMonth.now() + "\",\"count\":1,\"money\":\"";
		tapText(count, "新增商机");
		ReportNewopporActivity newoppor = user.follow(count, ReportNewopporActivity.class).get();
		js = script(loaded(newoppor), "refreshNewOppor(");
		// B-R1 was created today with 300000 planned.
		assertTrue(js, js.contains(month + "300000\"}"));
		look(newoppor, "report_newoppor");

		tapText(count, "新增签约");
		ReportNewsignedActivity newsigned = user.follow(count, ReportNewsignedActivity.class).get();
		js = script(loaded(newsigned), "refreshNewSigned(");
		// K-R1 was signed today for 150000.
		assertTrue(js, js.contains(month + "150000\"}"));
		look(newsigned, "report_newsigned");
	}

	@Test
	public void aQuoteInAStageNameReachesTheFunnelPageWhole() throws Exception {
		// The edited copy is put under xwopporstageid, so S3 carries a name with double quotes.
		JsonObject stage = kept("businessstageinfo", "S3").deepCopy();
		stage.addProperty("xwstagename", "方案\"报价\"");
		CrmServerStandIn.store().put("80001", "businessstageinfo", "xwopporstageid", stage);
		CountActivity count = count("demo");
		tapText(count, "销售漏斗");
		ReportSalesfunnelActivity funnel = user.follow(count, ReportSalesfunnelActivity.class).get();
		// the page reads its argument as a script's string, then parses the reply in it
		String call = "refreshSalesFunnel(", js = sent(loaded(funnel), call);
		// Reads from just after the call name; the lenient reader takes the argument as one string
		// literal and undoes one level of escaping.
		JsonReader argument = new JsonReader(new StringReader(js.substring(js.indexOf(call) + call.length())));
		argument.setLenient(true);
		String reply = JsonParser.parseString(argument.nextString()).toString();
		// Inside the reply JSON the quotes remain escaped, so the name arrives whole.
		assertTrue(reply, reply.contains("\"xwstagename\":\"方案\\\"报价\\\"\""));
	}

	@Test
	public void aSalesmanSeesHisOwnReportAManagerHisDepartments() throws Exception {
		signedToday();
		// 王芳 (市场专员) sees none of 张伟's opportunities and contracts
		CountActivity count = count("wangfang");
		tapText(count, "目标业绩");
		ReportAccomplishmentActivity accomplishment = user.follow(count, ReportAccomplishmentActivity.class).get();
		String js = script(loaded(accomplishment), "refreshAccomplishment(");
		// As a non-leader wangfang sums none of 张伟's contracts, so the sum is 0.
		assertTrue(js, js.contains("\"sumMoney\":\"0\"") && js.contains("\"isleader\":\"false\""));
		// demo's report is labelled 销售部; a non-leader's is labelled 我.
		assertEquals("我", AppUser.text(accomplishment, R.id.let_textview));
	}

	/* ---------------- steps ---------------- */

	/** 张伟's opportunity of 300000 planned and created today (方案报价), and his contract of 150000 signed today. */
	private static void signedToday() {
		String today = java.time.LocalDate.now().toString();
		// B-R1 is a copy of B1001, moved to stage S3, planned today at 300000 and created today.
		JsonObject opportunity = kept("business", "B1001").deepCopy();
		opportunity.addProperty("xwopporid", "B-R1");
		opportunity.addProperty("xwsalestageid", "S3");
		opportunity.addProperty("xwplandate", today);
		opportunity.addProperty("xwplanmoney", "300000");
		opportunity.addProperty("xwcreatetime", today + " 09:00:00");
		CrmServerStandIn.store().put("80001", "business", "xwopporid", opportunity);
		// K-R1 is a copy of K3001 for 150000, signed today.
		JsonObject contract = kept("contract", "K3001").deepCopy();
		contract.addProperty("xwcontractid", "K-R1");
		contract.addProperty("xwtotalmoney", "150000");
		contract.addProperty("xwsignedtime", today);
		CrmServerStandIn.store().put("80001", "contract", "xwcontractid", contract);
	}

	/** Signs in, taps 统计 of the CRM tab: the count screen. */
	private CountActivity count(String account) throws Exception {
		HomeActivity home = user.home(account, "demo123");
		tab(home, "CRM");
		tap(home, R.id.crm_count);
		return user.follow(home, CountActivity.class).get();
	}

	/** The report's page has loaded: its cordova.js enables the bridge, and the web view tells the screen. */
	private static CordovaBridge loaded(CrmReportActivity report) throws Exception {
		// The bridge is a private field declared on CordovaWebView, so it is read by reflection
		// from the report's appView.
		Field field = CordovaWebView.class.getDeclaredField("bridge");
		field.setAccessible(true);
		CordovaBridge bridge = (CordovaBridge) field.get(report.appView);
		bridge.promptOnJsPrompt("file://", "0", "gap_init:0");
		// The shadow web view runs no page, so the client's onPageFinished is called by hand with
		// the last loaded URL.
		shadowOf(report.appView).getWebViewClient().onPageFinished(report.appView, shadowOf(report.appView).getLastLoadedUrl());
		if (report instanceof ReportSalesfunnelActivity) {
			// its page asks for the numbers once loaded
			report.appView.pluginManager.exec("ReportService", "salesfunnel", "ReportService1", "[]");
		}
		return bridge;
	}

	/** Chooses the option of the screen's choice: the next script it runs in its page. */
	private static String choose(Activity report, int choice, String option, CordovaBridge page, String function) throws Exception {
		// The first tap opens the choice, the second picks the option by its text, and the
		// resulting script is returned.
		tap(report, choice);
		tapText(report, option);
		return script(page, function);
	}

	/** The next script the screen runs in its page that calls the function (with its JSON unescaped). */
	private static String script(CordovaBridge bridge, String function) throws Exception {
		// Turns \" back into ", so assertions can match plain JSON.
		return sent(bridge, function).replace("\\\"", "\"");
	}

	/** The bridge's next messages to the page, those that call the function, as they are sent. */
	private static String sent(CordovaBridge bridge, String function) throws Exception {
		// A one-element array lets the lambda keep its result between polls.
		String[] js = new String[1];
		waitFor(() -> {
			// Each poll pops one message. Messages that do not call the function are dropped, so a
			// later call cannot see them.
			String next = bridge.getMessageQueue().popAndEncode(false);
			// Once a match is held, a later null or non-matching pop keeps it, and the wait ends
			// with the first match.
			js[0] = next != null && next.contains(function) ? next : js[0];
			return js[0] != null;
		});
		return js[0];
	}

	/** Signs in, opens 知识库 of the 办公 tab and waits for its top folder. */
	private RepositoryActivity repository() throws Exception {
		RepositoryActivity repository = fromHome("办公", R.id.office_affair_list, "知识库", RepositoryActivity.class);
		// The top folder loads after the screen opens, so wait until it has rows.
		waitFor(() -> !names(repository).isEmpty());
		return repository;
	}

	/** Signs in, opens the Home tab and taps the row of its block: the screen it starts. */
	private <T extends Activity> T fromHome(String title, int block, String row, Class<T> screen) throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, title);
		tapRow((ListView) home.findViewById(block), row);
		return user.follow(home, screen).get();
	}

	/** Opens a folder of the list and waits for its entries. */
	private static void open(RepositoryActivity repository, String folder) throws Exception {
		List<String> before = names(repository);
		tapRow(list(repository), folder);
		// Waits for the list to change; a folder whose entries match the current ones would not
		// end this wait.
		waitFor(() -> !names(repository).equals(before));
	}

	private static ListView list(Activity screen) {
		// The download screen keeps its rows in a list with a different id.
		return list(screen, screen instanceof DownloadActivity ? R.id.repository_filelist_download : R.id.repository_filelist);
	}

	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The names of a repository list's rows, as shown. */
	private static List<String> names(Activity screen) {
		ListAdapter rows = list(screen).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time; rows without a
			// name view are skipped.
			View row = rows.getView(i, null, list(screen));
			if (row != null && row.findViewById(R.id.item_repository_name) != null) {
				names.add(((TextView) row.findViewById(R.id.item_repository_name)).getText().toString());
			}
		}
		return names;
	}

	private static String sorted(List<String> names) {
		// Sorts the given list in place before printing it.
		java.util.Collections.sort(names);
		return names.toString();
	}

	/** The progress a download's row shows, or null when it shows none (done). */
	private static String progress(DownloadActivity downloads, String name) {
		TextView progress = (TextView) row(list(downloads), name).findViewById(R.id.item_repository_progress);
		return progress.getVisibility() == View.VISIBLE ? progress.getText().toString() : null;
	}

	private static boolean downloaded(String id) {
		DownloadBeanDALEx bean = DownloadBeanDALEx.get().queryById(id);
		// A null bean means the download was never queued.
		return bean != null && bean.getDownloadstate() == DownloadBeanDALEx.STATE_DOWNLOAD_DONE;
	}

	private static File file(String name) {
		// Where downloaded documents are saved; names are id plus extension, such as R11.pdf.
		return new File(CrmAppContext.BIZDOCPATH, name);
	}

	/** The bytes of a seed file of the stand-in. */
	private static byte[] seed(String fileId) throws Exception {
		// Seed files are kept by their file id, such as F-R11, the value of a record's xwurl.
		return Files.readAllBytes(new File("stubs/documents", fileId).toPath());
	}

	private static JsonObject kept(String area, String id) {
		// The server's current record for the area and id, under 80001.
		return CrmServerStandIn.store().get("80001", area, id);
	}

	/** The page at the address as the web view loads it (with the header CrmToken when given). */
	private static String load(String url, String token) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			connection.setRequestProperty("CrmToken", token);
		}
		// Requires status 200 before reading; a different status fails the test with its code.
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		try {
			// The \A delimiter makes the Scanner return the whole stream as one token; an empty
			// body would throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
