/*
 * Stand-in for the CRM server's sign-in APIs and the calls of the app's login task pool and app
 * start (part of the CRM server stand-in, see CrmServerStandIn): login, push bind,
 * the package data (basic data with contacts, list data, synchronous data), weekly divide,
 * regions, plugin menu, workflow list, departments, session and server time, counts, increment
 * data, contacts, change password and logout (check version: StandInMeApis; latest messages:
 * StandInHomeApis; top notices and CRM team offline messages: StandInNoticeApis). Each answer has
 * the shape of the app's entity class named beside it.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInLoginApis {

	/* The login error codes the app's LoginbymobileEntity turns into its messages. */
	/** 请输入正确的帐号 */
	static final String ERROR_ACCOUNT = "-25057";
	/** 密码错误 */
	static final String ERROR_PASSWORD = "-25009";

	/** The record lists of the basic data (BasicDataDALEx), each answered from the store area of its name. */
	private static final String[] BASIC_LISTS = {"custindustryinfo", "custlevelinfo", "businessstageinfo",
			"productinfo", "scale", "functionset", "abandonreason", "losereason", "purchasemode", "opporsource",
			"formtypes"};

	private StandInLoginApis() {
	}

	static void register(final CrmServerStandIn server) {

		// LoginbymobileEntity: {"accountobj": {"usernumber", "password"}}; the account may be the
		// account name, the user number or the mobile number
		server.registerSessionless("login", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject accountobj = call.args.has("accountobj") ? call.args.getAsJsonObject("accountobj") : new JsonObject();
				String name = accountobj.has("usernumber") ? accountobj.get("usernumber").getAsString().trim() : "";
				String password = accountobj.has("password") ? accountobj.get("password").getAsString() : "";
				Account account = server.findAccount(name);
				if (account == null) {
					throw new Refusal(ERROR_ACCOUNT, "请输入正确的帐号");
				}
				synchronized (account) {
					if (!password.equals(account.password)) {
						throw new Refusal(ERROR_PASSWORD, "密码错误");
					}
				}
				JsonObject params = new JsonObject();
				params.addProperty("usernumber", account.usernumber);
				params.addProperty("sessionid", server.openSession(account).id);
				params.addProperty("enterprisenumber", account.enterprisenumber);
				params.addProperty("servertime", String.valueOf(CrmServerStandIn.now()));
				params.addProperty("accountno", account.accountno);
				params.addProperty("mobile", account.mobile);
				return params;
			}
		});

		// LoginOutEntity; the device's push session ends (StandInPush)
		server.register("loginout", new Api() {
			@Override
			public JsonElement answer(Call call) {
				StandInPush.unbind(call);
				server.endSession(call.session);
				return new JsonObject();
			}
		});

		// UpdatesessionEntity: a live session is "True" (a dead one never gets here: HTTP 401)
		server.register("updatesession", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject params = new JsonObject();
				params.addProperty("value", "True");
				params.addProperty("servertime", String.valueOf(CrmServerStandIn.now()));
				return params;
			}
		});

		// ServiceTimeEntity (GET)
		server.register("servicetime", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject params = new JsonObject();
				params.addProperty("servicetime", String.valueOf(CrmServerStandIn.now()));
				return params;
			}
		});

		// MqttBindService: response_params carries its own (empty) error_code; the token's push
		// session gets the caller's topic (StandInPush)
		server.register("baidupushbind", new Api() {
			@Override
			public JsonElement answer(Call call) {
				StandInPush.bind(call);
				JsonObject params = new JsonObject();
				params.addProperty("error_code", "");
				params.addProperty("error_msg", "");
				params.addProperty("request_id", "");
				return params;
			}
		});

		// PkgBasicDataEntity: {basicinfo: BasicDataDALEx, contactinfo: ContactDALEx[]}
		server.register("packagedata/basicdata", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject params = new JsonObject();
				params.add("basicinfo", basicData(call, true));
				params.add("contactinfo", contacts(call));
				return params;
			}
		});

		// PkgListDataEntity: {opporinfo, customerinfo, groupinfo}
		server.register("packagedata/listdata", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject params = new JsonObject();
				params.add("opporinfo", call.list("business"));
				params.add("customerinfo", call.list("customer"));
				params.add("groupinfo", StandInChatApis.groups(call));
				return params;
			}
		});

		// PkgSynchronousEntity: {incrementdata: BasicDataDALEx, businessdata: [], leavemessage}
		server.register("packagedata/synchronousdata", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject params = new JsonObject();
				params.add("incrementdata", basicData(call, false));
				params.add("businessdata", new JsonArray());
				params.add("leavemessage", StandInChatApis.leaveMessage(call));
				return params;
			}
		});

		// IncrementdataEntity: BasicDataDALEx
		server.register("incrementdata", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return basicData(call, false);
			}
		});

		// ContactsInfoEntity: {servicetime, contactinfo}
		server.register("contactslist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject params = new JsonObject();
				params.addProperty("servicetime", String.valueOf(CrmServerStandIn.now()));
				params.add("contactinfo", contacts(call));
				return params;
			}
		});

		// WeeklyDivideTask: WeekOfYearDALEx[]
		server.register("weeklydivide", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return weeks(LocalDate.now());
			}
		});

		// RegionInfoTask: RegionInfoDALEx[]
		server.register("regioninfo", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return call.list("region");
			}
		});

		// PluginMenuitemsEntity: {result, data: {plugins, abandonplugins, funcitems}}
		server.register("app/menuitems", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject funcitems = new JsonObject();
				funcitems.add("Application", call.list("appplugin"));
				funcitems.add("Opportunity", call.list("businessplugin"));
				funcitems.add("Customer", call.list("customerplugin"));
				funcitems.add("workflow", call.list("workflowplugin"));
				JsonObject data = new JsonObject();
				data.add("plugins", call.list("plugin"));
				data.add("abandonplugins", new JsonArray());
				data.add("funcitems", funcitems);
				JsonObject params = new JsonObject();
				params.addProperty("result", true);
				params.add("data", data);
				return params;
			}
		});

		// WorkflowTypeEntity: {result, message, data: {Items, TotalItems}}, paged
		server.register("workflow/list", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray all = call.list("workflowitem");
				JsonArray items = call.page(all, "pageindex", "pagesize");
				JsonObject data = new JsonObject();
				data.add("Items", items);
				data.addProperty("TotalItems", all.size());
				JsonObject params = new JsonObject();
				params.addProperty("result", true);
				params.addProperty("message", "");
				params.add("data", data);
				return params;
			}
		});

		// CompanyDepartmentListEntity: DepartmentDALEx[]
		server.register("office/companydepartmentlist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return call.list("department");
			}
		});

		// CountdataEntity (GET): {cust, oppor}, counted from the kept customers and opportunities
		server.register("countdata", new Api() {
			@Override
			public JsonElement answer(Call call) {
				int customers = call.list("customer").size();
				int opportunities = call.list("business").size();
				JsonObject cust = new JsonObject();
				cust.addProperty("mycust", customers);
				cust.addProperty("mysubcust", 0);
				cust.addProperty("commcust", 0);
				cust.addProperty("allcust", customers);
				cust.addProperty("mycarecust", 0);
				JsonObject oppor = new JsonObject();
				oppor.addProperty("myoppor", opportunities);
				oppor.addProperty("mysuboppor", 0);
				oppor.addProperty("commoppor", 0);
				oppor.addProperty("alloppor", opportunities);
				oppor.addProperty("mycareoppor", 0);
				JsonObject params = new JsonObject();
				params.add("cust", cust);
				params.add("oppor", oppor);
				return params;
			}
		});

		// ChangeUserPasswordEntity: {oldpassword, newpassword}; the new password holds until the
		// stand-in stops (the accounts file is not written)
		server.register("changeuserpassword", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				Account account = call.account();
				synchronized (account) {
					if (!call.arg("oldpassword").equals(account.password)) {
						throw new Refusal(ERROR_PASSWORD, "原密码错误");
					}
					if (call.arg("newpassword").length() == 0) {
						throw new Refusal("-1", "新密码不能为空");
					}
					account.password = call.arg("newpassword");
				}
				return new JsonObject();
			}
		});
	}

	/**
	 * BasicDataDALEx: the caller's own info, the enterprise type, and the basic data lists from the
	 * store. The business fields (expandfieldinfo) only come with the full data at login: in the
	 * increments a non-null one means the configuration changed.
	 */
	static JsonObject basicData(Call call, boolean full) {
		Account me = call.account();
		JsonObject myinfo = new JsonObject();
		myinfo.addProperty("username", me.username);
		myinfo.addProperty("mobilephone", me.mobile);
		myinfo.addProperty("departmentname", me.departmentname);
		myinfo.addProperty("positionjob", me.positionjob);
		myinfo.addProperty("usernumber", toInt(me.usernumber));
		myinfo.addProperty("enterprisename", me.enterprisename);
		myinfo.addProperty("logourl", "");
		myinfo.addProperty("enterpriseid", toInt(me.enterprisenumber));
		JsonObject basic = new JsonObject();
		basic.add("myinfo", myinfo);
		if (full) {
			basic.add("expandfieldinfo", call.list("expandfieldinfo"));
		}
		for (String list : BASIC_LISTS) {
			basic.add(list, call.list(list));
		}
		// the smart reminder switches are each account's own
		basic.add("functionset", call.list(StandInDailyWeeklyApis.SWITCHES + me.usernumber));
		// message settings are a list of names: none; the function switches (DisablefuncDALEx: the
		// names of the store area "disablefunc")
		basic.add("msgset", new JsonArray());
		JsonArray disablefunc = new JsonArray();
		for (JsonElement func : call.list("disablefunc")) {
			disablefunc.add(func.getAsJsonObject().get("func"));
		}
		basic.add("disablefunc", disablefunc);
		basic.addProperty("pluginchanged", false);
		basic.addProperty("workflowchanged", false);
		basic.addProperty("enterprisetype", me.enterprisetype);
		basic.addProperty("servicetime", String.valueOf(CrmServerStandIn.now()));
		return basic;
	}

	/** ContactDALEx[]: the accounts of the caller's enterprise, each as added (optype 1). */
	static JsonArray contacts(Call call) {
		JsonArray list = new JsonArray();
		for (Account account : call.server.colleagues(call.enterprise())) {
			JsonObject contact = new JsonObject();
			contact.addProperty("usernumber", account.usernumber);
			contact.addProperty("username", account.username);
			contact.addProperty("logourl", "");
			contact.addProperty("departmentname", account.departmentname);
			contact.addProperty("positionjob", account.positionjob);
			contact.addProperty("mobilephone", account.mobile);
			contact.addProperty("tel", account.tel);
			contact.addProperty("email", account.email);
			contact.addProperty("optype", "1");
			list.add(contact);
		}
		return list;
	}

	/**
	 * WeekOfYearDALEx[]: the ISO weeks (Monday to Sunday) from the first week of last year to the
	 * last week of next year, with ids 1, 2, ... in date order (the app picks the weeks around
	 * today by that order).
	 */
	static JsonArray weeks(LocalDate today) {
		DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		LocalDate monday = LocalDate.of(today.getYear() - 1, 1, 4).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		LocalDate end = LocalDate.of(today.getYear() + 1, 12, 28).with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
		JsonArray weeks = new JsonArray();
		int id = 1;
		for (; monday.isBefore(end); monday = monday.plusWeeks(1)) {
			JsonObject week = new JsonObject();
			week.addProperty("id", String.valueOf(id++));
			week.addProperty("xwweek", monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
			week.addProperty("xwyear", monday.get(IsoFields.WEEK_BASED_YEAR));
			week.addProperty("xwstarttime", monday.format(day));
			week.addProperty("xwendtime", monday.plusDays(6).format(day));
			weeks.add(week);
		}
		return weeks;
	}

	private static int toInt(String number) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
