/*
 * Stand-in for the CRM server's plugin APIs (part of the CRM server stand-in, see
 * CrmServerStandIn): a plugin page's data submitted (app/submit), and the workflow a plugin runs:
 * the case prepared (app/preaddcase), started (app/launchwf), prepared again and started again or
 * approved (app/precommitcase, app/approvewf). The plugin menu (app/menuitems) is StandInLoginApis's,
 * from the store areas "plugin" (the versions, PluginDALEx with its entities), "appplugin",
 * "customerplugin", "businessplugin" and "workflowplugin".
 *
 * A version's package is its plugin's folder beside the seed file (plugins/<orginpluginid>: its
 * pages), zipped at start and served by filedownload under the version's pluginpkg; the folder's
 * logo.png is the version's logo (logo, mobphoto). Submitted data is kept in the area
 * "plugindata", the cases a plugin starts in "workflowcase" (workflow cases, StandInWorkflowApis's,
 * with the plugin's data; their steps handled as workflow/commitcase does); a required field of
 * the plugin's entity (isallowempty 0) left empty is refused, as is a plugin version or a case that is not there.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInPluginApis {

	/** The step a plugin's case waits in for its approver. */
	private static final String STEP = "领导审批";

	private StandInPluginApis() {
	}

	static void register(final CrmServerStandIn server) throws IOException {
		File plugins = new File(server.accountsFile.getAbsoluteFile().getParentFile(), "plugins");
		for (Account account : server.accounts) {
			for (JsonElement element : server.store.list(account.enterprisenumber, "plugin")) {
				JsonObject version = element.getAsJsonObject();
				File folder = new File(plugins, version.get("orginpluginid").getAsString());
				server.files.put(version.get("pluginpkg").getAsString(), zip(folder));
				server.files.put(version.get("logo").getAsString(), Files.readAllBytes(new File(folder, "logo.png").toPath()));
			}
		}

		// PluginSubmitEntity, PluginSubmitDynamicEntity: {pluginId, pluginversionid, behavior, data,
		// entityValue[, bizType, bizId, activityId, activityType, content]}; answers the kept
		// record's id
		server.register("app/submit", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject version = version(call, call.arg("pluginversionid"));
				String refused = refused(version, call.args.get("entityValue"));
				if (refused != null) {
					return result(false, refused, null);
				}
				JsonObject record = new JsonObject();
				record.addProperty("dataid", "");
				for (String field : new String[] {"pluginId", "pluginversionid", "behavior", "bizType", "bizId",
						"activityId", "activityType", "content"}) {
					record.addProperty(field, call.arg(field));
				}
				record.add("data", call.args.get("data"));
				record.add("entityValue", call.args.get("entityValue"));
				record.addProperty("usernumber", call.account().usernumber);
				record.addProperty("createtime", now());
				JsonObject data = new JsonObject();
				data.addProperty("dataid", call.store().put(call.enterprise(), "plugindata", "dataid", record));
				return result(true, "", data);
			}
		});

		// PluginPreAddCaseEntity: {pluginid, pluginversionid, flowId, appdata}; answers
		// WorkflowPreAddParams, the step the case goes to and its approvers
		server.register("app/preaddcase", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject version = version(call, call.arg("pluginversionid"));
				JsonArray rows = new JsonArray();
				rows.add(call.args.get("appdata"));
				String refused = call.store().get(call.enterprise(), "workflowitem", call.arg("flowId")) == null
						? "流程不存在" : refused(version, rows);
				return result(refused == null, refused == null ? "" : refused, refused == null ? nextStep(call) : null);
			}
		});

		// PluginLaunchwfEntity: {pluginId, pluginversionid, behavior, data, flowid, Appid,
		// HanderUserId, HanderUserName, Remark, entityValue, copyuser}; answers {result, message,
		// caseid} (WorkflowAddEntity)
		server.register("app/launchwf", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject flow = call.store().get(call.enterprise(), "workflowitem", call.arg("flowid"));
				String refused = flow == null ? "流程不存在"
						: handler(call, call.arg("HanderUserId")) == null ? "请选择审批人"
						: refused(version(call, call.arg("pluginversionid")), call.args.get("entityValue"));
				JsonObject params = new JsonObject();
				params.addProperty("result", refused == null);
				params.addProperty("message", refused == null ? "" : refused);
				if (refused == null) {
					// a workflow case (workflow/addcase's) for the approver, with the plugin's data
					Account me = call.account();
					call.args.addProperty("caseid", UUID.randomUUID().toString());
					call.args.addProperty("bizid1", UUID.randomUUID().toString());
					call.args.addProperty("appid", call.arg("Appid"));
					call.args.addProperty("handeruserid", call.arg("HanderUserId"));
					call.args.addProperty("remark", call.arg("Remark"));
					call.args.addProperty("stepname", STEP);
					call.args.addProperty("appdata", firstRow(call));
					StandInWorkflowApis.addCase(call);
					JsonObject workflowCase = call.store().get(call.enterprise(), "workflowcase", call.arg("caseid"));
					workflowCase.addProperty("flowuserid", me.usernumber);
					workflowCase.addProperty("flowusername", me.username);
					keepStep(call, workflowCase, "提交");
					params.addProperty("caseid", call.store().put(call.enterprise(), "workflowcase", "caseid", workflowCase));
				}
				return params;
			}
		});

		// PluginPreCommitCaseEntity: {pluginid, pluginversionid, caseid, flowId, choice, itemid,
		// bizid, appdata}; answers WorkflowPreCommitParams, the step the case goes to next
		server.register("app/precommitcase", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonArray rows = new JsonArray();
				rows.add(call.arg("appdata").length() == 0 ? new JsonObject() : JsonParser.parseString(call.arg("appdata")));
				JsonObject workflowCase = call.store().get(call.enterprise(), "workflowcase", call.arg("caseid"));
				String refused = workflowCase == null ? "审批单不存在" : refused(version(call, call.arg("pluginversionid")), rows);
				if (refused == null && call.arg("flowId").length() == 0) {
					// the app posts no flowId (started again from the plugin's page): the case's flow
					call.args.add("flowId", workflowCase.get("flowid"));
				}
				return result(refused == null, refused == null ? "" : refused, refused == null ? nextStep(call) : null);
			}
		});

		// PluginApprovewfEntity: {pluginversionid, pluginId, behavior, data, entityValue, caseid,
		// choice, remark, itemid, handeruserid, handerusername, copyuser}: the case started again
		// by its starter with its new data and approver (重新发起), or its step approved by its
		// approver (同意: the case has passed) or taken by another choice
		server.register("app/approvewf", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject workflowCase = call.store().get(call.enterprise(), "workflowcase", call.arg("caseid"));
				boolean again = "重新发起".equals(call.arg("choice"));
				String me = call.account().usernumber;
				String refused = workflowCase == null ? "审批单不存在"
						: !me.equals(workflowCase.get(again ? "flowuserid" : "handeruserid").getAsString()) ? "您不能处理该审批单"
						: again && handler(call, call.arg("handeruserid")) == null ? "请选择审批人"
						: again ? refused(version(call, call.arg("pluginversionid")), call.args.get("entityValue")) : null;
				if (refused != null) {
					return result(false, refused, null);
				}
				// the step handled as a workflow case's (workflow/commitcase's)
				call.args.addProperty("submitdata", firstRow(call));
				try {
					StandInWorkflowApis.commitCase(call);
				} catch (Refusal refusal) {
					return result(false, refusal.getMessage(), null);
				}
				workflowCase = call.store().get(call.enterprise(), "workflowcase", call.arg("caseid"));
				if (again) {
					call.args.addProperty("HanderUserId", call.arg("handeruserid"));
					call.args.addProperty("HanderUserName", call.arg("handerusername"));
					keepStep(call, workflowCase, call.arg("choice"));
				}
				workflowCase.addProperty("choice", call.arg("choice"));
				call.store().put(call.enterprise(), "workflowcase", "caseid", workflowCase);
				// started again (PluginCommitActivity) the data is the case (PluginPreCommitCaseEntity's
				// object); approved in the plugin's page (CommitCaseAction), a text: the case's id
				JsonObject data = new JsonObject();
				data.addProperty("caseid", workflowCase.get("caseid").getAsString());
				data.addProperty("status", workflowCase.get("status").getAsInt());
				return result(true, "", again ? data : workflowCase.get("caseid"));
			}
		});
	}

	/** {result, errorcode, message, data}: the answer of the plugin APIs (a refusal's data is empty). */
	private static JsonObject result(boolean result, String message, JsonElement data) {
		JsonObject params = new JsonObject();
		params.addProperty("result", result);
		params.addProperty("errorcode", result ? 0 : -1);
		params.addProperty("message", message);
		params.add("data", data == null ? new JsonObject() : data);
		return params;
	}

	/** The plugin version of that id, or null. */
	private static JsonObject version(Call call, String pluginversionid) {
		return call.store().get(call.enterprise(), "plugin", pluginversionid);
	}

	/**
	 * Why the rows of the version's entities (one a entity, in their order) are refused: no such
	 * version, or a required field (isallowempty 0) left empty; null when they are not.
	 */
	private static String refused(JsonObject version, JsonElement rows) {
		if (version == null || version.get("status").getAsInt() != 1) {
			return "插件不存在";
		}
		JsonArray entities = version.has("entity") ? version.getAsJsonArray("entity") : new JsonArray();
		for (int i = 0; i < entities.size(); i++) {
			JsonElement row = rows != null && rows.isJsonArray() && i < rows.getAsJsonArray().size() ? rows.getAsJsonArray().get(i) : null;
			for (JsonElement element : entities.get(i).getAsJsonObject().getAsJsonArray("fields")) {
				JsonObject field = element.getAsJsonObject();
				String name = field.get("fieldname").getAsString();
				JsonElement value = row != null && row.isJsonObject() ? row.getAsJsonObject().get(name) : null;
				if (field.get("status").getAsInt() == 1 && field.get("isallowempty").getAsInt() == 0
						&& (value == null || value.isJsonNull() || value.getAsString().trim().length() == 0)) {
					return field.get("fieldlabel").getAsString() + "不能为空";
				}
			}
		}
		return null;
	}

	/** The step a case goes to (WorkflowPreAddParams / WorkflowPreCommitParams): the caller's colleagues approve it. */
	private static JsonObject nextStep(Call call) {
		// the approvers the flow names ("approvers": user numbers), of whom the caller is not one
		JsonObject flow = call.store().get(call.enterprise(), "workflowitem", call.arg("flowId"));
		JsonArray approvers = flow == null || !flow.has("approvers") ? new JsonArray() : flow.getAsJsonArray("approvers");
		JsonArray users = new JsonArray();
		for (Account colleague : call.server.colleagues(call.enterprise())) {
			if (!colleague.usernumber.equals(call.account().usernumber)
					&& approvers.contains(new JsonPrimitive(colleague.usernumber))) {
				JsonObject user = new JsonObject();
				user.addProperty("headphoto", "");
				user.addProperty("username", colleague.username);
				user.addProperty("userid", colleague.usernumber);
				users.add(user);
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("IsFree", false);
		info.add("Users", users);
		info.addProperty("SelectType", false);
		info.addProperty("StepName", STEP);
		JsonObject step = new JsonObject();
		step.addProperty("result", true);
		step.addProperty("message", "");
		step.add("nextstepinfo", info);
		return step;
	}

	/** The colleague of that user number who may approve the caller's case, or null. */
	private static Account handler(Call call, String usernumber) {
		Account handler = call.server.findAccount(usernumber);
		return handler == null || !handler.enterprisenumber.equals(call.enterprise())
				|| handler == call.account() ? null : handler;
	}

	/** The case's data as posted now (launchwf's arguments), waiting for its approver. */
	private static void keepStep(Call call, JsonObject workflowCase, String choice) {
		workflowCase.addProperty("pluginid", call.arg("pluginId"));
		workflowCase.addProperty("pluginversionid", call.arg("pluginversionid"));
		workflowCase.addProperty("behavior", call.arg("behavior"));
		workflowCase.add("data", call.args.get("data"));
		workflowCase.add("entityValue", call.args.get("entityValue"));
		workflowCase.addProperty("appdata", firstRow(call));
		workflowCase.addProperty("handeruserid", call.arg("HanderUserId"));
		workflowCase.addProperty("handerusername", call.arg("HanderUserName"));
		workflowCase.addProperty("stepname", STEP);
		workflowCase.addProperty("status", 0);
		workflowCase.addProperty("choice", choice);
	}

	/** The first row of the request's entityValue (its first entity's), as text. */
	private static String firstRow(Call call) {
		JsonElement rows = call.args.get("entityValue");
		return rows != null && rows.isJsonArray() && rows.getAsJsonArray().size() > 0 ? rows.getAsJsonArray().get(0).toString() : "";
	}

	/** The files of the folder as a zip, each under its path in the folder. */
	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		try {
			addTo(zip, folder, "");
		} finally {
			zip.close();
		}
		return bytes.toByteArray();
	}

	private static void addTo(ZipOutputStream zip, File folder, String path) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			throw new IOException("no plugin folder " + folder);
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addTo(zip, file, path + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(path + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
