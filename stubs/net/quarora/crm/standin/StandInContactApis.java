/*
 * Stand-in for the CRM server's contact APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): the contacts of customers and opportunities (all of them, a customer's, an
 * opportunity's, those of a customer not yet linked to an opportunity, detail, add by form or by
 * business card, update, link to and unlink from an opportunity), the business card recognition
 * and the user's avatar. Contacts are the records of the area "contact" (BizCustContactDALEx
 * shape); they belong to the customers of the area "customer" (CustomerDALEx shape), and an
 * opportunity's are named in their xwopporid, a list of opportunity ids joined by ",". Each answer
 * has the shape of the app's entity class named beside it. A contact kept or changed gets its
 * xwpinyin from its name, as the seed has it ("李娜" gives "LINA").
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInContactApis {

	static final String ERROR_NO_CONTACT = "-25101";
	static final String ERROR_NO_CUSTOMER = "-25102";
	static final String ERROR_EMPTY_NAME = "-25103";

	private StandInContactApis() {
	}

	static void register(CrmServerStandIn server) {

		// BizAllContactListEntity / BizContactListEntity: {opporid}: BizCustContactDALEx[], all
		// contacts for "", else the opportunity's, each with that opportunity's id
		server.register("bizcontactlist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String opporid = call.arg("opporid");
				JsonArray list = new JsonArray();
				for (JsonElement contact : call.list("contact")) {
					if (opporid.length() == 0) {
						list.add(contact);
					} else if (opportunities(contact.getAsJsonObject()).contains(opporid)) {
						contact.getAsJsonObject().addProperty("xwopporid", opporid);
						list.add(contact);
					}
				}
				return list;
			}
		});

		// CustContactListEntity (GET custcontactlist/<custid>): BizCustContactDALEx[]
		server.register("custcontactlist/", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return customerContacts(call, call.rest);
			}
		});

		// BizContactDetailEntity (GET bizcontactdetail/<contactid>): BizCustContactDALEx
		server.register("bizcontactdetail/", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				return contact(call, call.rest);
			}
		});

		// ExsitContactListEntity: {custid, opporid}: the customer's contacts not linked to the
		// opportunity, BizCustContactDALEx[]
		server.register("existcontactlist", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray list = new JsonArray();
				for (JsonElement contact : customerContacts(call, call.arg("custid"))) {
					if (!opportunities(contact.getAsJsonObject()).contains(call.arg("opporid"))) {
						list.add(contact);
					}
				}
				return list;
			}
		});

		// ContactAddEntity (a submit: no response_params): {main: BizCustContactDALEx fields,
		// expandfields, msg_key, content}; the customer must exist
		server.register("addcontact", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject main = main(call);
				JsonObject customer = call.store().get(call.enterprise(), "customer", string(main, "xwcustid"));
				if (customer == null) {
					throw new Refusal(ERROR_NO_CUSTOMER, "客户不存在");
				}
				add(call, main, customer);
				return null;
			}
		});

		// ContactAddByVCardEntity (a submit): {main with xwcustname, expandfields}; a customer of
		// that name that is not kept yet is added, with the caller as its principal
		server.register("addcontactbyvcard", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject main = main(call);
				String name = string(main, "xwcustname");
				JsonObject customer = null;
				for (JsonElement kept : call.list("customer")) {
					if (name.equals(string(kept.getAsJsonObject(), "xwcustname"))) {
						customer = kept.getAsJsonObject();
					}
				}
				if (customer == null && name.length() > 0) {
					customer = new JsonObject();
					customer.addProperty("xwcustid", "");
					customer.addProperty("optype", 1);
					customer.addProperty("xwcustname", name);
					customer.addProperty("xwprincipal", Integer.parseInt(call.account().usernumber));
					customer.addProperty("xwprincipalname", call.account().username);
					customer.addProperty("xwcreateby", Integer.parseInt(call.account().usernumber));
					customer.addProperty("ismine", 1);
					customer.addProperty("xwcreatetime", string(main, "xwcreatetime"));
					customer.addProperty("xwupdatetime", string(main, "xwcreatetime"));
					customer.addProperty("contactcount", 0);
					customer.addProperty("opporcount", 0);
					String id = call.store().put(call.enterprise(), "customer", "xwcustid", customer);
					customer = call.store().get(call.enterprise(), "customer", id);
				}
				add(call, main, customer);
				return null;
			}
		});

		// ContactUpdateEntity: {main, expandfields}: {}; the contact must be kept
		server.register("updatecontact", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject main = main(call);
				JsonObject kept = contact(call, string(main, "xwcontactid"));
				JsonObject customer = call.store().get(call.enterprise(), "customer", string(main, "xwcustid"));
				if (customer == null) {
					throw new Refusal(ERROR_NO_CUSTOMER, "客户不存在");
				}
				main.addProperty("xwcustname", string(customer, "xwcustname"));
				// the opportunities are linked by business/setopporcontact, not by the form
				main.addProperty("xwopporid", string(kept, "xwopporid"));
				main.addProperty("xwupdatetime", String.valueOf(CrmServerStandIn.now()));
				main.addProperty("xwpinyin", pinyin(string(main, "xwcontactname")));
				call.store().put(call.enterprise(), "contact", "xwcontactid", main);
				countContacts(call, string(kept, "xwcustid"));
				countContacts(call, string(customer, "xwcustid"));
				return new JsonObject();
			}
		});

		// BizSetOpporContactEntity / BizDeleteOpporContactEntity: {xwopporid, xwcontactids "a,b",
		// opttype 1 link, 0 unlink}; each contact must be kept
		server.register("business/setopporcontact", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				String opporid = call.arg("xwopporid");
				for (String id : call.arg("xwcontactids").split(",")) {
					JsonObject contact = contact(call, id);
					Set<String> linked = opportunities(contact);
					if (call.intArg("opttype", 1) == 1) {
						linked.add(opporid);
					} else {
						linked.remove(opporid);
					}
					contact.addProperty("xwopporid", String.join(",", linked));
					call.store().put(call.enterprise(), "contact", "xwcontactid", contact);
				}
				JsonObject business = call.store().get(call.enterprise(), "business", opporid);
				if (business != null) {
					int count = 0;
					for (JsonElement contact : call.list("contact")) {
						count += opportunities(contact.getAsJsonObject()).contains(opporid) ? 1 : 0;
					}
					business.addProperty("contact", count);
					call.store().put(call.enterprise(), "business", "xwopporid", business);
				}
				return new JsonObject();
			}
		});

		// SubmitHeadingEntity: {img: the url of the uploaded photo}: {value: "True"}; the url is
		// kept as the caller's avatar (area "headimg", by user number)
		server.register("headimg", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject head = new JsonObject();
				head.addProperty("usernumber", call.account().usernumber);
				head.addProperty("logourl", call.arg("img"));
				call.store().put(call.enterprise(), "headimg", "usernumber", head);
				JsonObject params = new JsonObject();
				params.addProperty("value", "True");
				return params;
			}
		});
	}

	/** The contact of the form: the request's main fields, with its expand fields. */
	private static JsonObject main(Call call) throws Refusal {
		JsonObject main = call.args.has("main") ? call.args.getAsJsonObject("main") : new JsonObject();
		if (string(main, "xwcontactname").trim().length() == 0) {
			throw new Refusal(ERROR_EMPTY_NAME, "联系人姓名不能为空");
		}
		if (call.args.has("expandfields")) {
			main.add("expandfields", call.args.get("expandfields"));
		}
		return main;
	}

	/** Keeps a new contact of the customer, its creator the caller. */
	private static void add(Call call, JsonObject main, JsonObject customer) throws Refusal {
		if (string(main, "xwcontactid").length() > 0
				&& call.store().get(call.enterprise(), "contact", string(main, "xwcontactid")) != null) {
			throw new Refusal("-1", "联系人已存在");
		}
		String custid = string(customer, "xwcustid");
		main.addProperty("xwcustid", custid);
		main.addProperty("xwcustname", string(customer, "xwcustname"));
		main.addProperty("xwcreateby", Integer.parseInt(call.account().usernumber));
		main.addProperty("xwcreatetime", String.valueOf(CrmServerStandIn.now()));
		main.addProperty("xwpinyin", pinyin(string(main, "xwcontactname")));
		call.store().put(call.enterprise(), "contact", "xwcontactid", main);
		countContacts(call, custid);
	}

	/** The name's pinyin as the seed has it: upper case, no tones; other letters upper-cased, the rest dropped. */
	private static String pinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder pinyin = new StringBuilder();
		for (char c : name.toCharArray()) {
			try {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (readings != null && readings.length > 0) {
					pinyin.append(readings[0]);
				} else if (Character.isLetter(c)) {
					pinyin.append(Character.toUpperCase(c));
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
		}
		return pinyin.toString();
	}

	/** The customer's contactcount is the number of its kept contacts. */
	private static void countContacts(Call call, String custid) {
		JsonObject customer = call.store().get(call.enterprise(), "customer", custid);
		if (customer != null) {
			customer.addProperty("contactcount", customerContacts(call, custid).size());
			call.store().put(call.enterprise(), "customer", "xwcustid", customer);
		}
	}

	private static JsonArray customerContacts(Call call, String custid) {
		JsonArray list = new JsonArray();
		for (JsonElement contact : call.list("contact")) {
			if (custid.equals(string(contact.getAsJsonObject(), "xwcustid"))) {
				list.add(contact);
			}
		}
		return list;
	}

	private static JsonObject contact(Call call, String id) throws Refusal {
		JsonObject contact = call.store().get(call.enterprise(), "contact", id);
		if (contact == null) {
			throw new Refusal(ERROR_NO_CONTACT, "联系人不存在");
		}
		return contact;
	}

	private static Set<String> opportunities(JsonObject contact) {
		Set<String> ids = new LinkedHashSet<String>(Arrays.asList(string(contact, "xwopporid").split(",")));
		ids.remove("");
		return ids;
	}

	private static String string(JsonObject record, String field) {
		JsonElement value = record.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}
}
