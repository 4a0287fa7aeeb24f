/*
 * Stand-in for the CRM server's customer APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): the customer lists (mine, related, all one sees), the advanced and online
 * searches, add, update, members, transfer, the customer's dynamics with their comments and
 * applauds, the relation tree, the business-card reading (the card recognition service: here a
 * card's text is read from black and white squares of its picture, see cardText), and the
 * contracts and repayments (biztask/*). The customers are the store's "customer" records in
 * CustomerDALEx's shape (what packagedata/listdata and countdata answer from); the other records
 * are kept in the areas "customerdynamic", "comment", "applaud", "contract" and "repayment". Each
 * answer has the shape of the app's entity class named beside it.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInCustomerApis {

	static final String CUSTOMER = "customer";
	static final String DYNAMIC = "customerdynamic";
	/** the error code of a refused customer call (a name that exists, a record that doesn't) */
	static final String ERROR = "-1";
	/** how many found customers a search answers in full; the others by id only */
	static final int PAGE = 20;
	/** the side of a square of a card's picture (cardText), in pixels */
	static final int CARD_CELL = 8;

	private StandInCustomerApis() {
	}

	static void register(final CrmServerStandIn server) {

		// MyCustomerEntity (type 1), RelatedCustomerEntity (2), LocalCustomerEntity (0):
		// CustomerDALEx[], those changed since updatetime when it is given
		server.register("customer/customers", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String me = call.account().usernumber;
				int type = call.intArg("type", 0);
				String since = call.arg("updatetime");
				JsonArray list = new JsonArray();
				for (JsonObject c : customers(call)) {
					boolean mine = me.equals(text(c, "xwprincipal"));
					boolean related = !mine && members(c).contains(me);
					if ((type == 1 ? mine : type == 2 ? related : mine || related)
							&& text(c, "xwupdatetime").compareTo(since) >= 0) {
						list.add(c);
					}
				}
				return list;
			}
		});

		// CustomerInfoEntity: CustomerDALEx[] of the ids
		server.register("customer/info", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonArray list = new JsonArray();
				for (String id : call.arg("xwcustids").split(",")) {
					list.add(customer(call, id));
				}
				return list;
			}
		});

		// CanViewCustomerEntity: {value}, "True" for the principal and the members
		server.register("customer/canviewcustomer", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject params = new JsonObject();
				params.addProperty("value", sees(customer(call, call.arg("xwcustid")), call.account().usernumber) ? "True" : "False");
				return params;
			}
		});

		// CheckCustNameEntity: [{xwcustname}], the kept names that hold the typed one
		server.register("customer/checkcustname", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray names = new JsonArray();
				for (JsonObject c : customers(call)) {
					if (text(c, "xwcustname").contains(call.arg("xwcustname").trim())) {
						JsonObject name = new JsonObject();
						name.addProperty("xwcustname", text(c, "xwcustname"));
						names.add(name);
					}
				}
				return names;
			}
		});

		// CustomerAddEntity: {main, members, expandfields, msg_key, content}; a name that exists is refused
		server.register("customer/add", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject c = call.args.getAsJsonObject("main");
				String name = text(c, "xwcustname").trim();
				if (name.isEmpty()) {
					throw new Refusal(ERROR, "客户名称不能为空");
				}
				if (named(call, name) != null) {
					throw new Refusal(ERROR, "客户名称已存在");
				}
				JsonArray members = new JsonArray();
				for (String member : call.arg("members").split(",")) {
					if (!member.isEmpty()) {
						members.add(Integer.parseInt(member));
					}
				}
				c.add("members", members);
				c.add("expandfields", call.args.get("expandfields"));
				c.addProperty("xwprincipalname", accountName(call, text(c, "xwprincipal")));
				c.addProperty("username", accountName(call, text(c, "xwprincipal")));
				c.addProperty("xwonlive", now());
				c.addProperty("optype", 1);
				String id = call.store().put(call.enterprise(), CUSTOMER, "xwcustid", c);
				dynamic(call, id, call.arg("msg_key"), call.intArg("msg_formattype", 800), call.arg("content"));
				return new JsonObject();
			}
		});

		// CustomerUpdateEntity: {main, expandfields, msg_key, msg_formattype, content}
		server.register("customer/update", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject main = call.args.getAsJsonObject("main");
				JsonObject c = customer(call, text(main, "xwcustid"));
				JsonObject other = named(call, text(main, "xwcustname").trim());
				if (other != null && !text(other, "xwcustid").equals(text(c, "xwcustid"))) {
					throw new Refusal(ERROR, "客户名称已存在");
				}
				for (Map.Entry<String, JsonElement> field : main.entrySet()) {
					c.add(field.getKey(), field.getValue());
				}
				c.add("expandfields", call.args.get("expandfields"));
				c.addProperty("xwprincipalname", accountName(call, text(c, "xwprincipal")));
				c.addProperty("xwupdatetime", now());
				c.addProperty("xwonlive", now());
				call.store().put(call.enterprise(), CUSTOMER, "xwcustid", c);
				dynamic(call, text(c, "xwcustid"), call.arg("msg_key"), call.intArg("msg_formattype", 801), call.arg("content"));
				return JsonNull.INSTANCE;
			}
		});

		// CustomerAddMembersEntity: {xwcustid, members, msg_key, content}; answers "" when done
		server.register("customer/addmembers", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject c = customer(call, call.arg("xwcustid"));
				List<String> members = members(c);
				for (String member : call.arg("members").split(",")) {
					if (!member.isEmpty() && !members.contains(member)) {
						members.add(member);
					}
				}
				keepMembers(call, c, members);
				return new JsonPrimitive("");
			}
		});

		// CustomerDeleteMembersEntity: {xwcustid, member, msg_key, content}
		server.register("customer/deletemembers", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject c = customer(call, call.arg("xwcustid"));
				List<String> members = members(c);
				members.remove(call.arg("member"));
				keepMembers(call, c, members);
				return new JsonPrimitive("");
			}
		});

		// CustomerSearchOnlineEntity: {detail, custids}, the enterprise's customers by name
		server.register("customer/searchcustbyname", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject c : customers(call)) {
					if (text(c, "xwcustname").contains(call.arg("xwcustname").trim())) {
						found.add(c);
					}
				}
				return found(found);
			}
		});

		// QuerySubCustNameEntity (CustomerSearchNameEntity): {detail, custids}, by customer or principal name
		server.register("customer/querysubcustbyname", new Api() {
			@Override
			public JsonElement answer(Call call) {
				String search = call.arg("search").trim();
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject c : inScope(call, call.intArg("type", 2))) {
					if (text(c, "xwcustname").contains(search) || text(c, "xwprincipalname").contains(search)) {
						found.add(c);
					}
				}
				return found(found);
			}
		});

		// CustomerAdvancedSearchEntity: {query, orderby, type (1 the subordinates', 2 all)} ->
		// {detail, custids}
		server.register("customer/advancedsearch", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject query = call.args.has("query") ? call.args.getAsJsonObject("query") : new JsonObject();
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonObject c : inScope(call, call.intArg("type", 2))) {
					if (matches(call, c, query)) {
						found.add(c);
					}
				}
				JsonArray orderby = call.args.has("orderby") ? call.args.getAsJsonArray("orderby") : new JsonArray();
				order(found, orderby.size() == 0 ? "" : orderby.get(0).getAsString());
				return found(found);
			}
		});

		// CustomerSearchIdsEntity: CustomerDALEx[] of the ids, in the order asked for
		server.register("customer/querysubcustbyids", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (String id : call.arg("xwcustid").split(",")) {
					found.add(customer(call, id));
				}
				order(found, call.arg("orderby"));
				JsonArray list = new JsonArray();
				for (JsonObject c : found) {
					list.add(c);
				}
				return list;
			}
		});

		// CanTransferCustomerEntity (GET): CanTransferCustParams {detail, custids}, the caller's customers
		server.register("customer/cantransfercustomers", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return transferable(call, "");
			}
		});

		// GetTransferCustByNameEntity: CanTransferCustParams of the caller's customers by name
		server.register("customer/gettransfercustbyname", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return transferable(call, call.arg("xwcustname").trim());
			}
		});

		// GetTransferCustByIdsEntity: CanTransferCustDetail[] of the ids
		server.register("customer/getcustbyids", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonArray list = new JsonArray();
				for (String id : call.arg("xwcustid").split(",")) {
					list.add(transferDetail(customer(call, id)));
				}
				return list;
			}
		});

		// CustomerTransferEntity: {custids, manager, msg_keys, content}; answers "" when done
		server.register("customer/transfer", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				Account manager = call.server.findAccount(call.arg("manager"));
				if (manager == null || !manager.enterprisenumber.equals(call.enterprise())) {
					throw new Refusal(ERROR, "负责人不存在");
				}
				String[] ids = call.arg("custids").split(",");
				String[] keys = call.arg("msg_keys").split(",");
				for (int i = 0; i < ids.length; i++) {
					JsonObject c = customer(call, ids[i]);
					if (!call.account().usernumber.equals(text(c, "xwprincipal"))) {
						throw new Refusal(ERROR, "只能转移自己负责的客户");
					}
					List<String> members = members(c);
					members.remove(manager.usernumber);
					c.add("members", numbers(members));
					c.addProperty("xwprincipal", Integer.parseInt(manager.usernumber));
					c.addProperty("xwprincipalname", manager.username);
					c.addProperty("username", manager.username);
					c.addProperty("xwupdatetime", now());
					c.addProperty("xwonlive", now());
					call.store().put(call.enterprise(), CUSTOMER, "xwcustid", c);
					dynamic(call, ids[i], i < keys.length ? keys[i] : "", call.intArg("msg_formattype", 802), call.arg("content"));
				}
				return new JsonPrimitive("");
			}
		});

		// CustomerDynamicEntity: CustomerDynamicDALEx[] of the customer sent before sendtime, the
		// newest first, with their applauds (supports) and comments
		server.register("customer/dynamic", new Api() {
			@Override
			public JsonElement answer(Call call) {
				List<JsonObject> found = new ArrayList<JsonObject>();
				for (JsonElement d : call.list(DYNAMIC)) {
					JsonObject dynamic = d.getAsJsonObject();
					if (text(dynamic, "xwcustid").equals(call.arg("custid"))
							&& text(dynamic, "xwsendtime").compareTo(call.arg("sendtime")) <= 0) {
						found.add(dynamic);
					}
				}
				order(found, "xwsendtime desc");
				JsonArray list = new JsonArray();
				for (JsonObject dynamic : found.subList(0, Math.min(PAGE, found.size()))) {
					list.add(replies(call, dynamic));
				}
				return list;
			}
		});

		// CustomerDynamicInfoEntity: [CustomerDynamicDALEx]
		server.register("customer/dymanicinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject dynamic = call.store().get(call.enterprise(), DYNAMIC, call.arg("xwcustdynamicid"));
				if (dynamic == null) {
					throw new Refusal(ERROR, "动态不存在");
				}
				JsonArray list = new JsonArray();
				list.add(replies(call, dynamic));
				return list;
			}
		});

		// CustomerDynamicAddEntity: the CustomerDynamicDALEx fields, sent by the caller
		server.register("customer/adddynamic", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject c = customer(call, call.arg("xwcustid"));
				JsonObject dynamic = call.args.deepCopy();
				dynamic.remove("msg_key");
				dynamic.remove("content");
				dynamic.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
				dynamic.addProperty("xwsendname", call.account().username);
				if (text(dynamic, "xwsendtime").isEmpty()) {
					dynamic.addProperty("xwsendtime", now());
				}
				call.store().put(call.enterprise(), DYNAMIC, "xwcustdynamicid", dynamic);
				touch(call, c);
				StandInPush.tellPeople(call, c, "xwprincipal", 210, 1, text(dynamic, "xwcustdynamicid"), call.arg("xwcustid"),
						call.account().username + "：" + text(dynamic, "xwcontent"));
				return new JsonObject();
			}
		});

		// CustomerAddCommentEntity: {commentid, dynamicid, xwcontent} -> CommentDALEx; answers "" when done
		server.register("customer/addcomment", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				if (call.store().get(call.enterprise(), DYNAMIC, call.arg("dynamicid")) == null) {
					throw new Refusal(ERROR, "动态不存在");
				}
				JsonObject comment = new JsonObject();
				comment.addProperty("xwcommentid", call.arg("commentid"));
				comment.addProperty("xwdynamicid", call.arg("dynamicid"));
				comment.addProperty("xwcontent", call.arg("xwcontent"));
				comment.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
				comment.addProperty("xwsendername", call.account().username);
				comment.addProperty("xwsendtime", now());
				call.store().put(call.enterprise(), "comment", "xwcommentid", comment);
				return JsonNull.INSTANCE;
			}
		});

		// ApplaudService: an ApplaudDALEx (xwbusinessid: the dynamic), kept by xwsupportid
		server.register("applaud", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject applaud = call.args.deepCopy();
				applaud.addProperty("xwusernumber", Integer.parseInt(call.account().usernumber));
				applaud.addProperty("xwusername", call.account().username);
				applaud.addProperty("xwcreatetime", now());
				call.store().put(call.enterprise(), "applaud", "xwsupportid", applaud);
				return new JsonObject();
			}
		});

		// ApplaudService: takes back the caller's applauds of the dynamic
		server.register("cancleapplaud", new Api() {
			@Override
			public JsonElement answer(Call call) {
				for (JsonElement a : call.list("applaud")) {
					JsonObject applaud = a.getAsJsonObject();
					if (text(applaud, "xwbusinessid").equals(call.arg("xwbusinessid"))
							&& text(applaud, "xwusernumber").equals(call.account().usernumber)) {
						call.store().remove(call.enterprise(), "applaud", text(applaud, "xwsupportid"));
					}
				}
				return new JsonObject();
			}
		});

		// TreeCustomerEntity: DecisionTreeBean {RootNodes}, the tree of superior customers
		// (xwsuperiorid) that holds the customer; each node {Id, Name, username, department, children}
		server.register("tree/customer", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject c = customer(call, call.arg("custId"));
				List<String> seen = new ArrayList<String>();
				while (!text(c, "xwsuperiorid").isEmpty() && !seen.contains(text(c, "xwcustid"))) {
					seen.add(text(c, "xwcustid"));
					JsonObject superior = call.store().get(call.enterprise(), CUSTOMER, text(c, "xwsuperiorid"));
					if (superior == null) {
						break;
					}
					c = superior;
				}
				JsonArray roots = new JsonArray();
				roots.add(node(call, c, new ArrayList<String>()));
				JsonObject params = new JsonObject();
				params.add("RootNodes", roots);
				return params;
			}
		});

		// VCardInfoEntity: VCardDALEx, read from the card's picture (fileid is its url, ...fileid=<id>),
		// one "field:value" a line of the text it carries (cardText)
		server.register("vcardinfo", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal, IOException {
				String url = call.arg("fileid");
				byte[] picture = call.server.files.get(url.substring(url.lastIndexOf('=') + 1));
				if (picture == null) {
					throw new Refusal(ERROR, "名片不存在");
				}
				JsonObject card = new JsonObject();
				for (String line : cardText(picture).split("\n")) {
					int colon = line.indexOf(':');
					if (line.startsWith("xw") && colon > 0) {
						JsonArray values = new JsonArray();
						values.add(line.substring(colon + 1).trim());
						card.add(line.substring(0, colon), values);
					}
				}
				if (card.size() == 0) {
					throw new Refusal(ERROR, "未能识别名片");
				}
				return card;
			}
		});

		// SginCustomerRecordEntity, SginRecordEntity: a ContractDALEx of a customer or an opportunity
		// (a customer's gets a dynamic, msg_key its id); answers "" when done
		server.register("biztask/sginrecord", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				if (call.arg("xwcontractname").trim().isEmpty()) {
					throw new Refusal(ERROR, "请输入合同名称");
				}
				JsonObject contract = call.args.deepCopy();
				contract.addProperty("xwcreatetime", now());
				return keep(call, "contract", "xwcontractid", contract, 107);
			}
		});

		// CustomerContractidsEntity: {xwcontract: [{id, name}]}, the customer's contracts
		server.register("biztask/customercontractids", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return contracts(call, "xwcustid", call.arg("xwcustid"));
			}
		});

		// BusinessContractidsEntity: {xwcontract: [{id, name}]}, the opportunity's contracts
		server.register("biztask/businesscontractids", new Api() {
			@Override
			public JsonElement answer(Call call) {
				return contracts(call, "xwopporid", call.arg("xwopporid"));
			}
		});

		// RepaymentRecordEntity: a RepaymentDALEx (a customer's gets a dynamic of its id)
		server.register("biztask/repaymentrecord", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject contract = call.store().get(call.enterprise(), "contract", call.arg("xwcontractid"));
				if (contract == null) {
					throw new Refusal(ERROR, "请选择合同");
				}
				JsonObject repayment = call.args.deepCopy();
				repayment.addProperty("xwcontractname", text(contract, "xwcontractname"));
				return keep(call, "repayment", "xwpaymentid", repayment, 108);
			}
		});

		// RepayRecordInfoEntity: [RepaymentDALEx], empty for one that isn't kept
		server.register("biztask/repayrecordinfo", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray list = new JsonArray();
				JsonObject repayment = call.store().get(call.enterprise(), "repayment", call.arg("xwpaymentid"));
				if (repayment != null) {
					list.add(repayment);
				}
				return list;
			}
		});
	}

	/* ---------------- customers ---------------- */

	static List<JsonObject> customers(Call call) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement c : call.list(CUSTOMER)) {
			list.add(c.getAsJsonObject());
		}
		return list;
	}

	static JsonObject customer(Call call, String id) throws Refusal {
		JsonObject c = call.store().get(call.enterprise(), CUSTOMER, id);
		if (c == null) {
			throw new Refusal(ERROR, "客户不存在");
		}
		return c;
	}

	static JsonObject named(Call call, String name) {
		for (JsonObject c : customers(call)) {
			if (text(c, "xwcustname").equals(name)) {
				return c;
			}
		}
		return null;
	}

	static List<String> members(JsonObject c) {
		List<String> members = new ArrayList<String>();
		if (c.has("members") && c.get("members").isJsonArray()) {
			for (JsonElement member : c.getAsJsonArray("members")) {
				members.add(member.getAsString());
			}
		}
		return members;
	}

	static JsonArray numbers(List<String> members) {
		JsonArray array = new JsonArray();
		for (String member : members) {
			array.add(Integer.parseInt(member));
		}
		return array;
	}

	static boolean sees(JsonObject c, String me) {
		return me.equals(text(c, "xwprincipal")) || members(c).contains(me);
	}

	/** The members change with a dynamic of the call (msg_key, msg_formattype, content). */
	static void keepMembers(Call call, JsonObject c, List<String> members) {
		c.add("members", numbers(members));
		c.addProperty("xwupdatetime", now());
		call.store().put(call.enterprise(), CUSTOMER, "xwcustid", c);
		dynamic(call, text(c, "xwcustid"), call.arg("msg_key"), call.intArg("msg_formattype", 803), call.arg("content"));
	}

	/**
	 * The customers of the search's scope: 2 all of the enterprise, else (1) those of the
	 * caller's subordinates, the other accounts of the caller's department.
	 */
	static List<JsonObject> inScope(Call call, int type) {
		if (type == 2) {
			return customers(call);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject c : customers(call)) {
			Account principal = call.server.findAccount(text(c, "xwprincipal"));
			if (principal != null && principal != call.account()
					&& call.account().departmentname.equals(principal.departmentname)) {
				list.add(c);
			}
		}
		return list;
	}

	/** CustomerAdvancedSearchEntity's query: texts hold the value, ids equal it, times "from,to". */
	static boolean matches(Call call, JsonObject c, JsonObject query) {
		for (Map.Entry<String, JsonElement> condition : query.entrySet()) {
			String value = condition.getValue().getAsString();
			String field = condition.getKey().equals("PrincipalName") ? "xwprincipalname" : condition.getKey();
			String have = text(c, field);
			if (value.isEmpty()) {
				continue;
			}
			if (field.endsWith("time") || field.equals("xwonlive")) {
				String[] range = value.split(",");
				String day = have.length() < 10 ? "" : have.substring(0, 10);
				if (day.compareTo(range[0]) < 0 || day.compareTo(range[range.length - 1]) > 0) {
					return false;
				}
			} else if (field.equals("xwregionid")) {
				JsonObject region = call.store().get(call.enterprise(), "region", have);
				if (!have.equals(value) && (region == null || !value.equals(text(region, "parentid")))) {
					return false;
				}
			} else if (field.endsWith("id") || field.equals("xwcuststatus")) {
				if (!have.equals(value)) {
					return false;
				}
			} else if (!have.contains(value)) {
				return false;
			}
		}
		return true;
	}

	/** Sorts by "<field> desc" (or ascending without desc); no field: as kept. */
	static void order(List<JsonObject> list, String orderby) {
		if (orderby.trim().isEmpty()) {
			return;
		}
		final String[] words = orderby.trim().split("\\s+");
		Comparator<JsonObject> byField = new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return text(a, words[0]).compareTo(text(b, words[0]));
			}
		};
		Collections.sort(list, words.length > 1 && words[1].equalsIgnoreCase("desc") ? Collections.reverseOrder(byField) : byField);
	}

	/** {detail: the first PAGE in full, custids: the ids of the others} */
	static JsonObject found(List<JsonObject> found) {
		JsonArray detail = new JsonArray();
		JsonArray custids = new JsonArray();
		for (int i = 0; i < found.size(); i++) {
			if (i < PAGE) {
				detail.add(found.get(i));
			} else {
				custids.add(text(found.get(i), "xwcustid"));
			}
		}
		JsonObject params = new JsonObject();
		params.add("detail", detail);
		params.add("custids", custids);
		return params;
	}

	static JsonObject transferable(Call call, String name) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject c : customers(call)) {
			if (call.account().usernumber.equals(text(c, "xwprincipal")) && text(c, "xwcustname").contains(name)) {
				found.add(transferDetail(c));
			}
		}
		return found(found);
	}

	/** CanTransferCustDetail */
	static JsonObject transferDetail(JsonObject c) {
		JsonObject detail = new JsonObject();
		for (String field : Arrays.asList("xwcustid", "xwcustname", "xwheadphoto", "xwprincipal", "xwprincipalname")) {
			if (c.has(field)) {
				detail.add(field, c.get(field));
			}
		}
		detail.addProperty("xwregionname", text(c, "xwregionname"));
		return detail;
	}

	static void touch(Call call, JsonObject c) {
		c.addProperty("xwonlive", now());
		call.store().put(call.enterprise(), CUSTOMER, "xwcustid", c);
	}

	static String accountName(Call call, String usernumber) {
		Account account = call.server.findAccount(usernumber);
		return account == null ? "" : account.username;
	}

	/** A node of the relation tree: the customer, its principal, and its subordinate customers. */
	static JsonObject node(Call call, JsonObject c, List<String> seen) {
		seen.add(text(c, "xwcustid"));
		Account principal = call.server.findAccount(text(c, "xwprincipal"));
		JsonObject node = new JsonObject();
		node.addProperty("Id", text(c, "xwcustid"));
		node.addProperty("Name", text(c, "xwcustname"));
		node.addProperty("username", principal == null ? "" : principal.username);
		node.addProperty("department", principal == null ? "" : principal.departmentname);
		JsonArray children = new JsonArray();
		for (JsonObject sub : customers(call)) {
			if (text(sub, "xwsuperiorid").equals(text(c, "xwcustid")) && !seen.contains(text(sub, "xwcustid"))) {
				children.add(node(call, sub, seen));
			}
		}
		node.add("children", children);
		return node;
	}

	/**
	 * The text a card's picture carries, as the stand-in reads a card: squares of CARD_CELL pixels
	 * from the top left, row by row, a dark one a 1 bit: 16 bits of length, then that many bytes
	 * of UTF-8 text. "" for a picture without it.
	 */
	static String cardText(byte[] picture) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null || image.getWidth() < CARD_CELL) {
			return "";
		}
		int length = cardBits(image, 0, 16);
		byte[] text = new byte[Math.max(0, length)];
		for (int i = 0; i < text.length; i++) {
			int bits = cardBits(image, 16 + i * 8, 8);
			if (bits < 0) {
				return "";
			}
			text[i] = (byte) bits;
		}
		return new String(text, "UTF-8");
	}

	/** The number the count squares from the first hold, -1 past the picture's end. */
	private static int cardBits(BufferedImage image, int first, int count) {
		int columns = image.getWidth() / CARD_CELL;
		int value = 0;
		for (int i = first; i < first + count; i++) {
			int x = i % columns * CARD_CELL + CARD_CELL / 2;
			int y = i / columns * CARD_CELL + CARD_CELL / 2;
			if (y >= image.getHeight()) {
				return -1;
			}
			int rgb = image.getRGB(x, y);
			int light = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
			value = value << 1 | (light < 128 ? 1 : 0);
		}
		return value;
	}

	/* ---------------- dynamics ---------------- */

	/** Keeps a dynamic of the customer sent by the caller (CustomerDynamicDALEx). */
	static void dynamic(Call call, String custid, String id, int type, String content) {
		JsonObject dynamic = new JsonObject();
		dynamic.addProperty("xwcustdynamicid", id.isEmpty() ? UUID.randomUUID().toString() : id);
		dynamic.addProperty("xwcustid", custid);
		dynamic.addProperty("xwsender", Integer.parseInt(call.account().usernumber));
		dynamic.addProperty("xwsendname", call.account().username);
		dynamic.addProperty("xwcontent", content);
		dynamic.addProperty("xwdynamictype", type);
		dynamic.addProperty("xwsendtime", now());
		call.store().put(call.enterprise(), DYNAMIC, "xwcustdynamicid", dynamic);
	}

	/** The dynamic with its applauds (supports, xwsupportor, xwsupportcount) and comments. */
	static JsonObject replies(Call call, JsonObject dynamic) {
		String id = text(dynamic, "xwcustdynamicid");
		JsonArray supports = new JsonArray();
		List<String> supportors = new ArrayList<String>();
		for (JsonElement a : call.list("applaud")) {
			if (text(a.getAsJsonObject(), "xwbusinessid").equals(id)) {
				supports.add(a);
				supportors.add(text(a.getAsJsonObject(), "xwusername"));
			}
		}
		JsonArray comments = new JsonArray();
		for (JsonElement comment : call.list("comment")) {
			if (text(comment.getAsJsonObject(), "xwdynamicid").equals(id)) {
				comments.add(comment);
			}
		}
		dynamic.add("supports", supports);
		dynamic.addProperty("xwsupportor", String.join(",", supportors));
		dynamic.addProperty("xwsupportcount", supports.size());
		dynamic.add("commentarray", comments);
		return dynamic;
	}

	/* ---------------- contracts ---------------- */

	/**
	 * Keeps a contract or repayment the caller posted; one of a customer touches it and gets a
	 * dynamic (msg_key its id). Answers "" (done).
	 */
	static JsonElement keep(Call call, String area, String idField, JsonObject record, int type) throws Refusal {
		record.addProperty("xwcreateby", Integer.parseInt(call.account().usernumber));
		String custid = call.arg("xwcustid");
		if (!custid.isEmpty()) {
			touch(call, customer(call, custid));
			dynamic(call, custid, call.arg("msg_key"), call.intArg("msg_formattype", type), call.arg("content"));
		}
		call.store().put(call.enterprise(), area, idField, record);
		return JsonNull.INSTANCE;
	}

	static JsonObject contracts(Call call, String field, String id) {
		JsonArray contracts = new JsonArray();
		for (JsonElement c : call.list("contract")) {
			if (text(c.getAsJsonObject(), field).equals(id)) {
				JsonObject contract = new JsonObject();
				contract.addProperty("id", text(c.getAsJsonObject(), "xwcontractid"));
				contract.addProperty("name", text(c.getAsJsonObject(), "xwcontractname"));
				contracts.add(contract);
			}
		}
		JsonObject params = new JsonObject();
		params.add("xwcontract", contracts);
		return params;
	}

	/* ---------------- values ---------------- */

	static String text(JsonObject record, String field) {
		JsonElement value = record.get(field);
		return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/** The server's time, as the app writes times (CommonUtil.getTime). */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(CrmServerStandIn.now()));
	}
}
