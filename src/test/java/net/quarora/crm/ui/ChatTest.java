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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import java.time.Duration;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.SendQueueDALEx;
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
		// Robolectric's MediaRecorder writes nothing: the run writes what the microphone records
		// to the recorder's file, and holds on past the recorder's one-second tick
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
		// she writes to him and to their group while he is away: it comes in as he signs in
		asWangfang("sendmsgtosomeone", "{msg_key: 'W1', msg_type: 1, receiver: 10001, content: '合同已经发给客户了', xwsendername: '王芳'}");
		asWangfang("sendmsgtogroup", "{groupid: 'G1', msg_key: 'W3', msg_type: 1, msg_formattype: 0, content: '明早九点开周会', xwsendername: '王芳'}");
		HomeActivity home = user.home("demo", "demo123");
		tab(home, "消息");
		final ListView recent = (ListView) home.findViewById(R.id.fragment_message_list);
		waitForRow(recent, "合同已经发给客户了", "1");
		waitForRow(recent, "销售一组", "王芳:明早九点开周会", "1");

		// then a photo, while he is on the tab: pulling the list fetches it
		String url = upload(user.picture());
		asWangfang("sendmsgtosomeone", "{msg_key: 'W2', msg_type: 2, receiver: 10001, content: '" + url + "', xwsendername: '王芳'}");
		AppUser.pullDown(recent);
		waitForRow(recent, "[图片]", "2");
		recent.setSelection(recent.getAdapter().getCount() - 1);
		idle();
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

	@Test
	public void herMessageLoadedAsHisRoomWithHerOpensIsReadOnTheServer() throws Exception {
		// she writes once he is signed in and the sign-in's sync of what is unread is done
		HomeActivity home = user.home("demo", "demo123");
		AppUser.pass(Duration.ofSeconds(1));
		asWangfang("sendmsgtosomeone", "{msg_key: 'W1', msg_type: 1, receiver: 10001, content: '合同已经发给客户了', xwsendername: '王芳'}");
		// the room lists what was sent before the second it loads in (the clock's, which the looper's idling does not move)
		Thread.sleep(1000);

		// her room loads their history, which shows her message
		ChatRoomActivity room = roomWithWangfang(home);
		waitFor(() -> AppUser.shows(lastRow(room), "合同已经发给客户了"));
		// still in the room, the server has it read by him
		waitFor(() -> "[]".equals(CrmServerStandIn.store().get("80001", "chatmessage", "W1").get("unread").toString()));
	}

	@Test
	public void aGroupAddedWithTwoColleaguesIsInBothTheirLists() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		ChatGroupListActivity groups = groupList(home);
		tap(groups, R.id.actionbar_btn_right);
		ChatGroupAddActivity add = user.follow(groups, ChatGroupAddActivity.class).get();
		AppUser.fill(add, R.id.chatgroup_add_let_groupname, "华南项目组");
		pick(add, R.id.chatgroup_add_gridview, "王芳", "刘洋");
		look(add, "chatgroup_add");
		tap(add, R.id.actionbar_btn_right);
		AppUser.waitForAlert("创建群组成功");
		AppUser.confirm(AppUser.dialog());
		ChatRoomActivity room = user.follow(add, ChatRoomActivity.class).get();
		assertEquals("华南项目组(3人)", text(room, R.id.actionbar_title));
		assertEquals("你邀请王芳,刘洋加入了群聊", ((TextView) lastRow(room).findViewById(R.id.item_chatroom_systemmsg)).getText().toString());

		JsonObject group = groupOf(asWangfang("chatgroup/grouplist", "{}"), "华南项目组");
		assertEquals("10001,10002,10003", group.get("groupmembers").getAsString());
		assertEquals(10001, group.get("xwcreateby").getAsInt());
		rowView((ListView) groups.findViewById(R.id.chatGroupListView), "华南项目组");
	}

	@Test
	public void itsCreatorRenamesAGroupAndAddsAndRemovesMembers() throws Exception {
		ChatGroupEditActivity edit = groupSettings(groupRoom(user.home("demo", "demo123"), "客户回访"));
		look(edit, "chatgroup_edit");

		// 群组名称: an empty name is refused, another one is the group's
		tap(edit, R.id.chatgroup_layout_groupname);
		EditGroupNameActivity name = user.followForResult(edit, EditGroupNameActivity.class).get();
		look(name, "chatgroup_name");
		AppUser.fill(name, R.id.chatgroup_edit_let_groupname, "");
		tap(name, R.id.actionbar_btn_right);
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("客户回访", CrmServerStandIn.store().get("80001", "chatgroup", "G2").get("xwgroupName").getAsString());
		AppUser.fill(name, R.id.chatgroup_edit_let_groupname, "重点客户回访");
		tap(name, R.id.actionbar_btn_right);
		AppUser.waitForAlert("修改群名称成功");
		AppUser.confirm(AppUser.dialog());
		user.handBack(name, edit);
		assertEquals("重点客户回访", text(edit, R.id.chatgroup_edit_groupname));

		// 刘洋 in, 王芳 out
		pick(edit, R.id.chatgroup_edit_gridview, "刘洋");
		AppUser.waitFor(members("G2", "10001,10002,10003"));
		tapCell(edit, R.id.chatgroup_edit_gridview, "删除");
		tapCell(edit, R.id.chatgroup_edit_gridview, "王芳");
		AppUser.waitFor(members("G2", "10001,10003"));
		JsonObject hers = groupOf(asWangfang("chatgroup/grouplist", "{}"), "重点客户回访");
		assertEquals(1, hers.get("isexit").getAsInt());
	}

	@Test
	public void aMemberMutesAGroupThenQuitsIt() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		ChatGroupEditActivity edit = groupSettings(groupRoom(home, "销售一组"));
		look(edit, "chatgroup_edit_member");
		// a member's settings: the group's name beside its label, not over it
		View label = AppUser.shown(edit.findViewById(R.id.chatgroup_layout_groupname), "群组名称");
		assertTrue(edit.findViewById(R.id.chatgroup_edit_groupname).getLeft() >= label.getRight());
		CheckBox receive = (CheckBox) edit.findViewById(R.id.chatgroup_edit_ignore);
		assertTrue(receive.isChecked());
		receive.performClick();
		AppUser.waitForAlert("设置成功");
		assertEquals("[\"10001\"]", CrmServerStandIn.store().get("80001", "chatgroup", "G1").get("muted").toString());
		AppUser.confirm(AppUser.dialog());

		tap(edit, R.id.chatgroup_edit_btn_exit);
		AppUser.confirm(AppUser.dialog());
		AppUser.waitForAlert("退出群组成功");
		AppUser.confirm(AppUser.dialog());
		assertTrue(edit.isFinishing());
		assertEquals("10002,10003", CrmServerStandIn.store().get("80001", "chatgroup", "G1").get("groupmembers").getAsString());
		assertEquals("10002,10003", groupOf(asWangfang("chatgroup/grouplist", "{}"), "销售一组").get("groupmembers").getAsString());
		ListView list = (ListView) groupList(home).findViewById(R.id.chatGroupListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			assertTrue(!AppUser.shows(list.getAdapter().getView(i, null, list), "销售一组"));
		}
	}

	@Test
	public void aTextThatCannotGoWaitsInTheSendQueueUntilTheServerAnswers() throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		ChatRoomActivity room = roomWithWangfang(home);
		CrmServerStandIn.down(true);
		write(room, "周五前把报价单发我");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SendQueueDALEx.get().queryFailed().size() == 1;
			}
		});
		assertEquals(View.VISIBLE, lastRow(room).findViewById(R.id.item_chatroom_my_sendstatus_failed).getVisibility());
		assertNull(lastMessage());

		// the server answers again: 我, 发送队列, 重发
		CrmServerStandIn.down(false);
		tab(home, "我");
		tap(home, R.id.fragment_btn_sendqueue);
		SendQueueListActivity queue = user.follow(home, SendQueueListActivity.class).get();
		ListView sending = (ListView) queue.findViewById(R.id.sendqueue_list_sending);
		assertEquals("周五前把报价单发我", ((TextView) sending.getChildAt(0).findViewById(R.id.sendqueue_sending_label)).getText().toString());
		sending.getChildAt(0).findViewById(R.id.sendqueue_sending_resent).performClick();
		assertEquals("周五前把报价单发我", landed(ChatMessageDALEx.ContentType_Text).get("xwcontent").getAsString());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return SendQueueDALEx.get().querySuccessList().size() == 1;
			}
		});
	}

	@Test
	public void anEmptyTextIsNotSent() throws Exception {
		ChatRoomActivity room = roomWithWangfang();
		int requests = CrmServerStandIn.requestCount();
		write(room, "   ");
		assertEquals("不能发送空内容", AppUser.alertText());
		assertEquals(requests, CrmServerStandIn.requestCount());
		assertEquals(0, ((ListView) room.findViewById(R.id.chatroom_listview_conversation)).getAdapter().getCount() - 1);
	}

	@Test
	public void herVoiceClipComesDownWhenTapped() throws Exception {
		// her phone records a clip of two seconds, puts it up and sends it
		File clip = new File(user.app.getCacheDir(), "1700000000000.amr");
		Files.write(clip.toPath(), ("#!AMR\n" + new String(new char[100])).getBytes("US-ASCII"));
		upload(clip);
		asWangfang("sendmsgtosomeone", "{msg_key: 'W5', msg_type: 3, receiver: 10001, content: '2;1700000000000.amr', xwsendername: '王芳'}");

		HomeActivity home = user.home("demo", "demo123");
		tab(home, "消息");
		ListView recent = (ListView) home.findViewById(R.id.fragment_message_list);
		waitForRow(recent, "[语音]", "1");
		tapRow(recent, "王芳");
		ChatRoomActivity room = user.follow(home, ChatRoomActivity.class).get();
		View voice = lastRow(room);
		assertEquals("2''", ((TextView) voice.findViewById(R.id.item_chatroom_friendcontent_voicesecond)).getText().toString());
		assertEquals(View.VISIBLE, voice.findViewById(R.id.item_chatroom_friend_voice_point).getVisibility());
		final File down = new File(CrmAppContext.VOICEPATH, "1700000000000.amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(down.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		voice.findViewById(R.id.item_chatroom_friendcontent_voicelayout).performClick();
		final long length = clip.length();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return down.length() == length;
			}
		});
		AppUser.pass(Duration.ofSeconds(3));
		assertEquals(View.GONE, lastRow(room).findViewById(R.id.item_chatroom_friend_voice_point).getVisibility());

		// she writes again while he is away, once his sign-in's read mark of her clip is on the server (it marks all she sent him):
		// his next sign-in brings her messages again, the clip stays played
		waitFor(() -> "[]".equals(CrmServerStandIn.store().get("80001", "chatmessage", "W5").get("unread").toString()));
		asWangfang("sendmsgtosomeone", "{msg_key: 'W6', msg_type: 1, receiver: 10001, content: '听到了吗', xwsendername: '王芳'}");
		user.restart();
		home = user.home("demo", "demo123");
		tab(home, "消息");
		final ListView again = (ListView) home.findViewById(R.id.fragment_message_list);
		waitFor(() -> AppUser.row(again, "听到了吗") != null);
		tapRow(again, "王芳");
		room = user.follow(home, ChatRoomActivity.class).get();
		look(room, "chatroom_voice_played");
		View played = rowView((ListView) room.findViewById(R.id.chatroom_listview_conversation), "2''");
		assertEquals(View.GONE, played.findViewById(R.id.item_chatroom_friend_voice_point).getVisibility());
	}

	/* ---------------- steps ---------------- */

	/** Home's 办公, 群组: the group list. */
	private ChatGroupListActivity groupList(HomeActivity home) throws Exception {
		tab(home, "办公");
		tap(home, R.id.office_btn_group);
		ChatGroupListActivity groups = user.follow(home, ChatGroupListActivity.class).get();
		look(groups, "chatgroups");
		return groups;
	}

	/** Home's 办公, 群组, the group: its room. */
	private ChatRoomActivity groupRoom(HomeActivity home, String name) throws Exception {
		ChatGroupListActivity groups = groupList(home);
		tapRow((ListView) groups.findViewById(R.id.chatGroupListView), name);
		return user.follow(groups, ChatRoomActivity.class).get();
	}

	/** The room's settings (the bar's right button): the group's members, name and switches. */
	private ChatGroupEditActivity groupSettings(ChatRoomActivity room) throws Exception {
		tap(room, R.id.actionbar_btn_right);
		return user.followForResult(room, ChatGroupEditActivity.class).get();
	}

	/** The member grid's 添加: the colleagues picked from the address book and handed back. */
	private void pick(BasicSherlockActivity screen, int grid, String... names) throws Exception {
		tapCell(screen, grid, "添加");
		ContactMutipleChoiceActivity picker = user.followForResult(screen, ContactMutipleChoiceActivity.class).get();
		for (String name : names) {
			tapChild((ViewGroup) picker.findViewById(R.id.contact_mutiple_listview), name);
		}
		look(picker, "contact_pick");
		tap(picker, R.id.contact_mutiplechoice_submit);
		user.handBack(picker, screen);
	}

	/** Taps the cell of the member grid that shows the text. */
	private static void tapCell(BasicSherlockActivity screen, int grid, String text) {
		tapChild((ViewGroup) screen.findViewById(grid), text);
	}

	/** Taps the row or cell on the screen that shows the text. */
	private static void tapChild(ViewGroup cells, String text) {
		for (int i = 0; i < cells.getChildCount(); i++) {
			if (AppUser.shows(cells.getChildAt(i), text)) {
				cells.getChildAt(i).performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no cell shows " + text);
	}

	/** Whether the stand-in's group has those members. */
	private static Callable<Boolean> members(final String groupid, final String members) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return members.equals(CrmServerStandIn.store().get("80001", "chatgroup", groupid).get("groupmembers").getAsString());
			}
		};
	}

	/** The group of that name in the list. */
	private static JsonObject groupOf(JsonElement groups, String name) {
		for (JsonElement group : groups.getAsJsonArray()) {
			if (name.equals(group.getAsJsonObject().get("xwgroupName").getAsString())) {
				return group.getAsJsonObject();
			}
		}
		throw new AssertionError("no group " + name + " in " + groups);
	}

	/** Home, 办公, 通讯录, 王芳, 发消息: the room with her. */
	private ChatRoomActivity roomWithWangfang() throws Exception {
		return roomWithWangfang(user.home("demo", "demo123"));
	}

	private ChatRoomActivity roomWithWangfang(HomeActivity home) throws Exception {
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
	private static void waitForRow(ListView list, String content, String unread) throws Exception {
		waitForRow(list, "王芳", content, unread);
	}

	/** Runs the app until the list's row of the chat shows the content and the unread count. */
	private static void waitForRow(final ListView list, final String title, final String content, final String unread) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (AppUser.shows(row, title) && AppUser.shows(row, content) && AppUser.shows(row, unread)) {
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

	/** 王芳's phone uploads the file (filequery, then one chunk) under its name less its extension; answers its address. */
	private static String upload(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		String id = file.getName().substring(0, file.getName().lastIndexOf('.'));
		String session = wangfang();
		answer(request("filequery", session), ("{fileobj: {fileid: '" + id + "', length: " + bytes.length + ", filename: '"
				+ file.getName() + "'}}").getBytes("UTF-8"));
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
		write(room, words);
		return landed(ChatMessageDALEx.ContentType_Text);
	}

	private static void write(ChatRoomActivity room, String words) {
		type(room, R.id.chatroom_edt_content, words);
		idle();
		tap(room, R.id.chatroom_btn_send);
	}

	/** Runs the app until a message of the content type lands on the stand-in and is sent; answers it. */
	private static JsonObject landed(final int contentType) throws Exception {
		final JsonObject[] landed = new JsonObject[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				landed[0] = lastMessage();
				if (landed[0] == null || landed[0].get("xwcontenttype").getAsInt() != contentType) {
					return false;
				}
				// and the app has taken the answer: the message is sent
				ChatMessageDALEx sent = ChatMessageDALEx.get().queryMessageById(landed[0].get("xwmessageid").getAsString());
				return sent != null && sent.getMessageSendStatus() == ChatMessageDALEx.Status_Success;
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
