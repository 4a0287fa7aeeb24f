/*
 * Stand-in for the CRM server's workflow (approval) APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): pre-add and add a case, the lists of my affairs, the case detail, marking a
 * step read, pre-commit and commit a step (approve, not approve, start again), send back, stop,
 * and the flow's own detail. The flows are the store area "workflowitem" (answered by
 * workflow/list in StandInLoginApis); a case is kept in the area "workflowcase" in
 * WorkflowDetailData.CaseInfo's shape with its steps under "CaseItems". Each flow has one
 * approval step after the start (step 0): its approver approves or not, sends the case back to
 * its creator (who starts it again or stops it), or stops it.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInWorkflowApis {

	static final String CASES = "workflowcase";
	static final String FLOWS = "workflowitem";
	/** The approval step's name (the one WorkflowAddActivity posts). */
	static final String FIRST_STEP = "领导审批";
	/** WorkflowDetailData.STATUS_*: in progress, passed, stopped */
	static final int IN_PROGRESS = 0, PASSED = 1, STOPPED = 2;
	/** WorkflowMyAffairData.Item.stepstatus: unread, read, handled */
	static final int UNREAD = 0, READ = 1, HANDLED = 2;
	/** The choices (CaseInfo.choiceitems) of the approver, and of the creator a case was sent back to. */
	static final String APPROVER_CHOICES = "[{\"Name\":\"同意\",\"DataItems\":[]},{\"Name\":\"不同意\",\"DataItems\":[]},"
			+ "{\"Name\":\"退回\",\"DataItems\":[]},{\"Name\":\"终止\",\"DataItems\":[]}]";
	static final String CREATOR_CHOICES = "[{\"Name\":\"重新发起\",\"DataItems\":[]},{\"Name\":\"终止\",\"DataItems\":[]}]";

	private StandInWorkflowApis() {
	}

	static void register(CrmServerStandIn server) {

		// WorkflowPreAddParams: {result, message, nextstepinfo}; the approver is chosen freely
		server.register("workflow/preaddcase", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				flow(call);
				return nextStep(FIRST_STEP, true);
			}
		});

		// WorkflowAddEntity: {result, message, caseid}; the app makes the case id
		server.register("workflow/addcase", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				return addCase(call);
			}
		});

		// WorkflowMyAffairEntity: {result, message, data: {Items, TotalItems}}, one item a case,
		// paged. type 1: the cases I started; 2 and 4: the cases handed to me; 3: copied to me.
		// finishstate 0, 1, 2: the case in progress, passed, stopped; 3: my step waits for me;
		// 4: I handled my step; 5: all. sorttype 1: last handled first, 2: last created first.
		server.register("workflow/myaffair", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String me = call.account().usernumber;
				int type = call.intArg("type", 1);
				int finish = call.intArg("finishstate", 5);
				final String order = "2".equals(call.arg("sorttype")) ? "createtime" : "sendtime";
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement element : call.list(CASES)) {
					JsonObject kase = element.getAsJsonObject();
					JsonObject step = shownStep(kase, type, me);
					int status = kase.get("status").getAsInt();
					boolean waiting = status == IN_PROGRESS && step == last(kase);
					if (step == null || call.arg("flowid").length() > 0 && !call.arg("flowid").equals(kase.get("flowid").getAsString())
							|| finish <= STOPPED && finish != status || finish == 3 && !waiting
							|| finish == 4 && step.get("stepstatus").getAsInt() != HANDLED) {
						continue;
					}
					JsonObject item = new JsonObject();
					for (String field : new String[] {"caseid", "flowid", "flowname", "creatorname", "createtime", "status",
							"appid", "bizid1", "bizid2", "choiceitems", "sendtime", "serialnumber"}) {
						item.add(field, kase.get(field));
					}
					item.add("creator", kase.get("creatorid"));
					for (String field : new String[] {"itemid", "handleuserid", "handleusername", "handletime", "stepname", "stepstatus"}) {
						item.add(field, step.get(field));
					}
					found.add(0, item);
				}
				Collections.sort(found, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						return b.get(order).getAsString().compareTo(a.get(order).getAsString());
					}
				});
				JsonArray all = new JsonArray();
				for (JsonObject item : found) {
					all.add(item);
				}
				JsonObject data = new JsonObject();
				data.add("Items", call.page(all, "pageindex", "pagesize"));
				data.addProperty("TotalItems", all.size());
				return result(data);
			}
		});

		// WorkflowDetailEntity: {result, message, data: WorkflowDetailData {CaseInfo, CaseItems}}
		server.register("workflow/casedetail", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject kase = kept(call);
				JsonObject data = new JsonObject();
				data.add("CaseItems", kase.remove("CaseItems"));
				data.add("CaseInfo", kase);
				return result(data);
			}
		});

		// WorkflowStepStatusEntity: {result, message}; the handler has read the step
		server.register("workflow/wbstepstatus", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				synchronized (call.store()) {
					JsonObject kase = kept(call);
					for (JsonElement step : kase.getAsJsonArray("CaseItems")) {
						JsonObject s = step.getAsJsonObject();
						if (s.get("itemid").getAsInt() == call.intArg("itemid", -1) && s.get("stepstatus").getAsInt() == UNREAD
								&& call.account().usernumber.equals(s.get("handleuserid").getAsString())) {
							s.addProperty("stepstatus", READ);
						}
					}
					keep(call, kase);
				}
				return result(true, "");
			}
		});

		// WorkflowPreCommitParams: {result, message, nextstepinfo}: to start again goes to the
		// approval step, any other choice ends the case
		server.register("workflow/precommitcase", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				handled(call);
				return "重新发起".equals(call.arg("choice")) ? nextStep(FIRST_STEP, true) : nextStep("结束", false);
			}
		});

		// WorkflowCommitEntity: {result, message, stepname}: approved, the case passes; started
		// again (with the new application data), it goes to the approver chosen; else it stops
		server.register("workflow/commitcase", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				return commitCase(call);
			}
		});

		// WorkflowSendbackEntity: {result, message}; the case goes back to its creator
		server.register("workflow/sendback", sendBackOrStop(true));
		// WorkflowStopEntity: {result, message}
		server.register("workflow/stop", sendBackOrStop(false));

		// WorkflowItemInfoEntity: {result, message, data: WorkflowItemDALEx}
		server.register("workflow/flowdetail", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject flow = call.store().get(call.enterprise(), FLOWS, call.arg("flowid"));
				JsonObject params = result(flow != null, flow == null ? "流程不存在" : "");
				params.add("data", flow);
				return params;
			}
		});
	}

	/**
	 * Adds the case the request starts (workflow/addcase's arguments; the opportunities' approvals
	 * start theirs with the same): {result, message, caseid}.
	 */
	static JsonObject addCase(Call call) throws Refusal {
		JsonObject flow = flow(call);
		Account handler = colleague(call, call.arg("handeruserid"));
		String now = now();
		synchronized (call.store()) {
			if (call.arg("caseid").length() == 0 || call.store().get(call.enterprise(), CASES, call.arg("caseid")) != null) {
				throw new Refusal("-1", "审批单已存在");
			}
			Account me = call.account();
			JsonObject kase = new JsonObject();
			kase.addProperty("caseid", call.arg("caseid"));
			kase.addProperty("bizid1", call.arg("bizid1"));
			kase.addProperty("bizid2", call.arg("bizid2"));
			kase.addProperty("appid", call.arg("appid"));
			kase.addProperty("appdata", appdata(call.arg("appdata")));
			kase.addProperty("flowid", flow.get("flowid").getAsString());
			kase.addProperty("flowname", flow.get("flowname").getAsString());
			kase.addProperty("creatorid", me.usernumber);
			kase.addProperty("creatorname", me.username);
			kase.addProperty("createtime", now);
			kase.add("copyuser", call.args.has("copyuser") ? call.args.get("copyuser") : new JsonArray());
			kase.addProperty("status", IN_PROGRESS);
			kase.addProperty("sendtime", now);
			kase.addProperty("serialnumber", "SP" + now.substring(0, 10).replace("-", "")
					+ String.format("%03d", call.store().count(call.enterprise(), CASES) + 1));
			kase.addProperty("endtime", "");
			JsonArray items = new JsonArray();
			items.add(done(step(0, me, "发起", "", now), "发起", call.arg("remark"), now));
			items.add(step(1, handler, call.arg("stepname"), APPROVER_CHOICES, now));
			kase.add("CaseItems", items);
			keep(call, kase);
		}
		JsonObject params = result(true, "");
		params.addProperty("caseid", call.arg("caseid"));
		return params;
	}

	/** The approver's step handled with the request's choice (workflow/commitcase's arguments). */
	static JsonObject commitCase(Call call) throws Refusal {
		String choice = call.arg("choice");
		JsonObject changes = new JsonObject();
		Account next = null;
		if ("重新发起".equals(choice)) {
			next = colleague(call, call.arg("handeruserid"));
			changes.addProperty("appdata", appdata(call.arg("submitdata")));
			if (call.args.has("copyuser")) {
				changes.add("copyuser", call.args.get("copyuser"));
			}
		}
		handle(call, next, call.arg("stepname"), APPROVER_CHOICES, "同意".equals(choice) ? PASSED : STOPPED, changes);
		JsonObject params = result(true, "");
		params.addProperty("stepname", call.arg("stepname"));
		return params;
	}

	static JsonObject result(boolean result, String message) {
		JsonObject params = new JsonObject();
		params.addProperty("result", result);
		params.addProperty("message", message);
		return params;
	}

	static JsonObject result(JsonObject data) {
		JsonObject params = result(true, "");
		params.add("data", data);
		return params;
	}

	/** WorkflowPreAddParams / WorkflowPreCommitParams: the next step; none chosen freely is the end. */
	static JsonObject nextStep(String name, boolean free) {
		JsonObject next = new JsonObject();
		next.addProperty("IsFree", free);
		next.add("Users", new JsonArray());
		next.addProperty("SelectType", false);
		next.addProperty("StepName", name);
		JsonObject params = result(true, "");
		params.add("nextstepinfo", next);
		return params;
	}

	/** The enabled flow of the request's flowid. */
	static JsonObject flow(Call call) throws Refusal {
		JsonObject flow = call.store().get(call.enterprise(), FLOWS, call.arg("flowid"));
		if (flow == null || flow.get("status").getAsInt() != 1) {
			throw new Refusal("-1", "该流程不存在或已停用");
		}
		return flow;
	}

	static Account colleague(Call call, String usernumber) throws Refusal {
		Account account = call.server.findAccount(usernumber);
		if (usernumber.length() == 0 || account == null || !account.enterprisenumber.equals(call.enterprise())) {
			throw new Refusal("-1", "请选择审批人");
		}
		return account;
	}

	/** The kept case of the request's caseid. */
	static JsonObject kept(Call call) throws Refusal {
		JsonObject kase = call.store().get(call.enterprise(), CASES, call.arg("caseid"));
		if (kase == null) {
			throw new Refusal("-1", "审批单不存在");
		}
		return kase;
	}

	/** Sends the case back to its creator, or stops it; a refusal is answered as result false. */
	static Api sendBackOrStop(final boolean back) {
		return new Api() {
			@Override
			public JsonElement answer(Call call) {
				try {
					Account creator = call.server.findAccount(kept(call).get("creatorid").getAsString());
					handle(call, back ? creator : null, "重新发起", CREATOR_CHOICES, STOPPED, new JsonObject());
				} catch (Refusal refusal) {
					return result(false, refusal.getMessage());
				}
				return result(true, "");
			}
		};
	}

	/**
	 * The caller's step of the case is handled with the request's choice and remark, and the
	 * changes are made to the case: it goes on to a new step of the next handler, or, with none,
	 * ends with the status.
	 */
	static void handle(Call call, Account next, String stepname, String choices, int status, JsonObject changes) throws Refusal {
		synchronized (call.store()) {
			JsonObject kase = handled(call);
			String now = now();
			JsonObject step = done(last(kase), call.arg("choice"), call.arg("remark"), now);
			kase.addProperty("sendtime", now);
			for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
				kase.add(change.getKey(), change.getValue());
			}
			if (next != null) {
				kase.getAsJsonArray("CaseItems").add(step(step.get("itemid").getAsInt() + 1, next, stepname, choices, now));
			} else {
				kase.addProperty("status", status);
				kase.addProperty("endtime", now);
			}
			keep(call, kase);
		}
	}

	/** The case whose step itemid, in progress, waits for the caller. */
	static JsonObject handled(Call call) throws Refusal {
		JsonObject kase = kept(call);
		if (kase.get("status").getAsInt() != IN_PROGRESS) {
			throw new Refusal("-1", "该审批已结束");
		}
		if (kase.get("itemid").getAsInt() != call.intArg("itemid", -1)
				|| !call.account().usernumber.equals(kase.get("handleuserid").getAsString())) {
			throw new Refusal("-1", "该步骤已处理或不由您审批");
		}
		return kase;
	}

	/** The step of the case that a list of that type shows the caller, or null. */
	static JsonObject shownStep(JsonObject kase, int type, String me) {
		if (type == 1) {
			return me.equals(kase.get("creatorid").getAsString()) ? last(kase) : null;
		}
		if (type == 3) {
			return kase.getAsJsonArray("copyuser").contains(new JsonPrimitive(Integer.valueOf(me))) ? last(kase) : null;
		}
		JsonObject mine = null;
		for (JsonElement step : kase.getAsJsonArray("CaseItems")) {
			JsonObject s = step.getAsJsonObject();
			if (s.get("itemid").getAsInt() > 0 && me.equals(s.get("handleuserid").getAsString())) {
				mine = s;
			}
		}
		return mine;
	}

	static JsonObject last(JsonObject kase) {
		JsonArray items = kase.getAsJsonArray("CaseItems");
		return items.get(items.size() - 1).getAsJsonObject();
	}

	/** WorkflowDetailDataCaseItem: a new step, unread by its handler. */
	static JsonObject step(int itemid, Account handler, String name, String choices, String now) {
		JsonObject step = new JsonObject();
		step.addProperty("itemid", itemid);
		step.addProperty("handleuserid", handler.usernumber);
		step.addProperty("handleusername", handler.username);
		step.addProperty("stepname", name);
		step.addProperty("choice", "");
		step.addProperty("mark", "");
		step.addProperty("stepstatus", UNREAD);
		step.addProperty("createtime", now);
		step.addProperty("handletime", "");
		step.addProperty("choiceitems", choices);
		return step;
	}

	static JsonObject done(JsonObject step, String choice, String remark, String now) {
		step.addProperty("stepstatus", HANDLED);
		step.addProperty("choice", choice);
		step.addProperty("mark", remark);
		step.addProperty("handletime", now);
		return step;
	}

	/**
	 * Keeps the case with its current step (the last one) in its CaseInfo fields; the step's
	 * handler is told the case waits for him (9), or at its end its creator (10; push 1101).
	 */
	static void keep(Call call, JsonObject kase) {
		JsonObject step = last(kase);
		boolean open = kase.get("status").getAsInt() == IN_PROGRESS;
		for (String field : new String[] {"itemid", "stepname", "handleuserid", "handleusername", "handletime"}) {
			kase.add(field, step.get(field));
		}
		kase.addProperty("choiceitems", open ? step.get("choiceitems").getAsString() : "[]");
		call.store().put(call.enterprise(), CASES, "caseid", kase);
		String flow = kase.get("flowname").getAsString();
		StandInPush.tell(call, (open ? step.get("handleuserid") : kase.get("creatorid")).getAsString(), 1101, open ? 9 : 10, null,
				kase.get("caseid").getAsString(), kase.get("bizid1").getAsString() + "," + kase.get("flowid").getAsString(), open ? call.account().username + "提交了" + flow + "，等待你处理"
						: "你的" + flow + (kase.get("status").getAsInt() == PASSED ? "已通过" : "已终止"));
	}

	/**
	 * The application data as the server keeps it: its dates and times (the fields named
	 * ...time) in full, yyyy-MM-dd HH:mm:ss, as the app's parsers (WorkflowLeaveAppData) read them.
	 */
	static String appdata(String posted) {
		try {
			JsonObject data = JsonParser.parseString(posted).getAsJsonObject();
			for (Map.Entry<String, JsonElement> field : data.entrySet()) {
				String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
				if (field.getKey().endsWith("time") && value.matches("\\d{4}-\\d{2}-\\d{2}.{0,6}")) {
					field.setValue(new JsonPrimitive(value + "0000-00-00 00:00:00".substring(value.length())));
				}
			}
			return data.toString();
		} catch (RuntimeException e) {
			return posted;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(CrmServerStandIn.now()));
	}
}
