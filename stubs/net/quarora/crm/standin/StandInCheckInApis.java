/*
 * Stand-in for the CRM server's check-in (attendance) APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): a check-in posted (office/attendance), the caller's own check-ins of this or
 * last month (office/attendancelist), and the check-ins of the caller's colleagues, searched by
 * name and paged (office/attendancelist/sub). Check-ins are kept in the store area "attendance",
 * each with the user number and name of who checked in. A seeded check-in whose xwattendtime is a
 * time of day alone ("08:55:00") took place on the day the stand-in starts.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInCheckInApis {

	private static final String AREA = "attendance";
	/** The fields of a check-in the app posts (AttendanceAddEntity). */
	private static final String[] POSTED = {"xwattendanceid", "xwimage", "xwaddress", "xwgps", "xwattendtime",
			"xwattendtype", "xwremark"};

	private StandInCheckInApis() {
	}

	static void register(final CrmServerStandIn server) {
		String today = LocalDate.now().toString();
		for (Account account : server.accounts) {
			for (JsonElement seeded : server.store.list(account.enterprisenumber, AREA)) {
				JsonObject record = seeded.getAsJsonObject();
				if (record.get("xwattendtime").getAsString().length() <= 8) {
					record.addProperty("xwattendtime", today + " " + record.get("xwattendtime").getAsString());
					server.store.put(account.enterprisenumber, AREA, "xwattendanceid", record);
				}
			}
		}

		// AttendanceAddEntity: AttendanceDALEx's fields; answers no response_params
		server.register("office/attendance", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				if (call.arg("xwattendanceid").length() == 0) {
					throw new Refusal("-1", "打卡信息不完整");
				}
				if (call.arg("xwgps").length() == 0 || call.arg("xwaddress").length() == 0) {
					throw new Refusal("-1", "请定位");
				}
				JsonObject record = new JsonObject();
				for (String field : POSTED) {
					record.addProperty(field, call.arg(field));
				}
				record.addProperty("xwattendtype", call.intArg("xwattendtype", 0));
				if (call.arg("xwattendtime").length() == 0) {
					record.addProperty("xwattendtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
				}
				record.addProperty("xwusernumber", call.account().usernumber);
				record.addProperty("xwusername", call.account().username);
				call.store().put(call.enterprise(), AREA, "xwattendanceid", record);
				return null;
			}
		});

		// AttendanceListEntity: AttendanceDALEx[], the caller's own of the month (monthtype 1 this
		// month, 2 last month), newest first
		server.register("office/attendancelist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray mine = new JsonArray();
				for (JsonObject record : month(call)) {
					if (call.account().usernumber.equals(record.get("xwusernumber").getAsString())) {
						mine.add(record);
					}
				}
				return mine;
			}
		});

		// AttendanceSubListEntity: AttendanceSubDALEx[], the colleagues' of the month whose name
		// holds username, newest first; rownum counts down to 1 at the last one, and a page
		// (pagesize) follows the rownum given (0: the first page)
		server.register("office/attendancelist/sub", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject record : month(call)) {
					if (!call.account().usernumber.equals(record.get("xwusernumber").getAsString())
							&& record.get("xwusername").getAsString().contains(call.arg("username"))) {
						found.add(record);
					}
				}
				int after = call.intArg("rownum", 0);
				int size = Math.max(1, call.intArg("pagesize", 20));
				JsonArray page = new JsonArray();
				for (int i = 0; i < found.size() && page.size() < size; i++) {
					int rownum = found.size() - i;
					if (after <= 0 || rownum < after) {
						found.get(i).addProperty("rownum", rownum);
						page.add(found.get(i));
					}
				}
				return page;
			}
		});
	}

	/** The enterprise's check-ins of the month the call asks for, newest first. */
	private static List<JsonObject> month(Call call) {
		LocalDate day = LocalDate.now();
		String month = (call.intArg("monthtype", 1) == 2 ? day.minusMonths(1) : day).toString().substring(0, 7);
		List<JsonObject> records = new ArrayList<JsonObject>();
		for (JsonElement record : call.list(AREA)) {
			if (record.getAsJsonObject().get("xwattendtime").getAsString().startsWith(month)) {
				records.add(record.getAsJsonObject());
			}
		}
		Collections.sort(records, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("xwattendtime").getAsString().compareTo(a.get("xwattendtime").getAsString());
			}
		});
		return records;
	}
}
