/*
 * Stand-in for the CRM server's chat APIs (part of the CRM server stand-in, see CrmServerStandIn):
 * a message to a colleague and to a group, a message by its key, the history of a private chat
 * and of a group, the messages left for the caller (counts by sender and by group) and their read
 * marks, muting a group, and the chat groups (the caller's list, one group, add, rename, add and
 * remove members, quit). Messages are the records of the area "chatmessage" (ChatMessageDALEx
 * shape, with a private message's "receiver" and the accounts that have not read it, "unread");
 * groups those of "chatgroup" (ChatGroupDALEx shape, with the members who left or were removed,
 * "exited", and those who mute it, "muted"). Each is answered as its caller sees it. A change of a
 * group answers the system message it makes (format 100 invited, 101 removed, 102 quit, 103
 * renamed), under the request's msg_key.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInChatApis {

	static final String ERROR_NO_GROUP = "-25201";
	static final String ERROR_NOT_MEMBER = "-25202";
	static final String ERROR_EMPTY_NAME = "-25203";
	static final String ERROR_NO_ACCOUNT = "-25204";
	static final String ERROR_EMPTY_MESSAGE = "-25205";

	private static final int GROUP_HISTORY = 50;

	private StandInChatApis() {
	}

	static void register(CrmServerStandIn server) {

		// SendMsgToSomeoneEntity: {msg_key, msg_type, receiver, content, xwsendername}; answers
		// no response_params (a String)
		server.register("sendmsgtosomeone", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				Account receiver = colleague(call, call.arg("receiver"));
				keep(call, "", receiver.usernumber, call.intArg("msg_type", 1), 0, content(call), new String[] {receiver.usernumber});
				return null;
			}
		});

		// SendMessageEntity: {groupid, msg_key, msg_type, msg_formattype, content, xwsendername};
		// the caller must be a member
		server.register("sendmsgtogroup", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = memberOf(call, call.arg("groupid"));
				keep(call, call.arg("groupid"), "", call.intArg("msg_type", 1), call.intArg("msg_formattype", 0), content(call),
						members(group).toArray(new String[0]));
				return null;
			}
		});

		// GetMessagesEntity: {msg_key, chattype}: ChatMessageDALEx[], the message if it is the
		// caller's
		server.register("chatgetmessages", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray found = new JsonArray();
				JsonObject message = call.store().get(call.enterprise(), "chatmessage", call.arg("msg_key"));
				if (message != null && sees(call, message)) {
					found.add(shown(message));
				}
				return found;
			}
		});

		// PrivateHistoryEntity / LeavePrivateHistoryEntity: {interlocutor, xwmessageid}: the chat
		// with the interlocutor, newest first, before the message xwmessageid if given
		server.register("privacymessage", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String me = call.account().usernumber;
				String other = call.arg("interlocutor");
				List<JsonObject> chat = new ArrayList<JsonObject>();
				for (JsonElement element : call.list("chatmessage")) {
					JsonObject message = element.getAsJsonObject();
					String sender = string(message, "xwsender");
					String receiver = string(message, "receiver");
					if (sender.equals(me) && receiver.equals(other) || sender.equals(other) && receiver.equals(me)) {
						chat.add(message);
					}
				}
				return history(chat, call.arg("xwmessageid"), GROUP_HISTORY);
			}
		});

		// GroupHistoryEntity / LeaveGroupHistoryEntity / IgnoreGroupHistoryEntity: {groupid,
		// xwmessageid, count}: the group's messages, newest first, before xwmessageid if given
		server.register("chathistorylist", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				String groupid = call.arg("groupid");
				group(call, groupid);
				List<JsonObject> chat = new ArrayList<JsonObject>();
				for (JsonElement message : call.list("chatmessage")) {
					if (groupid.equals(string(message.getAsJsonObject(), "xwgroupid"))) {
						chat.add(message.getAsJsonObject());
					}
				}
				return history(chat, call.arg("xwmessageid"), call.intArg("count", GROUP_HISTORY));
			}
		});

		// LeaveMessageEntity (GET): {contact: [{senderno, count}], group: [{groupid, count,
		// ischanged}]}
		server.register("getleavemessage", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return leaveMessage(call);
			}
		});

		// RemoveUnreadMarkEntity: {deviceid, businessids, recivers, messageids, type}: the
		// caller has read the groups' messages (type 1) or those the senders sent him (type 2)
		server.register("removeunreadmark", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String me = call.account().usernumber;
				boolean group = call.intArg("type", 1) == 1;
				List<String> ids = Arrays.asList(call.arg(group ? "businessids" : "recivers").split(","));
				for (JsonElement element : call.list("chatmessage")) {
					JsonObject message = element.getAsJsonObject();
					String of = group ? string(message, "xwgroupid") : string(message, "xwsender");
					if (ids.contains(of) && (group || me.equals(string(message, "receiver")))
							&& message.getAsJsonArray("unread").remove(new JsonPrimitive(me))) {
						call.store().put(call.enterprise(), "chatmessage", "xwmessageid", message);
					}
				}
				return new JsonObject();
			}
		});

		// SetUnReceiveMsgEntity: {xwgroupid, type 1 mute, 2 receive again}; no response_params
		server.register("setunreceivemsg", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = memberOf(call, call.arg("xwgroupid"));
				JsonPrimitive me = new JsonPrimitive(call.account().usernumber);
				JsonArray muted = group.getAsJsonArray("muted");
				muted.remove(me);
				if (call.intArg("type", 1) == 1) {
					muted.add(me);
				}
				call.store().put(call.enterprise(), "chatgroup", "xwgroupid", group);
				return null;
			}
		});

		// ChatGroupService.GroupListResponse: ChatGroupDALEx[], the caller's groups
		server.register("chatgroup/grouplist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return groups(call);
			}
		});

		// ChatGroupService.GroupInfoResponse: {xwgroupid}: ChatGroupDALEx
		server.register("chatgroup/groupinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = group(call, call.arg("xwgroupid"));
				if (!members(group).contains(call.account().usernumber) && !has(group, "exited", call.account().usernumber)) {
					throw new Refusal(ERROR_NOT_MEMBER, "你不是该群组成员");
				}
				return asSeen(call, group);
			}
		});

		// ChatGroupService.GroupChangeResponse (ChatMessageDALEx[], as each change below):
		// {xwgroupid, xwgroupname, members, msg_key}; a discussion group of the caller and the
		// members
		server.register("chatgroup/addgroup", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				String name = name(call);
				if (call.arg("xwgroupid").length() == 0
						|| call.store().get(call.enterprise(), "chatgroup", call.arg("xwgroupid")) != null) {
					throw new Refusal("-1", "群组已存在");
				}
				Set<String> members = new LinkedHashSet<String>();
				members.add(call.account().usernumber);
				members.addAll(colleagues(call, call.arg("members")));
				JsonObject group = new JsonObject();
				group.addProperty("xwgroupid", call.arg("xwgroupid"));
				group.addProperty("xwgroupName", name);
				group.addProperty("grouptype", 1);
				group.addProperty("xwcreateby", Integer.parseInt(call.account().usernumber));
				group.addProperty("groupmembers", String.join(",", members));
				group.addProperty("isreceive", 1);
				group.addProperty("isexit", 0);
				group.add("exited", new JsonArray());
				group.add("muted", new JsonArray());
				members.remove(call.account().usernumber);
				return change(call, group, 100, call.account().username + ":" + names(call, members), null);
			}
		});

		// {xwgroupid, xwgroupname, msg_key}
		server.register("chatgroup/editgroupbaseinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = memberOf(call, call.arg("xwgroupid"));
				String name = name(call);
				group.addProperty("xwgroupName", name);
				return change(call, group, 103, call.account().username + ":" + name, null);
			}
		});

		// {xwgroupid, members, msg_key}: the new members
		server.register("chatgroup/addgroupmembers", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = memberOf(call, call.arg("xwgroupid"));
				Set<String> members = members(group);
				Set<String> added = colleagues(call, call.arg("members"));
				added.removeAll(members);
				members.addAll(added);
				for (String member : added) {
					group.getAsJsonArray("exited").remove(new JsonPrimitive(member));
				}
				group.addProperty("groupmembers", String.join(",", members));
				return change(call, group, 100, call.account().username + ":" + names(call, added), null);
			}
		});

		// {xwgroupid, members, msg_key}: the members removed, who are told so
		server.register("chatgroup/deletegroupmembers", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = memberOf(call, call.arg("xwgroupid"));
				Set<String> removed = colleagues(call, call.arg("members"));
				Set<String> members = members(group);
				if (!members.containsAll(removed)) {
					throw new Refusal(ERROR_NOT_MEMBER, "该成员不在群组中");
				}
				return change(call, group, 101, call.account().username + ":" + names(call, removed), removed);
			}
		});

		// {xwgroupid, msg_key}: the caller leaves the group
		server.register("chatgroup/quitgroup", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject group = memberOf(call, call.arg("xwgroupid"));
				Set<String> me = new LinkedHashSet<String>(Arrays.asList(call.account().usernumber));
				return change(call, group, 102, call.account().username, me);
			}
		});
	}

	/**
	 * LeaveMessageEntity.ResponseParams: the caller's unread messages, counted by the sender of a
	 * private one and by group (a muted group's are left for its history); a group whose unread
	 * messages tell of a change is marked changed. getleavemessage and the synchronous package
	 * data answer it.
	 */
	static JsonObject leaveMessage(Call call) {
		String me = call.account().usernumber;
		Map<String, JsonObject> contacts = new LinkedHashMap<String, JsonObject>();
		Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
		for (JsonElement element : call.list("chatmessage")) {
			JsonObject message = element.getAsJsonObject();
			if (!has(message, "unread", me)) {
				continue;
			}
			String groupid = string(message, "xwgroupid");
			JsonObject group = groupid.length() == 0 ? null : call.store().get(call.enterprise(), "chatgroup", groupid);
			if (group != null && has(group, "muted", me)) {
				continue;
			}
			JsonObject count = group == null ? contacts.get(string(message, "xwsender")) : groups.get(groupid);
			if (count == null) {
				count = new JsonObject();
				if (group == null) {
					count.addProperty("senderno", message.get("xwsender").getAsInt());
					contacts.put(string(message, "xwsender"), count);
				} else {
					count.addProperty("groupid", groupid);
					count.addProperty("ischanged", 0);
					groups.put(groupid, count);
				}
				count.addProperty("count", 0);
			}
			count.addProperty("count", count.get("count").getAsInt() + 1);
			if (group != null && message.get("xwmessageformattype").getAsInt() >= 100) {
				count.addProperty("ischanged", 1);
			}
		}
		JsonObject leave = new JsonObject();
		leave.add("contact", new JsonArray());
		leave.add("group", new JsonArray());
		for (JsonObject count : contacts.values()) {
			leave.getAsJsonArray("contact").add(count);
		}
		for (JsonObject count : groups.values()) {
			leave.getAsJsonArray("group").add(count);
		}
		return leave;
	}

	/** ChatGroupDALEx[]: the groups the caller is a member of or has left, as he sees them. */
	static JsonArray groups(Call call) {
		JsonArray list = new JsonArray();
		String me = call.account().usernumber;
		for (JsonElement group : call.list("chatgroup")) {
			if (members(group.getAsJsonObject()).contains(me) || has(group.getAsJsonObject(), "exited", me)) {
				list.add(asSeen(call, group.getAsJsonObject()));
			}
		}
		return list;
	}

	/** The group as the caller sees it: whether he left it and whether he receives its messages. */
	private static JsonObject asSeen(Call call, JsonObject group) {
		JsonObject seen = group.deepCopy();
		String me = call.account().usernumber;
		seen.addProperty("isexit", members(group).contains(me) ? 0 : 1);
		seen.addProperty("isreceive", has(group, "muted", me) ? 0 : 1);
		seen.remove("exited");
		seen.remove("muted");
		return seen;
	}

	/**
	 * Keeps the group changed and the system message of the change (sent by the caller, unread by
	 * the other members and those leaving); the leaving members are taken out. Answers the message.
	 */
	private static JsonArray change(Call call, JsonObject group, int format, String content, Set<String> leaving) {
		Set<String> members = members(group);
		Set<String> told = new LinkedHashSet<String>(members);
		if (leaving != null) {
			members.removeAll(leaving);
			for (String member : leaving) {
				group.getAsJsonArray("exited").remove(new JsonPrimitive(member));
				group.getAsJsonArray("exited").add(member);
			}
			group.addProperty("groupmembers", String.join(",", members));
		}
		call.store().put(call.enterprise(), "chatgroup", "xwgroupid", group);
		JsonArray made = new JsonArray();
		made.add(shown(keep(call, string(group, "xwgroupid"), "", 1, format, content, told.toArray(new String[0]))));
		return made;
	}

	/**
	 * Keeps a message of the caller under the request's msg_key, unread by the others it goes to,
	 * to whom it is published (101; a group's change: 903 joined, 905 removed, 904 quit, 906 renamed).
	 */
	private static JsonObject keep(Call call, String groupid, String receiver, int type, int format, String content, String[] to) {
		JsonObject message = new JsonObject();
		message.addProperty("xwmessageid", call.arg("msg_key"));
		message.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
		message.addProperty("xwsendername", call.account().username);
		message.addProperty("xwcontent", content);
		message.addProperty("xwcontenttype", type);
		message.addProperty("xwmessageformattype", format);
		message.addProperty("xwmessagetype", groupid.length() == 0 ? 4 : 2);
		message.addProperty("xwsendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(CrmServerStandIn.now())));
		message.addProperty("xwgroupid", groupid);
		message.addProperty("receiver", receiver);
		JsonArray unread = new JsonArray();
		for (String account : to) {
			if (!account.equals(call.account().usernumber)) {
				unread.add(account);
			}
		}
		message.add("unread", unread);
		call.store().put(call.enterprise(), "chatmessage", "xwmessageid", message);
		for (JsonElement account : unread) {
			StandInPush.publish(call, account.getAsString(), call.account().username + (format == 0 ? ":" + content : "更新了群聊"),
					format == 0 ? 101 : new int[] {903, 905, 904, 906}[format - 100], call.arg("msg_key"), groupid, message.get("xwmessagetype").getAsString());
		}
		return message;
	}

	/** The last `count` messages of a chat before the one `before` (all when ""), newest first. */
	private static JsonArray history(List<JsonObject> chat, String before, int count) {
		int end = chat.size();
		for (int i = 0; i < chat.size() && before.length() > 0; i++) {
			if (before.equals(string(chat.get(i), "xwmessageid"))) {
				end = i;
			}
		}
		JsonArray page = new JsonArray();
		for (int i = end - 1; i >= 0 && i >= end - count; i--) {
			page.add(shown(chat.get(i)));
		}
		return page;
	}

	/** ChatMessageDALEx: the message without what only the server keeps. */
	private static JsonObject shown(JsonObject message) {
		JsonObject shown = message.deepCopy();
		shown.remove("receiver");
		shown.remove("unread");
		return shown;
	}

	/** Whether the message is one the caller sent or got, or one of a group he is or was in. */
	private static boolean sees(Call call, JsonObject message) {
		String me = call.account().usernumber;
		String groupid = string(message, "xwgroupid");
		if (groupid.length() == 0) {
			return me.equals(string(message, "xwsender")) || me.equals(string(message, "receiver"));
		}
		JsonObject group = call.store().get(call.enterprise(), "chatgroup", groupid);
		return group != null && (members(group).contains(me) || has(group, "exited", me));
	}

	private static JsonObject group(Call call, String groupid) throws Refusal {
		JsonObject group = call.store().get(call.enterprise(), "chatgroup", groupid);
		if (group == null) {
			throw new Refusal(ERROR_NO_GROUP, "群组不存在");
		}
		return group;
	}

	private static JsonObject memberOf(Call call, String groupid) throws Refusal {
		JsonObject group = group(call, groupid);
		if (!members(group).contains(call.account().usernumber)) {
			throw new Refusal(ERROR_NOT_MEMBER, "你已不在该群组中");
		}
		return group;
	}

	private static Set<String> members(JsonObject group) {
		Set<String> members = new LinkedHashSet<String>();
		for (String member : string(group, "groupmembers").split(",")) {
			if (member.trim().length() > 0) {
				members.add(member.trim());
			}
		}
		return members;
	}

	/** The content of the message sent; an empty one is refused. */
	private static String content(Call call) throws Refusal {
		if (call.arg("content").trim().length() == 0) {
			throw new Refusal(ERROR_EMPTY_MESSAGE, "不能发送空内容");
		}
		return call.arg("content");
	}

	/** The group name of the request; an empty one is refused. */
	private static String name(Call call) throws Refusal {
		String name = call.arg("xwgroupname").trim();
		if (name.length() == 0) {
			throw new Refusal(ERROR_EMPTY_NAME, "群组名称不能为空");
		}
		return name;
	}

	private static Account colleague(Call call, String usernumber) throws Refusal {
		for (Account account : call.server.colleagues(call.enterprise())) {
			if (account.usernumber.equals(usernumber)) {
				return account;
			}
		}
		throw new Refusal(ERROR_NO_ACCOUNT, "联系人不存在");
	}

	/** The user numbers of the list "a,b,c", each a colleague. */
	private static Set<String> colleagues(Call call, String list) throws Refusal {
		Set<String> numbers = new LinkedHashSet<String>();
		for (String number : list.split(",")) {
			if (number.trim().length() > 0) {
				numbers.add(colleague(call, number.trim()).usernumber);
			}
		}
		return numbers;
	}

	private static String names(Call call, Set<String> numbers) {
		List<String> names = new ArrayList<String>();
		for (Account account : call.server.colleagues(call.enterprise())) {
			if (numbers.contains(account.usernumber)) {
				names.add(account.username);
			}
		}
		return String.join(",", names);
	}

	private static boolean has(JsonObject record, String list, String value) {
		JsonArray values = record.getAsJsonArray(list);
		return values != null && values.contains(new JsonPrimitive(value));
	}

	private static String string(JsonObject record, String field) {
		JsonElement value = record.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
