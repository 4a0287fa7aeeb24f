package net.quarora.crm.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.PluginDALEx;
import net.quarora.crm.ui.PluginInfoActivity;

/**
 * A plugin page in PluginInfoActivity calls one of the app's plugins through Cordova's bridge:
 * the page enables the bridge, the call goes through the PluginManager, and the plugin's answer
 * comes back to the page through the bridge's message queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBridgeTest {

	@Test
	public void pageCallsPluginInfoServiceThroughTheBridge() throws Exception {
		// the plugin as its download leaves it: unpacked in its folder under PLUGINPATH
		PluginDALEx plugin = new PluginDALEx();
		plugin.setPluginversionid("pv-1");
		plugin.setPluginname("费用报销");
		plugin.setPluginpkg("expense");
		// The folder must be named after pluginpkg: the page is expected to load from
		// PLUGINPATH/expense/add.html, so the running plugin's pkg decides where the page is
		// looked for.
		File page = new File(CrmAppContext.PLUGINPATH + "/expense/add.html");
		page.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(page);
		out.write("<html><body><script src=\"../cordova.js\"></script></body></html>".getBytes("UTF-8"));
		out.close();

		// opened as the workflow type list opens a plugin's page
		Intent intent = CordovaIntentUtil.makeNavigationIntent("", "add.html",
				new HashMap<String, Object>(), new HashMap<String, Object>());
		intent.setClass(RuntimeEnvironment.getApplication(), PluginInfoActivity.class);
		CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
		// Set before the activity is built, because setup() runs its creation and the URL it loads
		// comes from this running plugin's pkg.
		cache.setRunningPlugin(plugin);
		cache.setPluginBizID("", 3);
		PluginInfoActivity activity = Robolectric.buildActivity(PluginInfoActivity.class, intent).setup().get();
		// Runs what the activity posted to the main looper, so the page load has happened before
		// its URL is checked.
		shadowOf(Looper.getMainLooper()).idle();

		CordovaWebView webview = activity.getWebView();
		assertNotNull("no plugins on the page's web view", webview.pluginManager);
		assertEquals("file://" + CrmAppContext.PLUGINPATH + "/expense/add.html", shadowOf(webview).getLastLoadedUrl());

		// as cordova.js on the page does through its prompt: enable the bridge (polling mode), exec
		// through the plugin manager, take the queued messages (the bridge is package-private)
		Field field = CordovaWebView.class.getDeclaredField("bridge");
		field.setAccessible(true);
		CordovaBridge bridge = (CordovaBridge) field.get(webview);
		// Until gap_init sets a bridge mode, the queue does not keep native-to-JS messages, and
		// popAndEncode would find no answer.
		bridge.promptOnJsPrompt("file://", "0", "gap_init:0");
		// The callback id must match the one in the expected head below. "[]" passes no arguments.
		webview.pluginManager.exec("PluginInfoService", "pluginInfo", "PluginInfoService1", "[]");
		String messages = bridge.getMessageQueue().popAndEncode(false);

		// one message: "<length> S01 <callbackId> <JSON>", a success (status OK) that ends the call
		assertNotNull("the plugin's answer did not reach the web view", messages);
		String head = "S01 PluginInfoService1 ";
		assertTrue(messages, messages.contains(head));
		// Reads from the head to the end, which holds only while the answer is the one message in
		// the queue.
		JSONObject answer = new JSONObject(messages.substring(messages.indexOf(head) + head.length()));
		assertEquals("expense", answer.getString("pluginpkg"));
		assertEquals("费用报销", answer.getString("pluginname"));
		assertEquals("pv-1", answer.getString("pluginversionid"));
	}
}
