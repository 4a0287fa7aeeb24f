/*
 * Stand-in for the CRM server's APIs of the "me" tab and of the login screen's extras (part of the
 * CRM server stand-in, see CrmServerStandIn): check version and the update package it names,
 * feedback, the business data changed since a time, and the quick experience (a code by SMS,
 * sign-in by mobile and code) and free trial (a safe code by SMS, an enterprise account applied
 * for). Released versions are the store area "version"; what the stand-in sends "by SMS" is kept
 * in the area "sms" of no enterprise (""), one record a mobile number, for the test to read as the
 * user reads the message. Accounts that the quick experience and the free trial open are added to
 * the stand-in's accounts, each in a new enterprise, and sign in like the others until it stops.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInMeApis {

	/** The store's enterprise of what belongs to no enterprise yet (the SMS sent to a mobile number). */
	static final String NO_ENTERPRISE = "";
	/** 体验码错误或失效 (QuickLoginByMobileEntity) */
	static final String ERROR_QUICKCODE = "-25078";

	private static final Random RANDOM = new Random();

	private StandInMeApis() {
	}

	static void register(final CrmServerStandIn server) {

		// CheckversionEntity: the newest released version of the client type; a build newer than
		// the app's comes with the address of its package (updateurl), else there is none
		server.register("checkversion", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject asked = call.args.has("updatesoftwareobj") ? call.args.getAsJsonObject("updatesoftwareobj") : new JsonObject();
				String type = asked.has("clienttypeno") ? asked.get("clienttypeno").getAsString() : "";
				long build = number(asked.has("buildno") ? asked.get("buildno").getAsString() : "");
				JsonObject newest = null;
				for (JsonElement element : call.list("version")) {
					JsonObject version = element.getAsJsonObject();
					if (type.equals(version.get("clienttypeno").getAsString()) && (newest == null
							|| number(version.get("buildno").getAsString()) > number(newest.get("buildno").getAsString()))) {
						newest = version;
					}
				}
				if (newest != null && number(newest.get("buildno").getAsString()) > build) {
					newest.addProperty("updateurl", "http://" + call.header("Host") + CrmServerStandIn.CONTEXT + "update/"
							+ newest.remove("package").getAsString());
					return newest;
				}
				JsonObject params = new JsonObject();
				params.addProperty("updatesoftwareid", "");
				params.addProperty("clienttypeno", type);
				params.addProperty("clienttypename", "Android");
				params.addProperty("versionno", asked.has("versionno") ? asked.get("versionno").getAsString() : "");
				params.addProperty("versionname", "");
				params.addProperty("buildno", asked.has("buildno") ? asked.get("buildno").getAsString() : "");
				params.addProperty("versionstatus", "1");
				params.addProperty("lastupdatetime", "");
				params.addProperty("updateurl", "");
				params.addProperty("enforceupdate", "False");
				params.add("remark", new JsonArray());
				return params;
			}
		});

		// The package of a released version (ApkDownloadTask, GET update/<package>): raw bytes
		server.register("update/", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal, IOException {
				for (JsonElement version : call.list("version")) {
					if (call.rest.equals(version.getAsJsonObject().get("package").getAsString())) {
						StringBuilder bytes = new StringBuilder();
						while (bytes.length() < 64 * 1024) {
							bytes.append(call.rest).append(' ').append(version.getAsJsonObject().get("versionname").getAsString()).append('\n');
						}
						call.sendRaw(200, "application/vnd.android.package-archive", bytes.toString().getBytes(StandardCharsets.UTF_8));
						return null;
					}
				}
				throw new Refusal(404, "404", "no such package: " + call.rest);
			}
		});

		// FeedbackEntity: {feedbacktype, content, image1..3}; kept with the sender and the time
		server.register("feedback", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				if (call.arg("content").trim().length() == 0 && call.arg("image1").length() == 0) {
					throw new Refusal("-1", "提交内容不能为空");
				}
				JsonObject feedback = new JsonObject();
				feedback.addProperty("feedbackid", "");
				for (String field : new String[] {"feedbacktype", "content", "image1", "image2", "image3"}) {
					feedback.addProperty(field, call.arg(field));
				}
				feedback.addProperty("usernumber", call.account().usernumber);
				feedback.addProperty("time", now());
				call.store().put(call.enterprise(), "feedback", "feedbackid", feedback);
				return new JsonObject();
			}
		});

		// BusinessDataEntity: the customers (type 1) and opportunities (type 2) kept since
		// updatetime, changed (opttype 2); none for no time, the login's lists being whole
		server.register("datarecord/businessdata", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String since = call.arg("updatetime");
				JsonArray changes = new JsonArray();
				String[][] areas = {{"customer", "xwcustid", "1"}, {"business", "xwopporid", "2"}};
				for (String[] area : areas) {
					for (JsonElement element : call.list(area[0])) {
						JsonObject record = element.getAsJsonObject();
						String changed = record.has("xwupdatetime") ? record.get("xwupdatetime").getAsString() : "";
						if (since.length() > 0 && changed.compareTo(since) > 0) {
							JsonObject change = new JsonObject();
							change.addProperty("xwbusinessid", record.get(area[1]).getAsString());
							change.addProperty("xwbusinesstype", Integer.parseInt(area[2]));
							change.addProperty("xwopttype", 2);
							change.addProperty("xwchangetime", changed);
							change.addProperty("xwrecordid", record.get(area[1]).getAsString());
							change.addProperty("xwcreateby", "");
							changes.add(change);
						}
					}
				}
				return changes;
			}
		});

		// GetquickcodeEntity and GetsafecodeEntity: {mobileno}; the code goes to the mobile by SMS
		Api code = new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				sendCode(call, mobile(call));
				return new JsonObject();
			}
		};
		server.registerSessionless("quickexperience/getquickcode", code);
		server.registerSessionless("quickexperience/getsafecode", code);

		// QuickLoginByMobileEntity: {mobileno, quickcode}; the code sent last to the mobile signs
		// in its account, a new one in a new enterprise for a mobile that has none
		server.registerSessionless("quickexperience/quickloginbymobile", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				String mobile = mobile(call);
				checkCode(call, mobile, call.arg("quickcode"), ERROR_QUICKCODE, "体验码错误或失效");
				Account account;
				synchronized (server.accounts) {
					account = server.findAccount(mobile);
					if (account == null) {
						account = addAccount(server, mobile, "体验用户", "", "体验企业" + mobile.substring(mobile.length() - 4), null);
					}
				}
				JsonObject params = new JsonObject();
				params.addProperty("usernumber", account.usernumber);
				params.addProperty("enterprisenumber", account.enterprisenumber);
				params.addProperty("accountno", account.accountno);
				params.addProperty("mobile", account.mobile);
				params.addProperty("sessionid", server.openSession(account).id);
				params.addProperty("servertime", String.valueOf(CrmServerStandIn.now()));
				params.addProperty("enterprisetype", account.enterprisetype);
				return params;
			}
		});

		// ApplayEnterpriseAccountEntity (FreeTrialDALEx): {username, mobile, email, fullname,
		// enterprisescope, industry, safecode}; opens the enterprise and its first account, whose
		// account name is the mobile and whose password goes to the mobile by SMS
		server.registerSessionless("quickexperience/applayenterpriseaccount", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				for (String field : new String[] {"username", "mobile", "fullname"}) {
					if (call.arg(field).trim().length() == 0) {
						throw new Refusal("-1", "请填写完整的申请资料");
					}
				}
				String mobile = call.arg("mobile");
				checkCode(call, mobile, call.arg("safecode"), "-1", "验证码错误或失效");
				synchronized (server.accounts) {
					if (server.findAccount(mobile) != null) {
						throw new Refusal("-1", "该手机号码已注册");
					}
					if (enterpriseNamed(server, call.arg("fullname"))) {
						throw new Refusal("-1", "该企业名称已注册");
					}
					addAccount(server, mobile, call.arg("username"), call.arg("email"), call.arg("fullname"), sendCode(call, mobile));
				}
				return new JsonObject();
			}
		});
	}

	private static String mobile(Call call) throws Refusal {
		String mobile = call.arg(call.args.has("mobileno") ? "mobileno" : "mobile").trim();
		if (!mobile.matches("1\\d{10}")) {
			throw new Refusal("-1", "请输入11位手机号码");
		}
		return mobile;
	}

	/** "Sends" a new six-digit code to the mobile: kept as its SMS record. Answers the code. */
	private static String sendCode(Call call, String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", mobile);
		sms.addProperty("code", code);
		sms.addProperty("time", now());
		call.store().put(NO_ENTERPRISE, "sms", "mobile", sms);
		return code;
	}

	/** The code must be the one sent last to the mobile; it serves once. */
	private static void checkCode(Call call, String mobile, String code, String error, String message) throws Refusal {
		JsonObject sms = call.store().get(NO_ENTERPRISE, "sms", mobile);
		if (sms == null || !sms.get("code").getAsString().equals(code)) {
			throw new Refusal(error, message);
		}
		call.store().remove(NO_ENTERPRISE, "sms", mobile);
	}

	private static boolean enterpriseNamed(CrmServerStandIn server, String name) {
		for (Account account : server.accounts) {
			if (name.equals(account.enterprisename)) {
				return true;
			}
		}
		return false;
	}

	/** A new account in a new enterprise, both numbered after the highest there are. */
	private static Account addAccount(CrmServerStandIn server, String mobile, String name, String email, String enterprise, String password) {
		long user = 0;
		long number = 0;
		for (Account account : server.accounts) {
			user = Math.max(user, number(account.usernumber));
			number = Math.max(number, number(account.enterprisenumber));
		}
		Account account = new Account();
		account.accountno = mobile;
		account.usernumber = String.valueOf(user + 1);
		account.password = password;
		account.username = name;
		account.mobile = mobile;
		account.tel = "";
		account.email = email;
		account.departmentname = "";
		account.positionjob = "";
		account.enterprisenumber = String.valueOf(number + 1);
		account.enterprisename = enterprise;
		server.accounts.add(account);
		return account;
	}

	private static long number(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
