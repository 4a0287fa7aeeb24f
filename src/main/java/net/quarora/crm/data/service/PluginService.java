/*
 * Forwards plugin operations to their request entities: the menu, downloads of plugin packages,
 * photos and files, data submission, and the steps of plugin workflows. The workflow calls come in
 * two forms, a pre-step that takes loose ids plus app data, and a launch or approve call that
 * takes a single parameter object. The class has no fields, so one shared instance serves every
 * caller.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.plugin.PluginApprovewfEntity;
import net.quarora.crm.data.entity.plugin.PluginDownloadEntity;
import net.quarora.crm.data.entity.plugin.PluginDownloadFileEntity;
import net.quarora.crm.data.entity.plugin.PluginDownloadPhotoEntity;
import net.quarora.crm.data.entity.plugin.PluginLaunchwfEntity;
import net.quarora.crm.data.entity.plugin.PluginMenuitemsEntity;
import net.quarora.crm.data.entity.plugin.PluginPreAddCaseEntity;
import net.quarora.crm.data.entity.plugin.PluginPreCommitCaseEntity;
import net.quarora.crm.data.entity.plugin.PluginSubmitDynamicEntity;
import net.quarora.crm.data.entity.plugin.PluginSubmitEntity;
import net.quarora.crm.data.model.WorkflowDetailData;
import net.quarora.crm.data.model.WorkflowPluginApprovewfParams;
import net.quarora.crm.data.model.WorkflowPluginRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the app plugins (menu, plugin packages, their photos and files, their data and
 * workflows). Each method creates a fresh entity and returns its request result unchanged.
 */
public class PluginService {

	/**
	 * 插件菜单，保存到本地
	 */
	public String menuitems() {
		// Takes no input; the entity's answer is returned as is.
		PluginMenuitemsEntity entity = new PluginMenuitemsEntity();
		return entity.request();
	}

	/**
	 * 下载插件包
	 */
	public String downloadPlugin(String versionid, String zipFile) {
		// Version id and target zip path are passed together.
		PluginDownloadEntity entity = new PluginDownloadEntity();
		return entity.request(versionid, zipFile);
	}

	/**
	 * Photo id goes through unchanged.
	 */
	public String downloadPhoto(String photoid) {
		PluginDownloadPhotoEntity entity = new PluginDownloadPhotoEntity();
		return entity.request(photoid);
	}

	/**
	 * Only a file name is sent, not an id.
	 */
	public String downloadFile(String filename) {
		PluginDownloadFileEntity entity = new PluginDownloadFileEntity();
		return entity.request(filename);
	}

	/**
	 * The JSON object and array are handed over as references, so later changes by the caller
	 * could affect them before the entity reads them.
	 */
	public String submit(String plugindid, String pluginversionid, String behavion, JSONObject data,
			JSONArray entityValue) {
		PluginSubmitEntity entity = new PluginSubmitEntity();
		return entity.request(plugindid, pluginversionid, behavion, data, entityValue);
	}

	/**
	 * Same five arguments as submit plus an IDynamic, routed to a separate entity.
	 */
	public String submitDynamic(String plugindid, String pluginversionid, String behavion, JSONObject data,
			JSONArray entityValue, IDynamic dynamic) {
		PluginSubmitDynamicEntity entity = new PluginSubmitDynamicEntity();
		return entity.request(plugindid, pluginversionid, behavion, data, entityValue, dynamic);
	}

	/**
	 * The app data here is a JSONObject.
	 */
	public String preAddCase(String plugindid, String versionid, String flowid, JSONObject appdata) {
		PluginPreAddCaseEntity entity = new PluginPreAddCaseEntity();
		return entity.request(plugindid, versionid, flowid, appdata);
	}

	/**
	 * Here the app data is a String, unlike preAddCase, so callers must serialise it first.
	 */
	public String preCommitCase(String plugindid, String pluginversionid, WorkflowDetailData.CaseInfo caseinfo,
			String choice, String appdata) {
		PluginPreCommitCaseEntity entity = new PluginPreCommitCaseEntity();
		return entity.request(plugindid, pluginversionid, caseinfo, choice, appdata);
	}

	/**
	 * 发起插件流程
	 */
	public String launchwf(WorkflowPluginRequestParams params) {
		// The whole launch is carried in one parameter object.
		PluginLaunchwfEntity entity = new PluginLaunchwfEntity();
		return entity.request(params);
	}

	/**
	 * 审批插件流程
	 */
	public String approvewf(WorkflowPluginApprovewfParams params) {
		// Approval also travels as a single parameter object.
		PluginApprovewfEntity entity = new PluginApprovewfEntity();
		return entity.request(params);
	}
}
