/*
 * Stand-in for the CRM server's daily and weekly report APIs and its smart reminders (part of the
 * CRM server stand-in, see CrmServerStandIn): submit and update a daily or a week's plan or
 * summary, the writer's own list, the received list (the caller among the receivers or the copied),
 * the details by id, the whole enterprise's list filtered by sender and sending time, comments and
 * read-overs, the managers who review, and the smart reminder switches and the texts they fill
 * into a new daily (the week's plan) and a new summary (the week's dailies). Dailies are kept in
 * the store area "daily" (DailyDALEx's shape), weeklies in "weekly" (WeeklyDALEx's shape), with
 * their comments (OfficeCommentDALEx) in the record; each account's switches in "functionset:"
 * and its user number (FunctionsetDALEx), which the basic data answers to that account.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInDailyWeeklyApis {

	/** The store area of an account's smart reminder switches, followed by its user number. */
	static final String SWITCHES = "functionset:";
	/** How many records the whole enterprise's lists answer at once (AllDailyListView's LoadMoreLimit). */
	private static final int FIRST_PAGE = 50;
	/** A success whose response_params the app reads as a text: empty. */
	private static final JsonPrimitive DONE = new JsonPrimitive("");

	/** What differs between the dailies and the weeklies: the area, the field names, the date. */
	private abstract static class Kind {
		final String area, id, text, cc, name;

		Kind(String area, String id, String text, String cc, String name) {
			this.area = area;
			this.id = id;
			this.text = text;
			this.cc = cc;
			this.name = name;
		}

		/** The date a record is listed by (yyyy-MM-dd). */
		abstract String date(JsonObject record, Map<String, String> weeks);

		/** The date the list calls ask for records before. */
		abstract String before(Call call, Map<String, String> weeks);
	}

	private static final Kind DAILY = new Kind("daily", "xwdailyid", "xwcontent", "ccnumbers", "日报") {
		@Override
		String date(JsonObject record, Map<String, String> weeks) {
			return day(record.get("xwdate").getAsString());
		}

		@Override
		String before(Call call, Map<String, String> weeks) {
			return day(call.args.has("xwupdatetime") ? call.arg("xwupdatetime") : call.arg("xwsendtime"));
		}
	};

	private static final Kind WEEKLY = new Kind("weekly", "xwweeklyid", "xwdescript", "cc_numbers", "周报") {
		@Override
		String date(JsonObject record, Map<String, String> weeks) {
			String start = weeks.get(record.get("xwweekdiviedid").getAsString());
			return start == null ? "" : start;
		}

		@Override
		String before(Call call, Map<String, String> weeks) {
			String start = weeks.get(call.arg("xwyear") + "-" + call.arg("xwweek"));
			return start == null ? "" : start;
		}
	};

	private StandInDailyWeeklyApis() {
	}

	static void register(final CrmServerStandIn server) {

		for (final Kind kind : new Kind[] {DAILY, WEEKLY}) {
			// DailylistEntity / WeeklylistEntity: the caller's own, listed before the date (a daily
			// date, or the year and week) asked for, newest first
			server.register("office/" + kind.area + "list", new Api() {
				@Override
				public JsonElement answer(Call call) {
					return list(call, kind, false);
				}
			});

			// ReceiveDailyListEntity / ReceiveWeeklyListEntity: those the caller receives or is
			// copied, as the own list
			server.register("office/receive" + kind.area + "list", new Api() {
				@Override
				public JsonElement answer(Call call) {
					return list(call, kind, true);
				}
			});

			// DailyInfoEntity / WeeklyInfoEntity: by ids, separated by commas
			server.register("office/" + kind.area + "info", new Api() {
				@Override
				public JsonElement answer(Call call) throws Refusal {
					return byIds(call, kind, Arrays.asList(call.arg(kind.id + "s").split(",")));
				}
			});

			// FetchDailyInfosEntity / FetchWeeklyInfosEntity: the next page of the whole list, by ids
			server.register("office/fetch" + kind.area + "infos", new Api() {
				@Override
				public JsonElement answer(Call call) throws Refusal {
					List<String> ids = new ArrayList<String>();
					if (call.args.has(plural(kind))) {
						for (JsonElement id : call.args.getAsJsonArray(plural(kind))) {
							ids.add(id.getAsString());
						}
					}
					return byIds(call, kind, ids);
				}
			});

			// QueryDailyInfosEntity / QueryWeeklyInfosEntity: the whole enterprise's, filtered by
			// the sender's name and the sending dates: {<kind>entities: the first page, <kind>ids: all}
			server.register("office/query" + kind.area + "infos", new Api() {
				@Override
				public JsonElement answer(Call call) {
					String name = call.arg("sendername");
					String from = day(call.arg("starttime"));
					String to = day(call.arg("endtime"));
					List<JsonObject> found = new ArrayList<JsonObject>();
					for (JsonObject record : records(call, kind)) {
						String sent = day(record.get("xwsendtime").getAsString());
						if (record.get("xwsendername").getAsString().contains(name)
								&& (from.length() == 0 || sent.compareTo(from) >= 0)
								&& (to.length() == 0 || sent.compareTo(to) <= 0)) {
							found.add(record);
						}
					}
					JsonArray entities = new JsonArray();
					JsonArray ids = new JsonArray();
					for (JsonObject record : found) {
						if (entities.size() < FIRST_PAGE) {
							entities.add(record);
						}
						ids.add(record.get(kind.id));
					}
					JsonObject params = new JsonObject();
					params.add(kind.area + "entities", entities);
					params.add(plural(kind), ids);
					return params;
				}
			});

			// DailyCommentEntity / WeeklyCommentEntity, and the read-overs (commenttype 1): the
			// comment (OfficeCommentDALEx) is kept in the record's commentarray, and alone in the
			// area "officecomment"; the writer is told (StandInPush: 15 / 13, push 702 / 603)
			server.register("office/" + kind.area + "comment", new Api() {
				@Override
				public JsonElement answer(Call call) throws Refusal {
					JsonObject record = mustFind(call, kind, call.arg(kind.id));
					String content = call.arg(kind.text).trim();
					if (content.length() == 0) {
						throw new Refusal("-1", "请输入评论内容");
					}
					JsonObject comment = new JsonObject();
					comment.addProperty("xwcommentid", call.arg("xwcommentid"));
					comment.addProperty("xwdynamicid", call.arg(kind.id));
					comment.addProperty("xwcontent", content);
					comment.addProperty("xwcommenter", Integer.parseInt(call.account().usernumber));
					comment.addProperty("xwcommentname", call.account().username);
					comment.addProperty("commenttype", call.intArg("commenttype", 0));
					comment.addProperty("xwcommenttime", call.arg("xwcommenttime"));
					JsonArray comments = record.has("commentarray") ? record.getAsJsonArray("commentarray") : new JsonArray();
					comments.add(comment);
					record.add("commentarray", comments);
					call.store().put(call.enterprise(), kind.area, kind.id, record);
					comment.addProperty(kind.id, call.arg(kind.id));
					call.store().put(call.enterprise(), "officecomment", "xwcommentid", comment);
					StandInPush.tell(call, record.get("xwsender").getAsString(), kind == DAILY ? 702 : 603, kind == DAILY ? 15 : 13, null,
							call.arg("xwcommentid"), "", call.account().username + "评论了你的" + kind.name + "：" + content);
					return DONE;
				}
			});
		}

		// SubmitDailyEntity: {xwdailyid, xwdate, xwsendtime, xwcontent, receivenumbers, ccnumbers}
		server.register("office/submitdaily", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject daily = written(call, DAILY, null);
				daily.addProperty("xwdate", call.arg("xwdate"));
				return submit(call, DAILY, daily);
			}
		});

		// DailyUpdateEntity: {xwdailyid, xwcontent, receivenumbers, ccnumbers}
		server.register("office/updatedaily", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				update(call, DAILY);
				return DONE;
			}
		});

		// SubmitWeeklyEntity: a week's plan (xwweektype 0) with its receivers, or its summary (1,
		// xwweeklyplanid) that goes to the plan's receivers; one of each a week
		server.register("office/submitweekly", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				int type = call.intArg("xwweektype", 0);
				JsonObject plan = null;
				if (type == 1) {
					plan = call.store().get(call.enterprise(), WEEKLY.area, call.arg("xwweeklyplanid"));
					if (plan == null || !plan.get("xwsender").getAsString().equals(call.account().usernumber)) {
						throw new Refusal("-1", "周计划不存在");
					}
				}
				for (JsonObject other : records(call, WEEKLY)) {
					if (other.get("xwsender").getAsString().equals(call.account().usernumber)
							&& other.get("xwweekdiviedid").getAsString().equals(call.arg("xwweekdiviedid"))
							&& other.get("xwweektype").getAsInt() == type) {
						throw new Refusal("-1", type == 0 ? "该周已提交周计划" : "该周已提交周总结");
					}
				}
				JsonObject weekly = written(call, WEEKLY, plan);
				weekly.addProperty("xwweekdiviedid", call.arg("xwweekdiviedid"));
				weekly.addProperty("xwweeklyplanid", type == 1 ? call.arg("xwweeklyplanid") : "");
				weekly.addProperty("xwweektype", type);
				weekly.addProperty("xwweektime", call.intArg("xwweektime", 0));
				return submit(call, WEEKLY, weekly);
			}
		});

		// WeeklyUpdateEntity: {xwweeklyid, xwdescript, receivenumbers, cc_numbers}; a plan's
		// receivers are its summary's too
		server.register("office/updateweekly", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject weekly = update(call, WEEKLY);
				for (JsonObject summary : records(call, WEEKLY)) {
					if (summary.get("xwweeklyplanid").getAsString().equals(weekly.get(WEEKLY.id).getAsString())) {
						for (String field : new String[] {"reviewersnum", "reviewersname", "ccsnum", "ccsname"}) {
							summary.add(field, weekly.get(field));
						}
						call.store().put(call.enterprise(), WEEKLY.area, WEEKLY.id, summary);
					}
				}
				return DONE;
			}
		});

		// ManagersEntity (GET): [{logourl, username, usernumber}], the caller's colleagues who
		// are managers (经理), who review by default
		server.register("office/managers", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray managers = new JsonArray();
				for (Account account : call.server.colleagues(call.enterprise())) {
					if (account != call.account() && account.positionjob != null && account.positionjob.contains("经理")) {
						JsonObject manager = new JsonObject();
						manager.addProperty("logourl", "");
						manager.addProperty("username", account.username);
						manager.addProperty("usernumber", Integer.parseInt(account.usernumber));
						managers.add(manager);
					}
				}
				return managers;
			}
		});

		// SwitchDailyEntity / SwitchWeeklyEntity: {xwfunctiontype: 2 daily, 1 weekly summary, xwstatus}
		server.register("smartreminder/switch", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				int type = call.intArg("xwfunctiontype", 0);
				if (type != 1 && type != 2) {
					throw new Refusal("-1", "没有这项提醒");
				}
				JsonObject set = new JsonObject();
				set.addProperty("xwfunctiontype", type);
				set.addProperty("xwstatus", call.intArg("xwstatus", 0));
				call.store().put(call.enterprise(), SWITCHES + call.account().usernumber, "xwfunctiontype", set);
				return DONE;
			}
		});

		// SmartDailyEntity: {summary}, the caller's plan of the week of xwdate
		server.register("smartreminder/smartdaily", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String date = day(call.arg("xwdate"));
				Map<String, String> weeks = weeks();
				StringBuilder summary = new StringBuilder();
				for (JsonObject plan : own(call, WEEKLY)) {
					String start = WEEKLY.date(plan, weeks);
					if (plan.get("xwweektype").getAsInt() == 0 && start.compareTo(date) <= 0
							&& LocalDate.parse(start).plusDays(6).toString().compareTo(date) >= 0) {
						summary.append("本周计划：").append(plan.get("xwdescript").getAsString());
					}
				}
				JsonObject params = new JsonObject();
				params.addProperty("summary", summary.toString());
				return params;
			}
		});

		// SmartWeeklyEntity: the text of the week's summary, the caller's dailies of the week
		// xwweekdiviedid, a line each, in date order
		server.register("smartreminder/smartweekly", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String start = weeks().get(call.arg("xwweekdiviedid"));
				List<JsonObject> dailies = own(call, DAILY);
				Collections.reverse(dailies);
				StringBuilder summary = new StringBuilder();
				for (JsonObject daily : dailies) {
					String date = DAILY.date(daily, null);
					if (start != null && date.compareTo(start) >= 0 && date.compareTo(LocalDate.parse(start).plusDays(6).toString()) <= 0) {
						summary.append(summary.length() == 0 ? "" : "\n").append(date).append("：").append(daily.get("xwcontent").getAsString());
					}
				}
				return new JsonPrimitive(summary.toString());
			}
		});
	}

	/** "dailyids" or "weeklyids". */
	private static String plural(Kind kind) {
		return kind.area + "ids";
	}

	/** The day of a date or time text (yyyy-MM-dd), or "". */
	private static String day(String time) {
		return time.length() >= 10 ? time.substring(0, 10) : time;
	}

	/** The start of each week of weeklydivide, by its id and by "year-week". */
	private static Map<String, String> weeks() {
		Map<String, String> starts = new HashMap<String, String>();
		for (JsonElement element : StandInLoginApis.weeks(LocalDate.now())) {
			JsonObject week = element.getAsJsonObject();
			String start = week.get("xwstarttime").getAsString();
			starts.put(week.get("id").getAsString(), start);
			starts.put(week.get("xwyear").getAsString() + "-" + week.get("xwweek").getAsString(), start);
		}
		return starts;
	}

	/** The kept records of the kind, newest first (by date, then sending time), as the caller sees them. */
	private static List<JsonObject> records(Call call, final Kind kind) {
		final Map<String, String> weeks = weeks();
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonElement element : call.list(kind.area)) {
			JsonObject record = element.getAsJsonObject();
			String me = call.account().usernumber;
			record.addProperty("xwreceivetype", !has(record, "reviewersnum", me) && has(record, "ccsnum", me) ? 1 : 0);
			records.add(record);
		}
		Collections.sort(records, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int byDate = kind.date(b, weeks).compareTo(kind.date(a, weeks));
				return byDate != 0 ? byDate : b.get("xwsendtime").getAsString().compareTo(a.get("xwsendtime").getAsString());
			}
		});
		return records;
	}

	/** The caller's own records of the kind, newest first. */
	private static List<JsonObject> own(Call call, Kind kind) {
		List<JsonObject> own = new ArrayList<JsonObject>();
		for (JsonObject record : records(call, kind)) {
			if (record.get("xwsender").getAsString().equals(call.account().usernumber)) {
				own.add(record);
			}
		}
		return own;
	}

	private static boolean has(JsonObject record, String numbersField, String usernumber) {
		return record.has(numbersField) && Arrays.asList(record.get(numbersField).getAsString().split(",")).contains(usernumber);
	}

	/** The caller's own records, or those it receives, listed before the date asked for. */
	private static JsonArray list(Call call, Kind kind, boolean received) {
		Map<String, String> weeks = weeks();
		String before = kind.before(call, weeks);
		String me = call.account().usernumber;
		JsonArray list = new JsonArray();
		for (JsonObject record : records(call, kind)) {
			boolean mine = record.get("xwsender").getAsString().equals(me);
			boolean receives = has(record, "reviewersnum", me) || has(record, "ccsnum", me);
			if ((received ? receives && !mine : mine) && kind.date(record, weeks).compareTo(before) < 0) {
				list.add(record);
			}
		}
		return list;
	}

	private static JsonArray byIds(Call call, Kind kind, List<String> ids) throws Refusal {
		JsonArray found = new JsonArray();
		for (JsonObject record : records(call, kind)) {
			if (ids.contains(record.get(kind.id).getAsString())) {
				found.add(record);
			}
		}
		if (found.size() == 0) {
			throw new Refusal("-1", kind.name + "不存在");
		}
		return found;
	}

	private static JsonObject mustFind(Call call, Kind kind, String id) throws Refusal {
		JsonObject record = call.store().get(call.enterprise(), kind.area, id);
		if (record == null) {
			throw new Refusal("-1", kind.name + "不存在");
		}
		return record;
	}

	/** The caller's own kept record of the id posted; another's may not be changed. */
	private static JsonObject mine(Call call, Kind kind) throws Refusal {
		JsonObject record = mustFind(call, kind, call.arg(kind.id));
		if (!record.get("xwsender").getAsString().equals(call.account().usernumber)) {
			throw new Refusal("-1", "只能修改自己的" + kind.name);
		}
		return record;
	}

	/**
	 * The record with the text and receivers posted (a summary's receivers are its plan's, the
	 * base): a new one from the caller when base is null or another record's.
	 */
	private static JsonObject written(Call call, Kind kind, JsonObject base) throws Refusal {
		String text = call.arg(kind.text);
		if (text.trim().length() == 0) {
			throw new Refusal("-1", "请输入" + kind.name + "内容");
		}
		boolean fromPlan = base != null && !base.get(kind.id).getAsString().equals(call.arg(kind.id));
		JsonObject record = base == null || fromPlan ? new JsonObject() : base;
		record.addProperty(kind.id, call.arg(kind.id));
		record.addProperty(kind.text, text);
		if (fromPlan) {
			for (String field : new String[] {"reviewersnum", "reviewersname", "ccsnum", "ccsname"}) {
				record.add(field, base.get(field));
			}
		} else {
			record.addProperty("reviewersnum", call.arg("receivenumbers"));
			record.addProperty("reviewersname", names(call, call.arg("receivenumbers")));
			record.addProperty("ccsnum", call.arg(kind.cc));
			record.addProperty("ccsname", names(call, call.arg(kind.cc)));
		}
		return record;
	}

	/** Keeps the caller's own record of the id posted with the text and receivers posted. */
	private static JsonObject update(Call call, Kind kind) throws Refusal {
		JsonObject record = written(call, kind, mine(call, kind));
		call.store().put(call.enterprise(), kind.area, kind.id, record);
		return record;
	}

	/** Keeps a new record of the caller's, sent now. */
	private static JsonElement submit(Call call, Kind kind, JsonObject record) throws Refusal {
		if (call.store().get(call.enterprise(), kind.area, call.arg(kind.id)) != null) {
			throw new Refusal("-1", kind.name + "已提交");
		}
		record.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
		record.addProperty("xwsendername", call.account().username);
		record.addProperty("xwsendtime", call.arg("xwsendtime"));
		record.addProperty("xwreceivetype", 0);
		record.add("commentarray", new JsonArray());
		call.store().put(call.enterprise(), kind.area, kind.id, record);
		return DONE;
	}

	/** The names of the colleagues of the user numbers (separated by commas), in their order. */
	private static String names(Call call, String numbers) throws Refusal {
		StringBuilder names = new StringBuilder();
		for (String number : numbers.split(",")) {
			if (number.length() == 0) {
				continue;
			}
			Account account = call.server.findAccount(number);
			if (account == null || !account.enterprisenumber.equals(call.enterprise())) {
				throw new Refusal("-1", "接收人不存在");
			}
			names.append(names.length() == 0 ? "" : ",").append(account.username);
		}
		return names.toString();
	}
}
