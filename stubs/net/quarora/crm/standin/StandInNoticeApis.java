/*
 * Stand-in for the CRM server's notice and CRM team APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): the notices (list by send time, detail, a new one, the pinned ones the caller
 * has not read) and the team posts (list, detail, the posts not yet delivered to the caller and
 * their delivery). Notices are the records of the area "notice" (NoticeDALEx shape, a pinned one
 * with xwtopmost 1), team posts those of "crmteam" (CRMTeamDALEx shape); a notice read by an
 * account is kept in "noticeread", a post delivered to an account in "crmteamreceived". The
 * photos of a page are its img elements, each with the photo's file id in alt; those and the
 * heads (xwheadimg, xwhead) of the seeded records get a picture among the stand-in's files. Each
 * answer has the shape of the app's entity class named beside it.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInNoticeApis {

	static final String ERROR_NO_NOTICE = "-25191";
	static final String ERROR_NO_CRMTEAM = "-25192";
	/** the notices of one answer of notice/receivernotice, the posts of one of crmteam/crmteamlist */
	static final int PAGE = 20;
	private static final Pattern PHOTO = Pattern.compile("<img[^>]*\\balt=\"([^\"]+)\"");

	private StandInNoticeApis() {
	}

	static void register(final CrmServerStandIn server) throws IOException {
		seedPhotos(server);

		// ReceiverNoticeEntity: {xwnoticeid, xwcreatetime}: NoticeDALEx[], newest first, sent at or
		// before the time (none: all), after the notice named (the page before it), each with the
		// caller's receive status (2: read)
		server.register("notice/receivernotice", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> notices = newestFirst(call.list("notice"), "xwsendtime", "xwnoticeid");
				String time = call.arg("xwcreatetime");
				int from = after(notices, "xwnoticeid", call.arg("xwnoticeid"));
				JsonArray list = new JsonArray();
				for (int i = from; i < notices.size() && list.size() < PAGE; i++) {
					JsonObject notice = notices.get(i);
					if (time.length() == 0 || notice.get("xwsendtime").getAsString().compareTo(time) <= 0) {
						list.add(withStatus(call, notice));
					}
				}
				return list;
			}
		});

		// NoticeInfoEntity: {xwnoticeid}: NoticeDALEx[] (the one notice, with its content); the
		// caller has read it
		server.register("notice/noticeinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject notice = notice(call);
				JsonObject read = new JsonObject();
				read.addProperty("readid", readId(call, notice.get("xwnoticeid").getAsString()));
				read.add("xwnoticeid", notice.get("xwnoticeid"));
				read.addProperty("usernumber", call.account().usernumber);
				read.addProperty("readtime", String.valueOf(CrmServerStandIn.now()));
				call.store().put(call.enterprise(), "noticeread", "readid", read);
				return one(withStatus(call, notice));
			}
		});

		// NoticeNewEntity: {xwnoticeid}: NoticeDALEx[] (the one notice a push names)
		server.register("notice/noticenew", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				return one(withStatus(call, notice(call)));
			}
		});

		// NoticeTopEntity: {unreadcount, topcount, noticeInfo}: the caller's unread notices, and the
		// pinned ones among them, newest first
		server.register("notice/noticeinfotopmost", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> notices = newestFirst(call.list("notice"), "xwsendtime", "xwnoticeid");
				int unread = 0;
				JsonArray pinned = new JsonArray();
				for (JsonObject notice : notices) {
					if (isRead(call, notice)) {
						continue;
					}
					unread++;
					if (notice.has("xwtopmost") && notice.get("xwtopmost").getAsInt() == 1) {
						pinned.add(withStatus(call, notice));
					}
				}
				JsonObject params = new JsonObject();
				params.addProperty("unreadcount", unread);
				params.addProperty("topcount", pinned.size());
				params.add("noticeInfo", pinned);
				return params;
			}
		});

		// CRMTeamListInfoEntity: {xwcrmteamid, xwcreatetime}: CRMTeamDALEx[], oldest first: the
		// latest posts, or those before the post named (the page above it)
		server.register("crmteam/crmteamlist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> posts = sorted(call.list("crmteam"), "xwsendertime", "xwcrmteamid");
				String before = call.arg("xwcrmteamid");
				int end = posts.size();
				for (int i = 0; i < posts.size(); i++) {
					if (posts.get(i).get("xwcrmteamid").getAsString().equals(before)) {
						end = i;
					}
				}
				JsonArray list = new JsonArray();
				for (int i = Math.max(0, end - PAGE); i < end; i++) {
					list.add(posts.get(i));
				}
				return list;
			}
		});

		// CRMTeamInfoEntity / CRMTeamNewEntity: {xwcrmteamid}: CRMTeamDALEx[] (the one post, with
		// its content)
		server.register("crmteam/crmteaminfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				return one(post(call, call.arg("xwcrmteamid")));
			}
		});

		// CRMTeamOffLineEntity: CRMTeamDALEx[], newest first: the posts not yet delivered to the
		// caller
		server.register("crmteam/crmteamoffline", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> posts = newestFirst(call.list("crmteam"), "xwsendertime", "xwcrmteamid");
				JsonArray list = new JsonArray();
				for (JsonObject post : posts) {
					if (call.store().get(call.enterprise(), "crmteamreceived", readId(call, post.get("xwcrmteamid").getAsString())) == null) {
						list.add(post);
					}
				}
				return list;
			}
		});

		// CRMTeamUpdateStatusEntity: {xwcrmteamids: "id,id,..."}: {value}; the posts are delivered
		// to the caller
		server.register("crmteam/crmteamupdatestatus", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				List<String> ids = new ArrayList<String>();
				for (String id : call.arg("xwcrmteamids").split(",")) {
					if (id.trim().length() > 0) {
						ids.add(post(call, id.trim()).get("xwcrmteamid").getAsString());
					}
				}
				for (String id : ids) {
					JsonObject received = new JsonObject();
					received.addProperty("receiveid", readId(call, id));
					received.addProperty("xwcrmteamid", id);
					received.addProperty("usernumber", call.account().usernumber);
					call.store().put(call.enterprise(), "crmteamreceived", "receiveid", received);
				}
				JsonObject params = new JsonObject();
				params.addProperty("value", "True");
				return params;
			}
		});
	}

	/** The notice the call names (xwnoticeid), or the refusal of one that doesn't exist. */
	private static JsonObject notice(Call call) throws Refusal {
		JsonObject notice = call.store().get(call.enterprise(), "notice", call.arg("xwnoticeid"));
		if (notice == null) {
			throw new Refusal(ERROR_NO_NOTICE, "公告不存在或已删除");
		}
		return notice;
	}

	private static JsonObject post(Call call, String id) throws Refusal {
		JsonObject post = call.store().get(call.enterprise(), "crmteam", id);
		if (post == null) {
			throw new Refusal(ERROR_NO_CRMTEAM, "团队消息不存在或已删除");
		}
		return post;
	}

	/** The id of a record that ties a notice or post to the caller. */
	private static String readId(Call call, String id) {
		return id + "/" + call.account().usernumber;
	}

	private static boolean isRead(Call call, JsonObject notice) {
		return call.store().get(call.enterprise(), "noticeread", readId(call, notice.get("xwnoticeid").getAsString())) != null;
	}

	/** The notice with the caller's receive status: 2 read, 1 received and unread. */
	private static JsonObject withStatus(Call call, JsonObject notice) {
		notice.addProperty("xwreceivestatus", isRead(call, notice) ? 2 : 1);
		return notice;
	}

	/** The one record, as the list the entities parse. */
	private static JsonArray one(JsonObject record) {
		JsonArray list = new JsonArray();
		list.add(record);
		return list;
	}

	private static List<JsonObject> newestFirst(JsonArray records, String timeField, String idField) {
		List<JsonObject> list = sorted(records, timeField, idField);
		Collections.reverse(list);
		return list;
	}

	/** The records in the order of the time field, then of the id. */
	private static List<JsonObject> sorted(JsonArray records, final String timeField, final String idField) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement record : records) {
			list.add(record.getAsJsonObject());
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int byTime = a.get(timeField).getAsString().compareTo(b.get(timeField).getAsString());
				return byTime != 0 ? byTime : a.get(idField).getAsString().compareTo(b.get(idField).getAsString());
			}
		});
		return list;
	}

	/** The position after the record of that id (0 for none or an unknown one). */
	private static int after(List<JsonObject> records, String idField, String id) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).get(idField).getAsString().equals(id)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** A picture (JPEG) among the stand-in's files for each photo of the seeded notices and posts. */
	private static void seedPhotos(CrmServerStandIn server) throws IOException {
		for (Account account : server.accounts) {
			for (String[] area : new String[][] {{"notice", "xwheadimg"}, {"crmteam", "xwhead"}}) {
				for (JsonElement record : server.store.list(account.enterprisenumber, area[0])) {
					JsonElement content = record.getAsJsonObject().get("xwcontent");
					JsonElement head = record.getAsJsonObject().get(area[1]);
					Matcher photo = PHOTO.matcher((content == null ? "" : content.getAsString())
							+ (head == null || head.getAsString().length() == 0 ? "" : "<img alt=\"" + head.getAsString() + "\">"));
					while (photo.find()) {
						server.files.put(photo.group(1), picture());
					}
				}
			}
		}
	}

	private static byte[] picture() throws IOException {
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				picture.setRGB(x, y, new Color(0x40, 0x90, 0xC0).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", out);
		return out.toByteArray();
	}
}
