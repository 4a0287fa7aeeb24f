package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.idle;
import static net.quarora.crm.AppUser.look;
import static net.quarora.crm.AppUser.tab;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.tapRow;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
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
		type(room, R.id.chatroom_edt_content, "明天上午十点见客户");
		idle();
		tap(room, R.id.chatroom_btn_send);
		JsonObject text = landed(ChatMessageDALEx.ContentType_Text);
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

	/* ---------------- steps ---------------- */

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
