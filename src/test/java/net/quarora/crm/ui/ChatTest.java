package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.idle;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.settle;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.ui.map.MapPickActivity;
import net.quarora.crm.util.voice.VoiceRecorder;

/**
 * Chat, signed in as demo with 王芳 (10002): messages sent from her page (办公 → 通讯录 → 王芳 → 发消息)
 * and to a group, and what she sends coming in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Rule
	public AppUser user = new AppUser();

	@Test
	public void aTextToAColleagueShowsInTheRoomAndLandsForHer() throws Exception {
		ChatRoomActivity room = roomWithWangfang();
		look(room, "chatroom");
		JsonObject text = say(room, "明天上午十点见客户");
		assertEquals("明天上午十点见客户", text.get("xwcontent").getAsString());
		assertEquals("10002", text.get("receiver").getAsString());
		assertEquals(10001, text.get("xwsender").getAsInt());
		View row = lastRow(room);
		assertEquals("明天上午十点见客户", ((TextView) row.findViewById(R.id.item_chatroom_mycontent_text)).getText().toString());
		look(room, "chatroom_sent");
	}

	@Test
	public void aVoiceClipAndAPhotoGoUpAndLandForHer() throws Exception {
		// a phone with a card and room on it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ChatRoomActivity room = roomWithWangfang();

		// 按住说话: three seconds into the microphone
		tap(room, R.id.chatroom_img_voice);
		View hold = room.findViewById(R.id.chatroom_btn_voice);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		String clip = VoiceRecorder.getInstance().getCurrentAudioFilePath();
		FileOutputStream out = new FileOutputStream(clip);
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.write(new byte[3 * 50 * 13]);
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Thread.sleep(1500);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));
		JsonObject voice = landed(ChatMessageDALEx.ContentType_Voice);
		String name = new File(clip).getName();
		assertEquals("3;" + name, voice.get("xwcontent").getAsString());
		assertEquals(new File(clip).length(), CrmServerStandIn.store().get("80001", "file", name.replace(".amr", "")).get("length").getAsLong());
		assertEquals("3''", ((TextView) lastRow(room).findViewById(R.id.item_chatroom_mycontent_voicesecond)).getText().toString());

		// 图片: one from the album
		tap(room, R.id.chatroom_img_more);
		tap(room, R.id.chatroom_more_pic);
		user.pickPhoto(room);
		JsonObject photo = landed(ChatMessageDALEx.ContentType_Pic);
		assertTrue(photo.get("xwcontent").getAsString(), photo.get("xwcontent").getAsString().contains("filedownload?fileid="));
		assertEquals("10002", photo.get("receiver").getAsString());
		View row = lastRow(room);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_chatroom_my_layout).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.item_chatroom_mycontent_pic)).getDrawable());
		look(room, "chatroom_media");
	}

	@Test
	@Config(shadows = CheckInTest.Places.class)
	public void aTextAndAPlaceToAGroupLandForItsMembers() throws Exception {
		CheckInTest.at(CheckInTest.LATITUDE, CheckInTest.LONGITUDE, CheckInTest.ADDRESS);
		ChatRoomActivity room = groupRoom(user.home("demo", "demo123"), "销售一组");
		look(room, "chatroom_group");
		assertEquals("销售一组(3人)", text(room, R.id.actionbar_title));
		JsonObject text = say(room, "下午三点在三楼开会");
		assertEquals("G1", text.get("xwgroupid").getAsString());
		assertEquals("[\"10002\",\"10003\"]", text.get("unread").toString());

		// 位置: the device's place, as the map picks it
		tap(room, R.id.chatroom_img_more);
		tap(room, R.id.chatroom_more_location);
		MapPickActivity pick = user.followForResult(room, MapPickActivity.class).get();
		tap(pick, R.id.actionbar_btn_right);
		user.handBack(pick, room);
		JsonObject place = landed(ChatMessageDALEx.ContentType_Location);
		assertEquals("G1", place.get("xwgroupid").getAsString());
		assertTrue(place.get("xwcontent").getAsString(), place.get("xwcontent").getAsString().endsWith(";" + CheckInTest.ADDRESS));
		assertEquals(CheckInTest.ADDRESS, ((TextView) lastRow(room).findViewById(R.id.item_chatroom_mycontent_locationaddress)).getText().toString());
	}

	@Test
	public void herMessagesComeInWithTheirCountWhichClearsWhenRead() throws Exception {
		// she writes while demo is away: the message waits for him, and comes in as he signs in
		asWangfang("sendmsgtosomeone", "{msg_key: 'W1', msg_type: 1, receiver: 10001, content: '合同已经发给客户了', xwsendername: '王芳'}");
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "消息");
		final ListView recent = (ListView) home.findViewById(R.id.fragment_message_list);
		waitForRow(recent, "合同已经发给客户了", "1");

		// then a photo, while he is on the tab: pulling the list fetches it
		String url = upload(user.picture());
		asWangfang("sendmsgtosomeone", "{msg_key: 'W2', msg_type: 2, receiver: 10001, content: '" + url + "', xwsendername: '王芳'}");
		AppUser.pullDown(recent);
		waitForRow(recent, "[图片]", "2");
		look(home, "messages");

		// her room shows both; the photo opens full size
		tapRow(recent, "王芳");
		ActivityController<ChatRoomActivity> room = user.follow(home, ChatRoomActivity.class);
		look(room.get(), "chatroom_received");
		View photo = lastRow(room.get()).findViewById(R.id.item_chatroom_friendcontent_pic);
		photo.performClick();
		ImagePreviewActivity preview = user.follow(room.get(), ImagePreviewActivity.class).get();
		final ViewPager pages = (ViewPager) preview.findViewById(R.id.image_preview_pager);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageView page = (ImageView) pages.getChildAt(0);
				return page != null && page.getDrawable() instanceof BitmapDrawable;
			}
		});
		look(preview, "image_preview");

		// read: the count is gone here and on the server
		room.pause().stop().destroy();
		settle();
		assertEquals(View.GONE, rowView(recent, "王芳").findViewById(R.id.item_recently_notice).getVisibility());
		assertEquals("[]", CrmServerStandIn.store().get("80001", "chatmessage", "W2").get("unread").toString());
	}

	/* ---------------- steps ---------------- */

	/** Home's 办公, 群组, the group: its room. */
	private ChatRoomActivity groupRoom(HomeActivity home, String name) throws Exception {
		tab(home, "办公");
		tap(home, R.id.office_btn_group);
		ChatGroupListActivity groups = user.follow(home, ChatGroupListActivity.class).get();
		look(groups, "chatgroups");
		tapRow((ListView) groups.findViewById(R.id.chatGroupListView), name);
		return user.follow(groups, ChatRoomActivity.class).get();
	}

	/** Home, 办公, 通讯录, 王芳, 发消息: the room with her. */
	private ChatRoomActivity roomWithWangfang() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "办公");
		tap(home, R.id.office_btn_contact);
		ContactListActivity list = user.follow(home, ContactListActivity.class).get();
		tapRow((ListView) list.findViewById(R.id.contactListView), "王芳");
		ContactDetailActivity page = user.follow(list, ContactDetailActivity.class).get();
		tap(page, R.id.contact_detail_btn_chat);
		return user.follow(page, ChatRoomActivity.class).get();
	}

	private static View lastRow(ChatRoomActivity room) {
		ListView messages = (ListView) room.findViewById(R.id.chatroom_listview_conversation);
		return messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
	}

	/** The row of the list that shows the text. */
	private static View rowView(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppUser.shows(row, text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Runs the app until the list's row of 王芳 shows the content and the unread count. */
	private static void waitForRow(final ListView list, final String content, final String unread) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (AppUser.shows(row, "王芳") && AppUser.shows(row, content) && AppUser.shows(row, unread)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/* ---------------- 王芳's phone ---------------- */

	/** Posts to the API as 王芳's phone does, signed in on it; answers the reply's response_params. */
	private static JsonElement asWangfang(String api, String json) throws Exception {
		return answer(request(api, wangfang()), json.getBytes("UTF-8"));
	}

	/** 王芳's phone uploads the file (filequery, then one chunk); answers its address. */
	private static String upload(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		String id = file.getName().replace(".jpg", "");
		String session = wangfang();
		answer(request("filequery", session), ("{fileobj: {fileid: '" + id + "', length: " + bytes.length + ", filename: '"
				+ file.getName() + "', contenttype: 'image/jpeg'}}").getBytes("UTF-8"));
		HttpURLConnection chunk = request("fileupload", session);
		chunk.setRequestProperty("Content-Type", "application/octet-stream");
		chunk.setRequestProperty("fileid", id);
		chunk.setRequestProperty("chunk", "1");
		chunk.setRequestProperty("range", "1-" + bytes.length);
		return answer(chunk, bytes).getAsJsonObject().get("url").getAsString();
	}

	/** A session of 王芳's. */
	private static String wangfang() throws Exception {
		JsonElement login = answer(request("login", ""), "{accountobj: {usernumber: 'wangfang', password: 'demo123'}}".getBytes("UTF-8"));
		return login.getAsJsonObject().get("sessionid").getAsString();
	}

	private static HttpURLConnection request(String api, String session) throws Exception {
		HttpURLConnection request = (HttpURLConnection) new URL(CrmServerStandIn.getBaseUrl() + api).openConnection();
		request.setRequestMethod("POST");
		request.setDoOutput(true);
		request.setRequestProperty("session", session);
		request.setRequestProperty("Content-Type", "application/json");
		return request;
	}

	private static JsonElement answer(HttpURLConnection request, byte[] body) throws Exception {
		OutputStream out = request.getOutputStream();
		out.write(body);
		out.close();
		Scanner reply = new Scanner(request.getInputStream(), "UTF-8").useDelimiter("\\A");
		return JsonParser.parseString(reply.next()).getAsJsonObject().get("response_params");
	}

	/** Types the text and sends it; answers the message that landed on the stand-in. */
	private static JsonObject say(ChatRoomActivity room, String words) throws Exception {
		type(room, R.id.chatroom_edt_content, words);
		idle();
		tap(room, R.id.chatroom_btn_send);
		return landed(ChatMessageDALEx.ContentType_Text);
	}

	/** Runs the app until a message of the content type lands on the stand-in; answers it. */
	private static JsonObject landed(final int contentType) throws Exception {
		final JsonObject[] landed = new JsonObject[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				landed[0] = lastMessage();
				return landed[0] != null && landed[0].get("xwcontenttype").getAsInt() == contentType;
			}
		});
		return landed[0];
	}

	/** The message kept last on the stand-in, or null when none was sent since the seed. */
	private static JsonObject lastMessage() {
		com.google.gson.JsonArray all = CrmServerStandIn.store().list("80001", "chatmessage");
		JsonObject last = all.get(all.size() - 1).getAsJsonObject();
		return "M1".equals(last.get("xwmessageid").getAsString()) ? null : last;
	}
}
