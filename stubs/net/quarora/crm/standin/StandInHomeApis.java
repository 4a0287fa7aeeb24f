/*
 * Stand-in for the CRM server's Home APIs (part of the CRM server stand-in, see CrmServerStandIn):
 * the CRM tab's personal counts (office/personstatistics) and the tip messages of the Messages
 * tab (tismessage/*). Each answer has the shape of the app's entity class named beside it.
 *
 * The tip messages are the records of the store area "tipmessage", in MessageDALEx's shape, one
 * record per receiving account: recordid, entityid, status (0 unread, 1 read), sendtime
 * ("yyyy-MM-dd HH:mm:ss"), messagetype, parameters, sender, receiver (user numbers), content; and
 * the stand-in's own messagekey (the store id, "<receiver>-<recordid>") and received (1 once the
 * app reported it received). The seed file gives demo a few of each category.
 *
 * Other areas post a message to an account with postMessage(call, receiver, type, recordid,
 * entityid, parameters, content), when a record is posted; the sender is the caller. What the
 * ids mean is what the app's handler of that type reads (data/model/message/entityhandler):
 *   销售记录  1 客户动态 / 5 商机动态: recordid = the follow-up's id, entityid = the customer's or
 *             opportunity's id; 2, 6 评论: recordid = the comment's id, entityid = the follow-up's;
 *             3, 7 点赞: recordid = the applaud's id, entityid = the follow-up's; 22 客户删除:
 *             entityid = the customer's id, content the text shown.
 *   审批通知  9 待办, 10 通知, 11 抄送: entityid = the case id, parameters "<bizid>,...", content.
 *   提醒      17: entityid = the customer's or opportunity's id, parameters
 *             "<remindid>,<account>,<entityid>,<entity name>,<1 customer | 2 opportunity>,<title>".
 *   工作报告  12 周报 / 14 日报: entityid = the report's id; 13 / 15 评论: entityid = the comment's
 *             id (OfficeCommentDALEx, area "officecomment"); 18 周报修改: entityid = the weekly's
 *             id (WeeklyDALEx, area "weekly"); 19, 20, 21 删除/修改: content the text shown.
 *   公告通知  16: entityid = the notice's id.
 * A null recordid gets a new one.
 *
 * The counts are computed from the store areas "customer" (CustomerDALEx), "business"
 * (BusinessDALEx) and "customerdynamic" (the customers' follow-ups, CustomerDynamicDALEx).
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInHomeApis {

	static final String MESSAGES = "tipmessage";
	static final String ERROR_NO_MESSAGE = "-1";

	private StandInHomeApis() {
	}

	static void register(final CrmServerStandIn server) {

		// PersionStatisticsEntity: [{viewtype, customernum, opportunitynum, visitcustomernum}]: this
		// month's new customers and opportunities of the caller, and the customers it followed up
		server.register("office/personstatistics", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String me = call.account().usernumber;
				String month = new SimpleDateFormat("yyyy-MM").format(new Date());
				JsonObject counts = new JsonObject();
				counts.addProperty("viewtype", call.arg("viewtype"));
				counts.addProperty("customernum", count(call.list("customer"), "xwprincipal", me, "xwcreatetime", month, null));
				counts.addProperty("opportunitynum", count(call.list("business"), "xwmanager", me, "xwcreatetime", month, null));
				counts.addProperty("visitcustomernum", count(call.list("customerdynamic"), "xwsender", me, "xwsendtime", month, "xwcustid"));
				JsonArray params = new JsonArray();
				params.add(counts);
				return params;
			}
		});

		// FetchLatestMessageEntity: MessageDALEx[], the caller's messages of the status and the types
		// asked ("-1": all); once the app has messages (sendflag 1), only those it has not yet received
		server.register("tismessage/fetchlatestmessage", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<String> types = Arrays.asList(call.arg("messagetype").split(","));
				boolean all = call.intArg("sendflag", 1) == -1;
				int status = call.intArg("status", 0);
				JsonArray latest = new JsonArray();
				for (JsonObject message : mine(call)) {
					if (message.get("status").getAsInt() == status && (types.contains("-1") || types.contains(message.get("messagetype").getAsString()))
							&& (all || !message.has("received"))) {
						latest.add(message);
					}
				}
				return latest;
			}
		});

		// MessageDetailEntity: MessageDALEx[] of the record ids asked ("a,b")
		server.register("tismessage/detail", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonArray found = new JsonArray();
				for (String recordid : call.arg("recordids").split(",")) {
					found.add(message(call, recordid));
				}
				return found;
			}
		});

		// UpdateMessageStatusEntity: {recordids "a,b", type 0 received | 1 read}
		server.register("tismessage/updatestatus", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				List<JsonObject> messages = new ArrayList<JsonObject>();
				for (String recordid : call.arg("recordids").split(",")) {
					if (recordid.length() > 0) {
						messages.add(message(call, recordid));
					}
				}
				for (JsonObject message : messages) {
					if (call.intArg("type", 0) == 0) {
						message.addProperty("received", 1);
					} else {
						message.addProperty("status", 1);
					}
					call.store().put(call.enterprise(), MESSAGES, "messagekey", message);
				}
				return new JsonObject();
			}
		});

		// MessageEntityInfoEntity: [the record the message points to]: for the report comments (13,
		// 15) an OfficeCommentDALEx, for a changed weekly (18) a WeeklyDALEx
		server.register("tismessage/entityinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				int type = call.intArg("type", 0);
				String area = type == 13 || type == 15 ? "officecomment" : type == 18 ? "weekly" : null;
				JsonObject entity = area == null ? null : call.store().get(call.enterprise(), area, call.arg("entityid"));
				if (entity == null) {
					throw new Refusal(ERROR_NO_MESSAGE, "数据不存在");
				}
				JsonArray params = new JsonArray();
				params.add(entity);
				return params;
			}
		});
	}

	/**
	 * Posts a message of a type to an account (its user number) from the caller; see the header for
	 * what recordid (null: a new one), entityid and parameters are for each type. Answers the kept
	 * message.
	 */
	static JsonObject postMessage(Call call, String receiver, int messagetype, String recordid, String entityid,
			String parameters, String content) {
		JsonObject message = new JsonObject();
		String id = recordid != null ? recordid : "M" + System.nanoTime();
		message.addProperty("messagekey", receiver + "-" + id);
		message.addProperty("recordid", id);
		message.addProperty("entityid", entityid);
		message.addProperty("status", 0);
		message.addProperty("sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		message.addProperty("messagetype", messagetype);
		message.addProperty("parameters", parameters);
		message.addProperty("sender", Integer.parseInt(call.account().usernumber));
		message.addProperty("receiver", Integer.parseInt(receiver));
		message.addProperty("content", content);
		call.store().put(call.enterprise(), MESSAGES, "messagekey", message);
		return message;
	}

	/** The caller's messages, oldest first. */
	private static List<JsonObject> mine(Call call) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement element : call.list(MESSAGES)) {
			JsonObject message = element.getAsJsonObject();
			if (message.get("receiver").getAsString().equals(call.account().usernumber)) {
				mine.add(message);
			}
		}
		mine.sort((a, b) -> a.get("sendtime").getAsString().compareTo(b.get("sendtime").getAsString()));
		return mine;
	}

	/** The caller's message of that record id, or a refusal. */
	private static JsonObject message(Call call, String recordid) throws Refusal {
		JsonObject message = call.store().get(call.enterprise(), MESSAGES, call.account().usernumber + "-" + recordid);
		if (message == null) {
			throw new Refusal(ERROR_NO_MESSAGE, "消息不存在");
		}
		return message;
	}

	/**
	 * How many records of the owner (by ownerField) have a time in the month; with distinctField,
	 * how many different values of it they have.
	 */
	private static int count(JsonArray records, String ownerField, String owner, String timeField, String month, String distinctField) {
		Set<String> seen = new HashSet<String>();
		int n = 0;
		for (JsonElement element : records) {
			JsonObject record = element.getAsJsonObject();
			if (owner.equals(text(record, ownerField)) && text(record, timeField).startsWith(month)
					&& (distinctField == null || seen.add(text(record, distinctField)))) {
				n++;
			}
		}
		return n;
	}

	private static String text(JsonObject record, String field) {
		JsonElement value = record.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
