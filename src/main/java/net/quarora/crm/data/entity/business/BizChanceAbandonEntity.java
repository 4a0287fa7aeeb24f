/*
 * Submits the abandonment of a business opportunity together with its activity entry and, once the
 * server accepts it, records the abandonment locally. request posts the body from createArgs,
 * parses the reply with Gson, and ends in one of three outcomes: a config-change reset, an error
 * text, or local saves followed by a refresh.
 */
package net.quarora.crm.data.entity.business;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.SystemLogicHelper;

import org.json.JSONObject;

/**
 * 商机放弃提交
 * 
 */

public class BizChanceAbandonEntity extends ResponseEntity {
	public String response_params;

	// 商机ID = xwopporid
	public String request(BusinessDALEx business, BizDynamicDALEx dynamic, String abandonreason, String additionreason) {
		String url = CrmAppContext.Api.API_Business_Abandon;
		String args = createArgs(business, dynamic, abandonreason, additionreason);
		String json = null;
		try {
			String lastAccount = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
			BizChanceAbandonEntity response = new Gson().fromJson(json, BizChanceAbandonEntity.class);
			if (!TextUtils.isEmpty(response.error_code)) {
				// This error code triggers runConfigChange and an empty return value, so the
				// caller gets "" rather than an error text; for other codes response_params is
				// returned as the message.
				if (response.error_code.equals("-25003")) { // 服务在线配置发生变化
					new SystemLogicHelper().runConfigChange();
					json = "";
				} else {
					json = response.response_params;
				}
			} else {
				// Success needs both an empty error_code and empty response_params. The dynamic
				// and the business are saved, the business now marked Abandon with a fresh
				// last-active time. bizChanceInfo is then called with the opportunity ID before
				// "200" is returned.
				if (TextUtils.isEmpty(response.response_params)) {
					dynamic.save(dynamic);
					business.setXwstatus(BusinessDALEx.BusinessStatus.Abandon.code);
					business.setXwonlive(CommonUtil.getTime());
					BusinessDALEx.get().save(business);
					ServiceFactory.BusinessService.bizChanceInfo(business.getXwopporid());
					json = "200";
				} else {
					json = response.response_params;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private String createArgs(BusinessDALEx business, BizDynamicDALEx dynamic, String abandonreason, String additionreason) {
		JSONObject jb = new JSONObject();
		try {
			jb.put("opporid", business.getXwopporid());
			jb.put("opporname", business.getXwopporname());
			jb.put("msg_key", dynamic.getXwoppor_activityid());
			jb.put("abandonreason", abandonreason);
			jb.put("additionreason", additionreason);
			jb.put("custname", business.getXwcustname());
			jb.put("msg_formattype", dynamic.getXwactivityTypeid());
			// content is the sender's username, looked up by the sender number converted to a
			// string; createArgs catches every Exception, so a failed lookup leaves a body without
			// content.
			jb.put("content", ContactDALEx.get().queryByUsernumber(dynamic.getXwsender() + "").getUsername());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
