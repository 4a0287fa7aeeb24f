/*
 * Stand-in for the CRM server's repository, download, web page and report APIs (part of the CRM
 * server stand-in, see CrmServerStandIn): the repository's folders and documents (document/list),
 * the download count written back after a download (of a repository document or an opportunity's
 * document), the token and address of the embedded web pages (online training, traffic) and those
 * pages, and the four sales reports. Repository entries are the records of the area "repository"
 * (RepositoryFileDALEx shape; a folder's children name its xwcode in xwpcode, the top folder has
 * the app's fixed code); a document's xwurl is its file's id, whose bytes come from the seed files
 * in stubs/documents (named by file id). Page tokens are kept in "pagetoken". The reports are
 * computed from the opportunities ("business"), contracts ("contract") and repayments
 * ("repayment") of the caller, or of the caller's department for a manager. Each answer has the
 * shape of the app's entity class named beside it.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInRepositoryApis {

	static final String AREA = "repository";
	static final String ERROR = "-1";
	/** the months of the new opportunity and new contract reports, this one and those before it */
	static final int MONTHS = 6;

	private StandInRepositoryApis() {
	}

	static void register(final CrmServerStandIn server) throws IOException {
		File[] documents = new File(server.accountsFile.getAbsoluteFile().getParentFile(), "documents").listFiles();
		for (int i = 0; documents != null && i < documents.length; i++) {
			server.files.put(documents[i].getName(), Files.readAllBytes(documents[i].toPath()));
		}

		// RepositoryEntity: {foldid, updatetime}: RepositoryFileDALEx[], all of the repository (no
		// folder) or the folder and all under it, those changed after updatetime (none: all)
		server.register("document/list", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				List<JsonObject> entries = new ArrayList<JsonObject>();
				for (JsonElement entry : call.list(AREA)) {
					entries.add(entry.getAsJsonObject());
				}
				if (call.arg("foldid").length() > 0) {
					JsonObject folder = call.store().get(call.enterprise(), AREA, call.arg("foldid"));
					if (folder == null) {
						throw new Refusal(ERROR, "文件夹不存在");
					}
					List<JsonObject> under = new ArrayList<JsonObject>();
					under.add(folder);
					for (int i = 0; i < under.size(); i++) {
						for (JsonObject entry : entries) {
							if (text(under.get(i), "xwcode").equals(text(entry, "xwpcode"))) {
								under.add(entry);
							}
						}
					}
					entries = under;
				}
				JsonArray list = new JsonArray();
				for (JsonObject entry : entries) {
					if (text(entry, "xwupdatetime").compareTo(call.arg("updatetime")) > 0) {
						list.add(entry);
					}
				}
				return list;
			}
		});

		// DownloadWriteBackEntity: {xwdocumentids}: each document (of the repository or of an
		// opportunity) counts one more download
		server.register("application/downloadwriteback", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				int counted = 0;
				for (String id : call.arg("xwdocumentids").split(",")) {
					for (String[] area : new String[][] {{AREA, "xwid"}, {"businessdocument", "xwdocumentid"}}) {
						JsonObject document = call.store().get(call.enterprise(), area[0], id.trim());
						if (document != null) {
							document.addProperty("xwdownloadcount", number(text(document, "xwdownloadcount")).intValue() + 1);
							call.store().put(call.enterprise(), area[0], area[1], document);
							counted++;
						}
					}
				}
				if (counted == 0) {
					throw new Refusal(ERROR, "文档不存在");
				}
				return new JsonPrimitive("");
			}
		});

		// CrmTrainingGetTokenEntity, CrmTrafficGetTokenEntity: {pagetype} (1 training, 0 traffic):
		// GetTokenBean {url, token}, the page's address at the stand-in and the caller's new token
		server.register("referpage/gettoken", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				if (call.intArg("pagetype", -1) != 0 && call.intArg("pagetype", -1) != 1) {
					throw new Refusal(ERROR, "页面类型不正确");
				}
				JsonObject token = new JsonObject();
				token.addProperty("token", UUID.randomUUID().toString());
				token.addProperty("pagetype", call.intArg("pagetype", -1));
				token.addProperty("usernumber", call.account().usernumber);
				call.store().put(call.enterprise(), "pagetoken", "token", token);
				JsonObject bean = new JsonObject();
				bean.addProperty("url", CrmServerStandIn.getBaseUrl() + "referpage/page?token=" + token.get("token").getAsString());
				bean.add("token", token.get("token"));
				return bean;
			}
		});

		// the page itself (HTML), for the token of its address or of the header CrmToken
		server.registerSessionless("referpage/page", new Api() {
			@Override
			public JsonElement answer(Call call) throws IOException {
				String id = call.header("CrmToken").length() > 0 ? call.header("CrmToken") : call.arg("token");
				for (Account account : server.accounts) {
					JsonObject token = server.store.get(account.enterprisenumber, "pagetoken", id);
					if (token != null && token.get("usernumber").getAsString().equals(account.usernumber)) {
						String title = token.get("pagetype").getAsInt() == 1 ? "在线培训" : "享流量";
						call.sendRaw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
								+ title + "</title></head><body><h3>" + title + "</h3><p>" + account.username + "（"
								+ account.enterprisename + "）</p></body></html>").getBytes(StandardCharsets.UTF_8));
						return null;
					}
				}
				call.sendRaw(403, "text/html; charset=utf-8", "<html><body>无效的访问</body></html>".getBytes(StandardCharsets.UTF_8));
				return null;
			}
		});

		// AccomplishmentEntity: {quarter}: the target (planned money of the open and won
		// opportunities planned in the period), the contracts' money signed and the repayments in it,
		// the rate of the signed money to the target and the days left
		server.register("report/accomplishment", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				LocalDate[] period = period(call.intArg("quarter", -1));
				List<String> whose = whose(call);
				BigDecimal target = sum(call, "business", "xwmanager", "xwplandate", "xwplanmoney", whose, period, true);
				BigDecimal signed = sum(call, "contract", "xwcreateby", "xwsignedtime", "xwtotalmoney", whose, period, false);
				JsonObject params = personal(call);
				params.addProperty("choose", "");
				params.addProperty("lastDays", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(today(), period[1]))));
				params.addProperty("completionRate", target.signum() == 0 ? "0%"
						: signed.multiply(BigDecimal.valueOf(100)).divide(target, 0, RoundingMode.HALF_UP) + "%");
				params.addProperty("sumMoney", signed.toPlainString());
				params.addProperty("sumTarget", target.toPlainString());
				params.addProperty("sumPay", sum(call, "repayment", "xwcreateby", "xwpaytime", "xwmoney", whose, period, false).toPlainString());
				return params;
			}
		});

		// SalesfunnelEntity: {quarter}: {Message, Personal, stages: [{xwopporstageid, xwstagename,
		// count, money}]}, the open opportunities planned in the period by their sales stage
		server.register("report/salesfunnel", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				LocalDate[] period = period(call.intArg("quarter", -1));
				List<String> whose = whose(call);
				JsonArray stages = new JsonArray();
				for (JsonElement element : call.list("businessstageinfo")) {
					JsonObject stage = element.getAsJsonObject();
					int count = 0;
					BigDecimal money = BigDecimal.ZERO;
					for (JsonObject b : records(call, "business", "xwmanager", "xwplandate", whose, period)) {
						if (StandInBusinessApis.status(b) == StandInBusinessApis.FOLLOWUP
								&& text(b, "xwsalestageid").equals(text(stage, "xwopporstageid"))) {
							count++;
							money = money.add(number(text(b, "xwplanmoney")));
						}
					}
					JsonObject row = new JsonObject();
					row.add("xwopporstageid", stage.get("xwopporstageid"));
					row.add("xwstagename", stage.get("xwstagename"));
					row.addProperty("count", count);
					row.addProperty("money", money.toPlainString());
					stages.add(row);
				}
				JsonObject personal = personal(call);
				personal.addProperty("isleader", leader(call.account()));
				JsonObject params = new JsonObject();
				params.addProperty("Message", "");
				params.add("Personal", personal);
				params.add("stages", stages);
				return params;
			}
		});

		// NewopporEntity (GET): {personal, months: [{month, count, money}]}, the opportunities
		// created in each of the last months (their planned money)
		server.register("report/newoppor", months("business", "xwcreateby", "xwcreatetime", "xwplanmoney"));

		// NewsignedEntity (GET): {personal, months: [{month, count, money}]}, the contracts signed in
		// each of the last months
		server.register("report/newsigned", months("contract", "xwcreateby", "xwsignedtime", "xwtotalmoney"));
	}

	/** A report of the records created by the caller (or department) in each of the last months. */
	private static Api months(final String area, final String byField, final String dateField, final String moneyField) {
		return new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray months = new JsonArray();
				for (int i = MONTHS - 1; i >= 0; i--) {
					YearMonth month = YearMonth.from(today()).minusMonths(i);
					List<JsonObject> records = records(call, area, byField, dateField, whose(call),
							new LocalDate[] {month.atDay(1), month.atEndOfMonth()});
					JsonObject row = new JsonObject();
					row.addProperty("month", month.toString());
					row.addProperty("count", records.size());
					row.addProperty("money", sum(records, moneyField).toPlainString());
					months.add(row);
				}
				JsonObject params = new JsonObject();
				params.add("personal", personal(call));
				params.add("months", months);
				return params;
			}
		};
	}

	/**
	 * The first and last day of a period of the report screens: 0 this month, 1 next month, 2 last
	 * month, 3 to 6 a quarter, 7 the first and 8 the second half of the year, 9 the year.
	 */
	static LocalDate[] period(int code) throws Refusal {
		LocalDate month = today().withDayOfMonth(1);
		LocalDate year = month.withMonth(1);
		if (code >= 0 && code <= 2) {
			month = month.plusMonths(code == 2 ? -1 : code);
			return new LocalDate[] {month, month.plusMonths(1).minusDays(1)};
		}
		if (code >= 3 && code <= 9) {
			LocalDate from = code <= 6 ? year.plusMonths(3 * (code - 3)) : code == 8 ? year.plusMonths(6) : year;
			int months = code <= 6 ? 3 : code == 9 ? 12 : 6;
			return new LocalDate[] {from, from.plusMonths(months).minusDays(1)};
		}
		throw new Refusal(ERROR, "统计时段不正确");
	}

	/** A manager (销售经理, ...) sees the reports of the department's accounts, anyone else his own. */
	static boolean leader(Account account) {
		return account.positionjob != null && account.positionjob.endsWith("经理");
	}

	static List<String> whose(Call call) {
		List<String> whose = new ArrayList<String>();
		for (Account account : call.server.colleagues(call.enterprise())) {
			if (account == call.account() || leader(call.account()) && account.departmentname != null
					&& account.departmentname.equals(call.account().departmentname)) {
				whose.add(account.usernumber);
			}
		}
		return whose;
	}

	/** {departmentid, departmentname, isleader}: the caller's department. */
	static JsonObject personal(Call call) {
		JsonObject personal = new JsonObject();
		personal.addProperty("departmentid", "");
		for (JsonElement department : call.list("department")) {
			if (text(department.getAsJsonObject(), "departmentname").equals(call.account().departmentname)) {
				personal.add("departmentid", department.getAsJsonObject().get("departmentid"));
			}
		}
		personal.addProperty("departmentname", call.account().departmentname);
		personal.addProperty("isleader", String.valueOf(leader(call.account())));
		return personal;
	}

	/** The records of the area by those accounts (byField) dated (dateField) in the period. */
	static List<JsonObject> records(Call call, String area, String byField, String dateField, List<String> whose, LocalDate[] period) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement element : call.list(area)) {
			JsonObject record = element.getAsJsonObject();
			LocalDate date = date(text(record, dateField));
			if (whose.contains(text(record, byField)) && date != null && !date.isBefore(period[0]) && !date.isAfter(period[1])) {
				list.add(record);
			}
		}
		return list;
	}

	/** The money of those records; of opportunities only the open and won ones. */
	static BigDecimal sum(Call call, String area, String byField, String dateField, String moneyField, List<String> whose,
			LocalDate[] period, boolean open) {
		List<JsonObject> list = records(call, area, byField, dateField, whose, period);
		for (int i = list.size() - 1; open && i >= 0; i--) {
			int status = StandInBusinessApis.status(list.get(i));
			if (status != StandInBusinessApis.FOLLOWUP && status != StandInBusinessApis.DEAL) {
				list.remove(i);
			}
		}
		return sum(list, moneyField);
	}

	static BigDecimal sum(List<JsonObject> records, String moneyField) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject record : records) {
			sum = sum.add(number(text(record, moneyField)));
		}
		return sum.stripTrailingZeros().scale() < 0 ? sum.setScale(0) : sum.stripTrailingZeros();
	}

	static BigDecimal number(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** The day of a time ("2026-12-01 10:00:00" or "2026-12-01"), or null. */
	static LocalDate date(String time) {
		try {
			return LocalDate.parse(time.length() > 10 ? time.substring(0, 10) : time);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	static LocalDate today() {
		return LocalDate.now();
	}

	static String text(JsonObject record, String field) {
		return StandInBusinessApis.text(record, field);
	}
}
