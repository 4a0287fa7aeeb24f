/*
 * Drives the check-in flow end to end under Robolectric. Each test places the device with at(),
 * which simulates a GPS fix and adds an entry to Places.known, then opens the check-in screen
 * through openCheckIn. It then checks what the screens show and what lands in CrmServerStandIn's
 * store. Places replaces Geocoder for the whole class through @Config: a reverse lookup returns
 * the nearest known place within 0.01 degrees, and a name lookup returns places by address
 * containment. Places.known is static, so nowhere() clears it before each test, and a place must
 * be added before the app's location request that should find it. The list helpers skip header and
 * footer views, so their indexes count data rows only.
 */
package net.quarora.crm.ui;

import static net.quarora.crm.AppUser.alertText;
import static net.quarora.crm.AppUser.tap;
import static net.quarora.crm.AppUser.text;
import static net.quarora.crm.AppUser.type;
import static net.quarora.crm.AppUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Markers;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import net.quarora.crm.AppUser;
import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.standin.CrmServerStandIn;
import net.quarora.crm.ui.map.MapDisplayActivity;
import net.quarora.crm.ui.map.MapPickActivity;

/**
 * Check-in from Home's Office tab (办公 → 打卡), signed in as demo, at a place the run puts the
 * device: the location through Robolectric's LocationManager, the address through the Geocoder
 * (answered from the places of the run), which the Baidu stand-in hands on to. Then the records
 * (记录: mine and my team's) and a record's page with its map; and a place picked on the map and
 * shown, for a location message in chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckInTest.Places.class)
public class CheckInTest {

	/**
	 * The device's place in most tests. Assertions rebuild the expected texts from these doubles,
	 * and Double.toString prints them as written, e.g. "23.1291;113.2644".
	 */
	static final double LATITUDE = 23.1291;
	static final double LONGITUDE = 113.2644;
	/**
	 * The address the geocoder answers for that point, and the text the screens and the saved
	 * record must show.
	 */
	static final String ADDRESS = "广东省广州市越秀区府前路1号";

	/**
	 * Each test uses this rule's helpers to sign in, follow the activities a screen starts, take
	 * photos and hand back results.
	 */
	@Rule
	public AppUser user = new AppUser();

	@Before
	public void nowhere() {
		// The list is static and outlives a test, so without this a place added by an earlier test
		// could still answer a lookup.
		Places.known.clear();
	}

	@Test
	public void checkInWithThePlaceFoundAndAPhoto() throws Exception {
		at(LATITUDE, LONGITUDE, ADDRESS);
		checkIn(openCheckIn(user), "到客户处上班");

		final List<JsonObject> landed = new ArrayList<JsonObject>();
		// The send happens in the background, so this polls the store until an attendance record
		// carries the remark. Matches are added on every poll, but only the first one is read
		// afterwards.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Object record : CrmServerStandIn.store().list("80001", "attendance")) {
					if ("到客户处上班".equals(((JsonObject) record).get("xwremark").getAsString())) {
						landed.add((JsonObject) record);
					}
				}
				return !landed.isEmpty();
			}
		});
		JsonObject record = landed.get(0);
		assertEquals(ADDRESS, record.get("xwaddress").getAsString());
		// The GPS text is stored as latitude and longitude joined by ";".
		assertEquals(LATITUDE + ";" + LONGITUDE, record.get("xwgps").getAsString());
		// checkIn taps the on-duty button, which is saved as attend type 0.
		assertEquals(0, record.get("xwattendtype").getAsInt());
		// 10001 is the signed-in user's number, the same one ColleaguesTest reads for the user's
		// own record.
		assertEquals("10001", record.get("xwusernumber").getAsString());
		// The photo is uploaded first and the record keeps its download URL; the message argument
		// prints the actual value if the check fails.
		assertTrue(record.get("xwimage").getAsString(), record.get("xwimage").getAsString().contains("filedownload?fileid="));
	}

	@Test
	public void myRecordsWithTheirPhotoAndPlace() throws Exception {
		at(LATITUDE, LONGITUDE, ADDRESS);
		MySelfCheckInSucceedActivity done = checkIn(openCheckIn(user), "到客户处上班");
		tap(done, R.id.checkin_result_review);
		MySelfCheckInRecordActivity records = user.follow(done, MySelfCheckInRecordActivity.class).get();

		// this month's: mine just now, and the one the server had (fetched as the list opens)
		ListView mine = (ListView) records.findViewById(R.id.checkinrecord_list_my);
		// Two rows are expected: the record just made and the one the store already held.
		waitForRows(mine, 2);
		AppUser.look(records, "checkin_records");
		// The order of the two rows is not relied on, so the new row is found by its address and
		// the other one is at 1 - row.
		final int row = ADDRESS.equals(rowText(mine, 0, R.id.item_checkin_address)) ? 0 : 1;
		assertEquals("上班", rowText(mine, row, R.id.item_checkin_duty));
		assertEquals("到客户处上班", rowText(mine, row, R.id.item_checkin_mark));
		assertEquals("广东省广州市天河区天河路385号", rowText(mine, 1 - row, R.id.item_checkin_address));
		// The view is built with no convertView and the image loads asynchronously, so the test
		// waits until the loader's rounded drawable is set on it.
		final ImageView photo = (ImageView) mine.getAdapter().getView(row, null, mine).findViewById(R.id.item_checkin_photo);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
			}
		});

		AppUser.tapRow(mine, row);
		MySelfCheckInDetailActivity detail = user.follow(records, MySelfCheckInDetailActivity.class).get();
		AppUser.look(detail, "checkin_detail");
		assertEquals(ADDRESS, text(detail, R.id.myself_checkin_location));
		assertEquals("上班", text(detail, R.id.myself_checkin_detail));
		assertEquals("到客户处上班", text(detail, R.id.myself_checkin_remarkdetail));
		// Markers.on(...).toString() lists each marker as "latitude;longitude;address" inside
		// brackets.
		assertEquals("[" + LATITUDE + ";" + LONGITUDE + ";" + ADDRESS + "]", Markers.on((MapView) detail.findViewById(R.id.bmapView)).toString());

		// last month's: none
		detail.onBackPressed();
		// The same ListView is asserted after the switch, so changing the month refills this list
		// rather than opening another screen.
		tap(records, R.id.actionbar_btn_right);
		assertEquals(0, rows(mine));
	}

	@Test
	public void myTeamsRecordsByName() throws Exception {
		// No place is set here: the test only reads records that already exist, and the check-in
		// screen is just the way in.
		MySelfCheckInActivity checkIn = openCheckIn(user);
		// On the check-in screen, the title bar's right button opens the records.
		tap(checkIn, R.id.actionbar_btn_right);
		MySelfCheckInRecordActivity records = user.follow(checkIn, MySelfCheckInRecordActivity.class).get();
		AppUser.titleMenu(records, "下属的打卡");
		// The team's records use a separate list from the user's own.
		ListView team = (ListView) records.findViewById(R.id.checkinrecord_list_sub);
		waitForRows(team, 2);
		AppUser.look(records, "checkin_records_team");
		// 王芳's, newest first
		assertEquals("王芳", rowText(team, 0, R.id.item_checkin_username));
		assertEquals("下班", rowText(team, 0, R.id.item_checkin_duty));
		assertEquals("广东省广州市越秀区中山五路219号", rowText(team, 1, R.id.item_checkin_address));

		// tapRow takes an adapter position, so adding the header count gives the second data row,
		// the older record whose address is checked above.
		AppUser.tapRow(team, team.getHeaderViewsCount() + 1);
		MySelfCheckInDetailActivity detail = user.follow(records, MySelfCheckInDetailActivity.class).get();
		assertEquals("拜访客户前打卡", text(detail, R.id.myself_checkin_remarkdetail));
		assertEquals("[23.1265;113.269;广东省广州市越秀区中山五路219号]", Markers.on((MapView) detail.findViewById(R.id.bmapView)).toString());

		// Running a search for a name fragment that matches no team record must leave the list
		// empty.
		records.searchView_sub.getEditText().setText("李");
		records.searchView_sub.getTextButton().performClick();
		// settle lets the search finish before the rows are counted.
		AppUser.settle();
		assertEquals(0, rows(team));
	}

	@Test
	public void pickAPlaceOnTheMapAndShowIt() throws Exception {
		at(LATITUDE, LONGITUDE, ADDRESS);
		// The two places are 0.003 degrees apart in latitude, which is inside the 0.01 limit. The
		// reverse lookup therefore relies on getFromLocation choosing the nearer place, not the
		// first one it meets.
		place(23.1321, 113.2644, "广东省广州市越秀区北京路");
		// a location message to 王芳: 办公 → 通讯录 → 王芳 → 发消息 → 位置
		HomeActivity home = user.home("demo", "demo123");
		AppUser.tab(home, "办公");
		tap(home, R.id.office_btn_contact);
		ContactListActivity contacts = user.follow(home, ContactListActivity.class).get();
		ListView list = (ListView) contacts.findViewById(R.id.contactListView);
		// Only data positions, from past the headers, are scanned; each item is a ContactDALEx and
		// the matching one is tapped.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if ("王芳".equals(((ContactDALEx) list.getAdapter().getItem(i)).getUsername())) {
				AppUser.tapRow(list, i);
			}
		}
		ContactDetailActivity colleague = user.follow(contacts, ContactDetailActivity.class).get();
		tap(colleague, R.id.contact_detail_btn_chat);
		ChatRoomActivity room = user.follow(colleague, ChatRoomActivity.class).get();
		tap(room, R.id.chatroom_img_more);
		tap(room, R.id.chatroom_more_location);

		// the map starts at the device's place; a long press picks another
		MapPickActivity pick = user.followForResult(room, MapPickActivity.class).get();
		MapView map = (MapView) pick.findViewById(R.id.bmapView);
		assertEquals("[" + LATITUDE + ";" + LONGITUDE + ";" + ADDRESS + "]", Markers.on(map).toString());
		// The press lands 150 pixels above the map's middle, and the marker placed there must
		// carry the second place's address.
		AppUser.longPress(map, map.getWidth() / 2f, map.getHeight() / 2f - 150);
		AppUser.look(pick, "map_pick");
		// Only the address ending is checked, because the picked coordinates come from converting
		// the pressed pixel on the map.
		assertTrue(Markers.on(map).toString(), Markers.on(map).get(0).endsWith(";广东省广州市越秀区北京路"));
		tap(pick, R.id.actionbar_btn_right);
		user.handBack(pick, room);

		ListView messages = (ListView) room.findViewById(R.id.chatroom_listview_conversation);
		// The location message just sent is the conversation's last item.
		int last = messages.getAdapter().getCount() - 1;
		View message = messages.getAdapter().getView(last, null, messages);
		assertEquals("广东省广州市越秀区北京路", ((TextView) message.findViewById(R.id.item_chatroom_mycontent_locationaddress)).getText().toString());
		message.performClick();
		MapDisplayActivity shown = user.follow(room, MapDisplayActivity.class).get();
		AppUser.look(shown, "map_display");
		// The display screen must show exactly the markers of the pick screen's map.
		assertEquals(Markers.on(map), Markers.on((MapView) shown.findViewById(R.id.bmapView)));
	}

	@Test
	public void withoutALocationOrAPhotoNothingIsSent() throws Exception {
		LocationManager locations = (LocationManager) user.app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the first location attempt fails, which shows the failure text
		// and the retry alert checked below.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MySelfCheckInActivity checkIn = openCheckIn(user);
		assertEquals("定位失败", text(checkIn, R.id.myself_checkin_address));
		assertEquals("获取定位失败，需要重新进行定位吗？", alertText());
		tap(checkIn, R.id.myself_checkin_onduty);
		// An on-duty tap without a location only shows a toast.
		assertEquals("请定位", ShadowToast.getTextOfLatestToast());

		// located when the app tries again, but no photo is taken
		at(LATITUDE, LONGITUDE, ADDRESS);
		// Confirming the alert makes the app locate again; this time it gets the fix and the
		// address that at() just set.
		AppUser.confirm(AppUser.dialog());
		assertEquals(ADDRESS, text(checkIn, R.id.myself_checkin_address));
		tap(checkIn, R.id.myself_checkin_offduty);
		// With a location but no photo, the off-duty tap is refused as well.
		assertEquals("请拍照", ShadowToast.getTextOfLatestToast());

		// No success screen was started.
		assertNull(shadowOf(checkIn).getNextStartedActivity());
		// The store holds three attendance records before any check-in, so an unchanged count
		// means nothing was sent.
		assertEquals(3, CrmServerStandIn.store().list("80001", "attendance").size());
	}

	/** Takes a photo on the check-in screen and checks in on duty with the remark. */
	private MySelfCheckInSucceedActivity checkIn(MySelfCheckInActivity checkIn, String remark) throws Exception {
		// Callers must place the device with at() first, because the screen must already show the
		// located address.
		assertEquals(ADDRESS, text(checkIn, R.id.myself_checkin_address));
		tap(checkIn, R.id.myself_checkin_takephoto);
		user.takePhoto(checkIn);
		type(checkIn, R.id.myself_checkin_remark, remark);
		AppUser.look(checkIn, "checkin");
		// On duty, which the saved record keeps as attend type 0 and the lists show as the on-duty
		// text.
		tap(checkIn, R.id.myself_checkin_onduty);
		MySelfCheckInSucceedActivity done = user.follow(checkIn, MySelfCheckInSucceedActivity.class).get();
		AppUser.look(done, "checkin_succeed");
		return done;
	}

	/** The rows of the list's data (no headers). */
	private static int rows(ListView list) {
		// For example, 5 adapter items with 1 header and no footer give 4 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polls until the count matches exactly; a list that grows past n keeps the wait
				// going.
				return rows(list) == n;
			}
		});
	}

	/** A text of the list's data row i, as shown. */
	private static String rowText(ListView list, int i, int id) {
		// Adding the header count makes i = 0 the first data row; a null convertView builds a
		// fresh row on every call.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Signs in as demo and opens 打卡 on the Office tab. */
	static MySelfCheckInActivity openCheckIn(AppUser user) throws Exception {
		HomeActivity home = user.home("demo", "demo123");
		AppUser.tab(home, "办公");
		ListView blocks = (ListView) home.findViewById(R.id.office_checkin_list);
		// The first block of the Office tab's check-in list opens the check-in screen.
		blocks.performItemClick(blocks.getAdapter().getView(0, null, blocks), 0, 0);
		return user.follow(home, MySelfCheckInActivity.class).get();
	}

	/** Puts the device at the place: a fresh GPS fix there, and the address the geocoder knows for it. */
	static void at(double latitude, double longitude, String address) {
		place(latitude, longitude, address);
		// This is a static method with no rule at hand, so it gets the application from
		// RuntimeEnvironment.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled again because a test may have turned it off earlier, as the no-location
		// test does before calling this.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// An accuracy value and the current wall-clock and elapsed-realtime times make this a
		// fresh fix.
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(fix);
	}

	/** A place the geocoder knows. */
	static void place(double latitude, double longitude, String address) {
		Address place = new Address(Locale.CHINA);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		place.setAddressLine(0, address);
		Places.known.add(place);
	}

	/** The device's geocoder, answering from the places the run knows: the nearest one to a point, the one named. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Shared by every Geocoder instance and every test in the run, and emptied by nowhere().
		 */
		static final List<Address> known = Collections.synchronizedList(new ArrayList<Address>());

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected void getFromLocation(double latitude, double longitude, int max, Geocoder.GeocodeListener listener) {
			Address nearest = null;
			double distance = 0.01;
			for (Address place : known) {
				double d = Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
				if (d < distance) {
					nearest = place;
					distance = d;
				}
			}
			listener.onGeocode(nearest == null ? new ArrayList<Address>() : Collections.singletonList(nearest));
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<Address>();
			for (Address place : known) {
				// A place matches when its address line is contained in the queried name, so a
				// longer query that includes the address still finds it; max is ignored.
				if (name.contains(place.getAddressLine(0))) {
					found.add(place);
				}
			}
			listener.onGeocode(found);
		}
	}
}
