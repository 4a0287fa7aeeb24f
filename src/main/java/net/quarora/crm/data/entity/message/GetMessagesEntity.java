package net.quarora.crm.data.entity.message;

import com.google.gson.Gson;

import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessagesEntity extends ResponseEntity{
	/**
	 * 获取离线消息--已经由其他设备更新的即时通讯消息(定时器) 
	 */

	MessageDALEx[] response_params;
	
	public String createArgs(String xwmessageid, int chattype) {
		JSONObject job = new JSONObject();
		try {
			job.put("msg_key", xwmessageid);
			job.put("chattype", chattype);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return job.toString();
	}
	
	public String request(String msg_key, String msg_code, int chattype) {
		String url = CrmAppContext.Api.API_ChatGetMessages;
		String args = createArgs(msg_key, chattype);
		Gson gson = new Gson();
		String lastOrganization = "";
		String jsonResult;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String session = CrmAppContext.getInstance().getLastSession();
			jsonResult = HttpUtil.interactPostWithServer(url, args, UUID.fromString(session), account, lastOrganization);
			if (null != jsonResult && !jsonResult.equals("")) {
				GetMessagesEntity entity = gson.fromJson(jsonResult, GetMessagesEntity.class);
				if (entity.error_code != null && !entity.error_code.equals("")) {
					return entity.error_msg;
				} else {
					if (entity.response_params != null) {
						MessageDALEx.get().save(entity.response_params);
					}
					return "200";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
