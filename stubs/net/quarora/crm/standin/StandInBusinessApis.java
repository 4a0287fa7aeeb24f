/*
 * Stand-in for the CRM server's opportunity APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): the lists (mine, cared, subordinates', public, all, by customer, by ids),
 * the advanced search, add, update, info, members, stage, the follow-up activities and their
 * comments, abandon, lose, win, claim, transfer, the approval flows of report, delay, claim and
 * win and documents of an opportunity (its contacts are the contacts' APIs, its contracts the
 * customers'). Opportunities are kept in the
 * "business" area (BusinessDALEx shape), their activities in "businessactivity" (BizDynamicDALEx),
 * wins in "businesswin" (BusinessWinDALEx), documents in "businessdocument" (BizDocumentDALEx);
 * the approvals are workflow cases (StandInWorkflowApis) that name their opportunity by its
 * xwopporid. Subordinates' opportunities are those of the caller's colleagues; each answer has
 * the shape of the app's entity class named beside it.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInBusinessApis {

	static final String AREA = "business";
	static final String ID = "xwopporid";
	/** the rows of a list's first page; the ids of the others follow in opporids */
	static final int PAGE = 20;
	/** BusinessDALEx.BusinessStatus codes */
	static final int FOLLOWUP = 1, DEAL = 2, UNDEAL = 3, ABANDON = 4;
	/** the opportunity a call names does not exist */
	static final String ERROR_NONE = "-1";

	private StandInBusinessApis() {
	}

	static void register(final CrmServerStandIn server) {

		// AbstractListEntity: BusinessDALEx[]; type 1 mine (not abandoned), 2 those I care for
		server.register("business/mybusinesschance", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray list = new JsonArray();
				for (JsonObject b : all(call)) {
					boolean mine = manager(b).equals(call.account().usernumber);
					if (status(b) != ABANDON && (call.intArg("type", 1) == 1 ? mine : !mine && cares(call, b))) {
						list.add(b);
					}
				}
				return list;
			}
		});

		// BusinessOnlineResponseEntity: {detail, opporids}; type 1 subordinates', 2 public, 3 all
		server.register("business/advancedsearch", new Api() {
			@Override
			public JsonElement answer(Call call) {
				int type = call.intArg("type", 3);
				JsonObject query = call.args.has("query") ? call.args.getAsJsonObject("query") : new JsonObject();
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject b : all(call)) {
					boolean mine = manager(b).equals(call.account().usernumber);
					if ((type == 1 && (mine || status(b) == ABANDON)) || (type == 2 && status(b) != ABANDON) || !matches(b, query)) {
						continue;
					}
					found.add(b);
				}
				JsonArray orderby = call.args.has("orderby") ? call.args.getAsJsonArray("orderby") : new JsonArray();
				return online(sorted(found, orderby.size() == 0 ? "" : orderby.get(0).getAsString()));
			}
		});

		// BizQueryBCEntity, BizGetShareChanceByIdsEntity: BusinessDALEx[] of the ids asked for
		Api byIds = new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<String> ids = Arrays.asList(call.arg("opporids").split(","));
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject b : all(call)) {
					if (ids.contains(b.get(ID).getAsString())) {
						found.add(b);
					}
				}
				return array(sorted(found, call.arg("orderby")));
			}
		};
		server.register("business/querybc", byIds);
		server.register("business/getsharechancebyids", byIds);

		// BizRelatedChanceEntity, BizOpporidEntity: BusinessDALEx[] of a customer, not abandoned
		Api ofCustomer = new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray list = new JsonArray();
				for (JsonObject b : all(call)) {
					if (call.arg("xwcustid").equals(text(b, "xwcustid")) && status(b) != ABANDON) {
						list.add(b);
					}
				}
				return list;
			}
		};
		server.register("business/relatedchance", ofCustomer);
		server.register("business/opporid", ofCustomer);

		// BizChanceInfoEntity: BusinessDALEx
		server.register("business/info", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				return find(call, call.arg("opporid"));
			}
		});

		// BizChanceAddEntity: {main: BusinessDALEx fields, expandfields, msg_key, content}; the
		// name must be new for the customer
		server.register("business/add", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject main = call.args.getAsJsonObject("main");
				for (JsonObject b : all(call)) {
					if (text(b, "xwopporname").equals(text(main, "xwopporname")) && text(b, "xwcustid").equals(text(main, "xwcustid"))) {
						throw new Refusal("-1", "该客户已有同名商机");
					}
				}
				String now = now();
				main.addProperty("xwstatus", FOLLOWUP);
				main.addProperty("xwopporreportstatus", 1);
				main.addProperty("xwoppordelaytatus", 1);
				main.addProperty("xwonlive", now);
				main.addProperty("xwcreatetime", now);
				main.addProperty("xwupdatetime", now);
				main.addProperty("xwcreateby", Integer.parseInt(call.account().usernumber));
				main.addProperty("xwupdateop", Integer.parseInt(call.account().usernumber));
				main.add("expandfields", call.args.get("expandfields"));
				main.addProperty("xwopporcode", "SJ" + (all(call).size() + 1));
				setMembers(main, members(main));
				save(call, main);
				JsonObject customer = call.store().get(call.enterprise(), "customer", text(main, "xwcustid"));
				if (customer != null) {
					customer.addProperty("opporcount", customer.has("opporcount") ? customer.get("opporcount").getAsInt() + 1 : 1);
					call.store().put(call.enterprise(), "customer", "xwcustid", customer);
				}
				activity(call, text(main, ID), call.arg("msg_key"), call.arg("content"), 900);
				return new JsonPrimitive("");
			}
		});

		// BizChanceUpdateEntity: {main, expandfields, msg_key, content}
		server.register("business/update", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject main = call.args.getAsJsonObject("main");
				find(call, text(main, ID));
				main.addProperty("xwupdatetime", now());
				main.addProperty("xwonlive", now());
				main.addProperty("xwupdateop", Integer.parseInt(call.account().usernumber));
				main.add("expandfields", call.args.get("expandfields"));
				save(call, main);
				activity(call, text(main, ID), call.arg("msg_key"), call.arg("content"), 901);
				return new JsonPrimitive("");
			}
		});

		// BizChanceAddMembersEntity, BizChanceConcernEntity: {xwopporid, members: "n,n"}
		server.register("business/addmembers", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.arg(ID));
				List<String> members = members(b);
				for (String member : call.arg("members").split(",")) {
					if (member.length() > 0 && !members.contains(member)) {
						members.add(member);
					}
				}
				return changeMembers(call, b, members);
			}
		});

		// BizChanceDeleteMembersEntity, BizChanceCancelConcernEntity: {xwopporid, member, msg_key,
		// content}; the one removed is told (305, 25: entityid the activity, parameters "<id>,<name>")
		server.register("business/deletemembers", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.arg(ID));
				List<String> members = members(b);
				members.remove(call.arg("member"));
				JsonElement answer = changeMembers(call, b, members);
				StandInPush.tell(call, call.arg("member"), 305, 25, null, call.arg("msg_key"), call.arg(ID) + "," + text(b, "xwopporname"),
						call.account().username + "把你移出了" + text(b, "xwopporname") + "商机");
				return answer;
			}
		});

		// BizChangeManagerEntity (GET): {value}: the user numbers ("n,n") of the caller's leaders,
		// the managers (经理) of the caller's department, who join the caller's new opportunities
		server.register("business/manager", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<String> leaders = new ArrayList<String>();
				for (Account colleague : call.server.colleagues(call.enterprise())) {
					if (colleague != call.account() && String.valueOf(colleague.positionjob).contains("经理")
							&& String.valueOf(colleague.departmentname).equals(call.account().departmentname)) {
						leaders.add(colleague.usernumber);
					}
				}
				JsonObject params = new JsonObject();
				params.addProperty("value", join(leaders));
				return params;
			}
		});

		// BizChanceStageEntity: {xwopporid, xwopporstageid, msg_key, content}
		server.register("business/stage", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.arg(ID));
				b.addProperty("xwsalestageid", call.arg("xwopporstageid"));
				b.addProperty("xwonlive", now());
				save(call, b);
				activity(call, call.arg(ID), call.arg("msg_key"), call.arg("content"), 109);
				return new JsonPrimitive("");
			}
		});

		// BizActivityListEntity: BizDynamicDALEx[] of an opportunity sent before sendtime, newest first
		server.register("business/activitylist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement a : call.list("businessactivity")) {
					JsonObject activity = a.getAsJsonObject();
					if (call.arg("opporid").equals(text(activity, ID)) && text(activity, "xwsendtime").compareTo(call.arg("sendtime")) <= 0) {
						found.add(activity);
					}
				}
				return array(sorted(found, "xwsendtime desc"));
			}
		});

		// BizActivityInfoEntity: BizDynamicDALEx[] of the one activity
		server.register("business/activityinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject activity = kept(call, "businessactivity", call.arg("oppor_activityid"), "动态不存在");
				JsonArray list = new JsonArray();
				list.add(activity);
				return list;
			}
		});

		// BizActivityAddEntity: a BizDynamicDALEx's fields
		server.register("business/activityadd", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.arg(ID));
				JsonObject activity = call.args.deepCopy();
				activity.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
				activity.addProperty("xwsendername", call.account().username);
				activity.add("commentarray", new JsonArray());
				activity.add("supports", new JsonArray());
				call.store().put(call.enterprise(), "businessactivity", "xwoppor_activityid", activity);
				b.addProperty("xwonlive", now());
				save(call, b);
				StandInPush.tellPeople(call, b, "xwmanager", 310, 5, text(activity, "xwoppor_activityid"), call.arg(ID),
						call.account().username + "：" + text(activity, "xwcontent"));
				return new JsonPrimitive("");
			}
		});

		// BizActivityCommentEntity: {xwcommentid, xwoppor_activityid, xwdescript}; the comment
		// joins its activity's commentarray (CommentDALEx) and the activity's writer is told (331, 6)
		server.register("business/activitycomment", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject activity = kept(call, "businessactivity", call.arg("xwoppor_activityid"), "动态不存在");
				JsonObject comment = new JsonObject();
				comment.addProperty("xwcommentid", call.arg("xwcommentid"));
				comment.addProperty("xwcontent", call.arg("xwdescript"));
				comment.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
				comment.addProperty("xwsendername", call.account().username);
				comment.addProperty("xwsendtime", now());
				activity.getAsJsonArray("commentarray").add(comment);
				call.store().put(call.enterprise(), "businessactivity", "xwoppor_activityid", activity);
				StandInPush.tell(call, text(activity, "xwsender"), 331, 6, call.arg("xwcommentid"), text(activity, "xwoppor_activityid"), "",
						call.account().username + "评论了你的销售记录：" + call.arg("xwdescript"));
				return new JsonPrimitive("");
			}
		});

		// BizChanceAbandonEntity, BizChanceLoseEntity: {opporid, msg_key, abandonreason|losereason,
		// additionreason}; an empty response_params is success
		server.register("business/abandon", end(ABANDON, "abandonreason"));
		server.register("business/lose", end(UNDEAL, "losereason"));

		// BizYingdanEntity: {main: BusinessWinDALEx fields, expandfields, msg_key, content}: won
		server.register("business/yingdan", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject win = win(call, call.args);
				close(call, find(call, text(win, ID)), DEAL);
				activity(call, text(win, ID), call.arg("msg_key"), call.arg("content"), call.intArg("msg_formattype", 0));
				// its activity opens the win (BusinessWinInfoActivity)
				JsonObject activity = kept(call, "businessactivity", call.arg("msg_key"), "动态不存在");
				activity.addProperty("xwpluginbizid", text(win, "xwyingdanid"));
				call.store().put(call.enterprise(), "businessactivity", "xwoppor_activityid", activity);
				return new JsonPrimitive("");
			}
		});

		// BizYingdanInfoEntity: BusinessWinDALEx
		server.register("business/yingdaninfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject win = kept(call, "businesswin", call.arg("xwyingdanid"), "赢单记录不存在");
				return win;
			}
		});

		// BizClaimUnityEntity: {xwopporid, xwoppor_activityid, xwcontent}: a public one becomes
		// mine; answers {request_id, response_params}
		server.register("business/claimunity", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.arg(ID));
				if (status(b) != ABANDON) {
					throw new Refusal("-1", "该商机已被认领");
				}
				claim(call, b, call.account());
				activity(call, call.arg(ID), call.arg("xwoppor_activityid"), call.arg("xwcontent"), 119);
				JsonObject params = new JsonObject();
				params.addProperty("request_id", "");
				params.addProperty("response_params", "");
				return params;
			}
		});

		// BizCanTransferOpporEntity (GET), BizSearchTransferOpporEntity: {detail, opporids} of mine
		// that still run, searched by id or name
		Api transferable = new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject b : all(call)) {
					if (manager(b).equals(call.account().usernumber) && status(b) == FOLLOWUP
							&& text(b, ID).contains(call.arg(ID)) && text(b, "xwopporname").contains(call.arg("xwopporname"))) {
						found.add(b);
					}
				}
				return online(found);
			}
		};
		server.register("business/cantransferoppor", transferable);
		server.register("business/searchtransferoppor", transferable);

		// BizChanceTransferEntity: {opporids: "a,b", manager, managername, msg_keys: "k,l"}
		server.register("business/transfer", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				Account to = call.server.findAccount(call.arg("manager"));
				if (to == null || !to.enterprisenumber.equals(call.enterprise())) {
					throw new Refusal("-1", "新负责人不存在");
				}
				String[] keys = call.arg("msg_keys").split(",");
				String[] ids = call.arg("opporids").split(",");
				for (int i = 0; i < ids.length; i++) {
					JsonObject b = find(call, ids[i]);
					String content = String.format("商机负责人由 %s 变更为 %s ", text(b, "xwmanagername"), to.username);
					claim(call, b, to);
					activity(call, ids[i], i < keys.length ? keys[i] : "", content, 907);
				}
				return new JsonPrimitive("");
			}
		});

		// BizDocEntity: BizDocumentDALEx[] of a business id
		server.register("application/documentlist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray list = new JsonArray();
				for (JsonElement d : call.list("businessdocument")) {
					if (call.arg("bizId").equals(text(d.getAsJsonObject(), "xwbusinessid"))) {
						list.add(d);
					}
				}
				return list;
			}
		});

		// The approvals (BizReportapplyEntity, BizDelayapplyEntity, BizClaimApplyEntity: {result,
		// message, caseid}; BizYingdanapplyEntity: the BusinessDALEx) start a workflow case of the
		// opportunity for its approver and mark it as waiting; the audits (WorkflowCommitParams;
		// {result, message, caseid}) handle the approver's step and, agreed (同意), settle it
		server.register("business/reportapply", apply("xwopporreportstatus"));
		server.register("business/delayapply", apply("xwoppordelaytatus"));
		server.register("business/claimapply", apply("claim"));
		server.register("business/yingdanapply", apply("win"));
		server.register("business/reportaudit", audit("xwopporreportstatus"));
		server.register("business/delayaudit", audit("xwoppordelaytatus"));
		server.register("business/claimaudit", audit("claim"));
		server.register("business/yingdanaudit", audit("win"));
	}

	/* ---------------- the calls' shared steps ---------------- */

	static List<JsonObject> all(Call call) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement b : call.list(AREA)) {
			JsonObject business = b.getAsJsonObject();
			business.addProperty("ismine", manager(business).equals(call.account().usernumber) ? 1 : 0);
			business.addProperty("iscare", cares(call, business) ? 1 : 0);
			list.add(business);
		}
		return list;
	}

	static JsonObject find(Call call, String id) throws Refusal {
		for (JsonObject b : all(call)) {
			if (text(b, ID).equals(id)) {
				return b;
			}
		}
		throw new Refusal(ERROR_NONE, "商机不存在");
	}

	/** Keeps an opportunity, without the caller's own view of it (ismine, iscare). */
	static void save(Call call, JsonObject b) {
		b.remove("ismine");
		b.remove("iscare");
		call.store().put(call.enterprise(), AREA, ID, b);
	}

	/** A kept record of an area, or the refusal that names what is missing. */
	static JsonObject kept(Call call, String area, String id, String missing) throws Refusal {
		JsonObject record = call.store().get(call.enterprise(), area, id);
		if (record == null) {
			throw new Refusal(ERROR_NONE, missing);
		}
		return record;
	}

	static String text(JsonObject record, String field) {
		JsonElement value = record.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	static String manager(JsonObject b) {
		return text(b, "xwmanager");
	}

	static int status(JsonObject b) {
		String status = text(b, "xwstatus");
		return status.length() == 0 ? FOLLOWUP : Integer.parseInt(status);
	}

	static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		for (String item : list.split(",")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}

	static String join(List<String> items) {
		StringBuilder s = new StringBuilder();
		for (String item : items) {
			s.append(s.length() == 0 ? "" : ",").append(item);
		}
		return s.toString();
	}

	/** BusinessDALEx.members: an array of user numbers (the app posts them as "n,n") */
	static List<String> members(JsonObject b) {
		JsonElement members = b.get("members");
		if (members == null || !members.isJsonArray()) {
			return split(text(b, "members"));
		}
		List<String> list = new ArrayList<String>();
		for (JsonElement member : members.getAsJsonArray()) {
			list.add(member.getAsString());
		}
		return list;
	}

	static void setMembers(JsonObject b, List<String> members) {
		JsonArray array = new JsonArray();
		for (String member : members) {
			array.add(Integer.parseInt(member));
		}
		b.add("members", array);
	}

	/** Whether the caller follows a colleague's opportunity: one of its members. */
	static boolean cares(Call call, JsonObject b) {
		return !manager(b).equals(call.account().usernumber) && members(b).contains(call.account().usernumber);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(CrmServerStandIn.now()));
	}

	/** Whether a business has each value of the query (texts contained, ids among those asked). */
	static boolean matches(JsonObject b, JsonObject query) {
		for (Map.Entry<String, JsonElement> condition : query.entrySet()) {
			String wanted = condition.getValue().isJsonNull() ? "" : condition.getValue().getAsString();
			String value = text(b, condition.getKey());
			if (wanted.length() == 0) {
				continue;
			}
			if (condition.getKey().endsWith("id") || condition.getKey().equals("xwstatus")) {
				if (!split(wanted).contains(value)) {
					return false;
				}
			} else if (!value.contains(wanted)) {
				return false;
			}
		}
		return true;
	}

	/** Sorted by an order of the app's ("xwonlive desc", "xwcreatetime desc"), else as kept. */
	static List<JsonObject> sorted(List<JsonObject> list, String orderby) {
		final String field = orderby.split(" ")[0];
		if (field.length() > 0) {
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return text(b, field).compareTo(text(a, field));
				}
			});
		}
		return list;
	}

	static JsonArray array(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject item : list) {
			array.add(item);
		}
		return array;
	}

	/** BusinessOnlineResponseEntity.ResponseParams: the first page, and the ids of the rest. */
	static JsonObject online(List<JsonObject> list) {
		JsonArray ids = new JsonArray();
		for (JsonObject b : list.subList(Math.min(PAGE, list.size()), list.size())) {
			ids.add(text(b, ID));
		}
		JsonObject params = new JsonObject();
		params.add("detail", array(list.subList(0, Math.min(PAGE, list.size()))));
		params.add("opporids", ids);
		return params;
	}

	/** Keeps an activity (BizDynamicDALEx) of the caller on an opportunity. */
	static void activity(Call call, String opporid, String id, String content, int type) {
		JsonObject activity = new JsonObject();
		activity.addProperty("xwoppor_activityid", id.length() > 0 ? id : UUID.randomUUID().toString());
		activity.addProperty(ID, opporid);
		activity.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
		activity.addProperty("xwsendername", call.account().username);
		activity.addProperty("xwcontent", content);
		activity.addProperty("xwsendtime", now());
		activity.addProperty("xwactivity_typeid", type);
		activity.add("commentarray", new JsonArray());
		activity.add("supports", new JsonArray());
		call.store().put(call.enterprise(), "businessactivity", "xwoppor_activityid", activity);
	}

	static JsonElement changeMembers(Call call, JsonObject b, List<String> members) {
		setMembers(b, members);
		b.addProperty("xwonlive", now());
		save(call, b);
		activity(call, text(b, ID), call.arg("msg_key"), call.arg("content"), call.intArg("msg_formattype", 902));
		return new JsonPrimitive("");
	}

	/** Ends an opportunity with a status; the reason is kept in its remark. */
	static Api end(final int status, final String reasonKey) {
		return new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.arg("opporid"));
				if (status(b) != FOLLOWUP) {
					throw new Refusal("-1", "商机已结束");
				}
				b.addProperty("xwendreason", call.arg(reasonKey) + " " + call.arg("additionreason"));
				close(call, b, status);
				activity(call, text(b, ID), call.arg("msg_key"), call.arg("content"), call.intArg("msg_formattype", 0));
				return new JsonPrimitive("");
			}
		};
	}

	static void close(Call call, JsonObject b, int status) {
		b.addProperty("xwstatus", status);
		b.addProperty("xwenddate", now());
		b.addProperty("xwonlive", now());
		save(call, b);
	}

	static void claim(Call call, JsonObject b, Account to) {
		b.addProperty("xwmanager", Integer.parseInt(to.usernumber));
		b.addProperty("xwmanagername", to.username);
		b.addProperty("xwstatus", FOLLOWUP);
		b.addProperty("xwonlive", now());
		List<String> members = members(b);
		if (!members.contains(to.usernumber)) {
			members.add(to.usernumber);
		}
		setMembers(b, members);
		save(call, b);
	}

	/** Keeps a win (BusinessWinDALEx) from {main, expandfields}. */
	static JsonObject win(Call call, JsonObject args) throws Refusal {
		JsonObject win = args.getAsJsonObject("main").deepCopy();
		JsonObject b = find(call, text(win, ID));
		win.addProperty("xwcustname", text(b, "xwcustname"));
		win.addProperty("xwcreatetime", now());
		win.addProperty("xwcreateby", Integer.parseInt(call.account().usernumber));
		win.add("expandfields", args.get("expandfields"));
		call.store().put(call.enterprise(), "businesswin", "xwyingdanid", win);
		return win;
	}

	/**
	 * An approval of the opportunity (bizid1; a win's: its main's) starts: its case, kept as the
	 * workflow cases are with the opportunity's id; a report or delay waits (status 2), a claim
	 * is of a public one.
	 */
	static Api apply(final String settles) {
		return new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject b = find(call, call.args.has("main") ? text(call.args.getAsJsonObject("main"), ID) : call.arg("bizid1"));
				if (settles.equals("claim") && status(b) != ABANDON) {
					throw new Refusal("-1", "该商机已被认领");
				}
				if (call.arg("caseid").length() == 0) {
					call.args.addProperty("caseid", UUID.randomUUID().toString());
				}
				JsonObject params = StandInWorkflowApis.addCase(call);
				JsonObject kase = call.store().get(call.enterprise(), StandInWorkflowApis.CASES, call.arg("caseid"));
				kase.addProperty(ID, text(b, ID));
				if (call.args.has("main")) {
					kase.addProperty("xwyingdanid", text(win(call, call.args), "xwyingdanid"));
				}
				call.store().put(call.enterprise(), StandInWorkflowApis.CASES, "caseid", kase);
				if (settles.startsWith("xw")) {
					b.addProperty(settles, 2);
				}
				save(call, b);
				return call.args.has("main") ? find(call, text(b, ID)) : params;
			}
		};
	}

	/**
	 * The approver's audit of an opportunity's case: the step handled as workflow/commitcase
	 * does; agreed, a claim makes the opportunity its applicant's, a win ends it won, a report or
	 * delay passes (3), else these do not (4).
	 */
	static Api audit(final String settles) {
		return new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject kase = StandInWorkflowApis.kept(call);
				JsonObject b = find(call, text(kase, ID));
				StandInWorkflowApis.commitCase(call);
				boolean agreed = "同意".equals(call.arg("choice"));
				if (settles.equals("claim") && agreed) {
					claim(call, b, call.server.findAccount(text(kase, "creatorid")));
				} else if (settles.equals("win") && agreed) {
					close(call, b, DEAL);
				} else if (settles.startsWith("xw")) {
					b.addProperty(settles, agreed ? 3 : 4);
					save(call, b);
				}
				JsonObject params = StandInWorkflowApis.result(true, "");
				params.addProperty("caseid", call.arg("caseid"));
				return params;
			}
		};
	}
}
